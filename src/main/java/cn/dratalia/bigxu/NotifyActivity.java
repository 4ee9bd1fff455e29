/*
 * Shows the signed-in user's stored notifications in two swipeable tabs, one fragment per tab,
 * each backed by lists read from the local database. The activity deletes expired rows and builds
 * a pager holding both fragments. It keeps the two tab labels' colours in step with the current
 * page, whether the user swipes or taps a label. Each fragment posts a message to its own handler
 * from onCreateView, and the handler calls loadList to fill two parallel lists (notifications,
 * plus a name/avatar map per row) that the fragment's adapter renders. Tapping a row opens a
 * detail screen chosen by the notification's app and type, then deletes that row from the
 * database.
 */
package cn.dratalia.bigxu;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.dratalia.data.DBNotification;
import cn.dratalia.data.DBUserAccount;
import cn.dratalia.data.DBUserAvatar;
import cn.dratalia.data.DBUserInfo;
import cn.dratalia.data.Notification;
import cn.dratalia.data.UserAccount;
import cn.dratalia.data.UserAvatar;
import cn.dratalia.data.UserInfo;
import cn.dratalia.lib.Functions;
import cn.dratalia.lib.TabFragmentPagerAdapter;
import cn.dratalia.setting.Setting;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hosts the pager and the two tab labels; the starting page comes from the launching intent's
 * optional int extra "tab".
 */
public class NotifyActivity extends ActionBarActivity {

	private ViewPager viewPager = null;
	private TabFragmentPagerAdapter tabFragmentPagerAdapter = null;
	/**
	 * Both fragments are created with the activity and added to the pager adapter in this order,
	 * so page 0 is appFragment and page 1 is sysFragment; updateTab and the label listeners rely
	 * on that order.
	 */
	private AppFragment appFragment = new AppFragment();
	private SysFragment sysFragment = new SysFragment();
	private ImageView avatarImageView = null;
	private TextView appTextView = null;
	private TextView sysTextView = null;
	/**
	 * Starting page index read from the intent; it defaults to 0 when the extra is absent.
	 */
	private int tab = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notify);
		
		getSupportActionBar().hide();
		
		tab = this.getIntent().getIntExtra("tab", 0);
		
		avatarImageView = (ImageView)findViewById(R.id.notify_activity_thumb);
		viewPager = (ViewPager)findViewById(R.id.notify_activity_viewpager);
		appTextView = (TextView)findViewById(R.id.notify_activity_app);
		sysTextView = (TextView)findViewById(R.id.notify_activity_sys);
		
		DBNotification dbNotification = new DBNotification(Setting.getDB(NotifyActivity.this));
		// deleteExpire runs here, before either fragment's queued loadList can run, so both
		// fragments query the table only after this cleanup.
		dbNotification.deleteExpire(Setting.userAccount.hid);
		
		Setting.imageLoader.displayImage("drawable://2130837845", avatarImageView, Setting.displayImageOptionsForTopAvatar);
		
		// The fragment list order set up here fixes the page index of each fragment.
		tabFragmentPagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
		tabFragmentPagerAdapter.getFragments().add(appFragment);
		tabFragmentPagerAdapter.getFragments().add(sysFragment);
		viewPager.setAdapter(tabFragmentPagerAdapter);
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
	    	@Override
	    	public void onPageScrollStateChanged(int arg0) {
	    	}
	    	
	    	@Override
	    	public void onPageScrolled(int arg0, float arg1, int arg2) {
	    	}
	    	
	    	@Override
	    	public void onPageSelected(int arg0) {
	    		// The pager has already moved, so only the label colours change; passing true
	    		// would call setCurrentItem again for the page just selected.
	    		updateTab(arg0, false);
	    	}
	    });
		
		appTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passing true moves the pager to page 0; if the page actually changes,
				// onPageSelected then recolours the labels a second time.
				updateTab(0, true);
			}
		});
		
		sysTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateTab(1, true);
			}
		});
		
		// Runs after both listeners are attached. For example, with intent extra tab 1 the pager
		// opens on the system page and that label turns black.
		updateTab(tab, true);
	}
	
	/**
	 * Marks the active label black (0,0,0) and the other grey (153,153,153). Tab 1 selects the
	 * second label, and every other value, 0 included, selects the first. setCurrentItem is called
	 * only when isSwitchPage is true.
	 */
	private void updateTab(int tab, boolean isSwitchPage) {
		
		if (tab == 1) {
			appTextView.setTextColor(Color.rgb(153, 153, 153));
			sysTextView.setTextColor(Color.rgb(0, 0, 0));
		} else {
			appTextView.setTextColor(Color.rgb(0, 0, 0));
			sysTextView.setTextColor(Color.rgb(153, 153, 153));
		}
		if (isSwitchPage) {
			this.viewPager.setCurrentItem(tab);
		}
	}
	
	/**
	 * Lists notifications fetched through getAppListByUserPrimid; SysFragment repeats the same
	 * layout, handler and adapter pattern with a different query.
	 */
	public static class AppFragment extends Fragment {

		private ListView listView = null;
		private TextView notFoundTextView = null;
		private ProgressBar progressBar = null;
		
		/**
		 * notificationList and userList are parallel: userList index i holds the name and avatar
		 * for notificationList index i, and the adapter reads both by the same position. loadList
		 * replaces both together when begin is 0 or less.
		 */
		List<Notification> notificationList = new ArrayList<Notification>();
		private List<Map<String, Object>> userList = new ArrayList<Map<String, Object>>();
		/**
		 * The inner adapter reads this fragment's list fields at call time, so after loadList
		 * replaces them only notifyDataSetChanged is needed.
		 */
		private NotificationAdapter notificationAdapter = new NotificationAdapter();

		/**
		 * Created while the fragment is constructed, so the handler binds to that thread's looper
		 * and handleMessage runs on the same thread.
		 */
		private LoadListHandler loadListHandler = new LoadListHandler(this);
		
		/**
		 * Passed to loadList as the second paging argument alongside begin; onCreateView only ever
		 * sends begin 0.
		 */
		private int offset = 100;
		
		private static class LoadListHandler extends Handler {
	    	
	    	/**
	    	 * The weak reference keeps a queued message from holding the fragment alive after it
	    	 * is destroyed.
	    	 */
	    	private WeakReference<AppFragment> appFragment = null;
	    	private AppFragment theAppFragment = null;
	    	
	    	public LoadListHandler(AppFragment appFragment) {
	    		this.appFragment = new WeakReference<AppFragment>(appFragment);
	    	}
			
			@Override
			public void handleMessage(Message msg) {
				theAppFragment = this.appFragment.get();
				
				// Skip once the fragment or its activity is gone
				if (theAppFragment == null || theAppFragment.getActivity() == null || theAppFragment.getActivity().isFinishing()) {
					return;
				}

				// The spinner is hidden for every message that gets past the guard, whatever its
				// what code.
				theAppFragment.progressBar.setVisibility(View.GONE);
				
				if (msg.what == 1) {
					// what 1 is the only code that loads. obj must be an Integer begin, and
					// notifyDataSetChanged makes the list re-read the lists loadList may have
					// replaced.
					theAppFragment.loadList((Integer) msg.obj, theAppFragment.offset);
					theAppFragment.notificationAdapter.notifyDataSetChanged();
				}
			}
	    }
		
		/**
		 * Reads one page of notifications and resolves the name and avatar shown on each row. A
		 * begin of 0 or less starts fresh lists, and a larger begin appends to the current ones.
		 * An empty page returns early, so after a reset the list view falls back to its empty
		 * view.
		 */
		private void loadList(int begin, int offset) {
			
			if (begin <= 0) {
				notificationList = new ArrayList<Notification>();
				userList = new ArrayList<Map<String, Object>>();
			}
			
			DBNotification dbNotification = new DBNotification(Setting.getDB(getActivity()));
			List<Notification> notifications = dbNotification.getAppListByUserPrimid(Setting.userAccount.hid, -1, 0, -11, 1, begin, offset);
			
			if (notifications.isEmpty()) {
				return;
			}
			// Reached only when the page has rows, and only after the read, so the rows just
			// fetched were read before this status update.
			dbNotification.updateAppStatusByUserPrimid(Setting.userAccount.hid, -1, 0, -1);
			notificationList.addAll(notifications);
			
			DBUserAccount dbUserAccount = new DBUserAccount(Setting.getDB(getActivity()));
			DBUserInfo dbUserInfo = new DBUserInfo(Setting.getDB(getActivity()));
			DBUserAvatar dbUserAvatar = new DBUserAvatar(Setting.getDB(getActivity()));
			
			for (Notification notification : notifications) {
				
				String avatar = "";
				String name = "";
				Map<String, Object> map = new HashMap<String, Object>();
				
				/**
				 * 区分类型
				 */
				if (notification.app == 3) {
					
					// For app 3, only type 5 looks up the related user. If the account's avatar id
					// is positive, that avatar row's bigpath is used. If avatar is still empty,
					// gender 1 picks one bundled drawable and any other gender picks the other.
					if (notification.type == 5) {
						UserAccount userAccount = dbUserAccount.getInfoArrByPrimid(notification.relateuserprimid);
						name = userAccount.username;
						if (userAccount.avatar > 0) {
							UserAvatar userAvatar = dbUserAvatar.getInfoArrByPrimid(userAccount.avatar);
							avatar = userAvatar.bigpath;
						}
						if (avatar.equals("")) {
							UserInfo userInfo = dbUserInfo.getInfoByUserPrimid(notification.relateuserprimid);
							if (userInfo.gender == 1) {
								avatar = "drawable://2130837649";
							} else {
								avatar = "drawable://2130837650";
							}
						}
					}
					
					// Any app-3 row still lacking an avatar or name gets a fixed bundled drawable
					// and a fixed name. This covers every type other than 5, and a type-5 user
					// whose username is empty.
					if (avatar.equals("")) {
						avatar = "drawable://2130837603";
					}
					if (name.equals("")) {
						name = "私语";
					}
				} else {
					
					// Other apps fill name and avatar only when a related user id is set. With 0
					// or less both stay empty strings, so the row shows a blank name and the image
					// loader receives an empty URI.
					if (notification.relateuserprimid > 0) {
						UserAccount userAccount = dbUserAccount.getInfoArrByPrimid(notification.relateuserprimid);
						name = userAccount.username;
						avatar = dbUserAvatar.getAvatar(notification.relateuserprimid, 1, getActivity());
					}
				}
				
				map.put("avatar", avatar);
				map.put("name", name);
				// Adding exactly one map per notification, in the same order, keeps userList
				// aligned with notificationList.
				userList.add(map);
			}
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			
			View rootView = inflater.inflate(R.layout.fragment_notify_app, container, false);
			
			listView = (ListView)rootView.findViewById(R.id.notify_fragment_list);
			notFoundTextView = (TextView)rootView.findViewById(R.id.notify_fragment_notfound);
			progressBar = (ProgressBar)rootView.findViewById(R.id.notify_fragment_progress);
			
			listView.setAdapter(notificationAdapter);
			listView.setEmptyView(notFoundTextView);
			
			
		    // The load is queued rather than run here, so it executes on a later pass of the
		    // message loop after this view is returned; the handler then hides the spinner and
		    // fills the list from 0.
		    loadListHandler.obtainMessage(1, Integer.valueOf(0)).sendToTarget();
			
			return rootView;
		}
		
		/**
		 * Renders one row per notification; position indexes both parallel lists, so they must
		 * have the same length.
		 */
		class NotificationAdapter extends BaseAdapter {

			/**
			 * These fields are overwritten on every getView call and only refer to the row being
			 * bound at that moment.
			 */
			private LinearLayout linearLayout = null;
			private ImageView avatarImageView = null;
			private TextView nameTextView = null;
			private TextView createtimeTextView = null;
			private TextView descriptionTextView = null;
			
			@Override
			public int getCount() {
				return notificationList.size();
			}

			@Override
			public Object getItem(int position) {
				return notificationList.get(position);
			}

			@Override
			public long getItemId(int position) {
				// The item id is simply the position, so ids are not stable across reloads.
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				
				// Recycled rows are reused as they are; only a new row is inflated.
				if (convertView == null) {
					convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_notification, parent, false);
				}
				
				linearLayout = (LinearLayout)convertView.findViewById(R.id.notification_layout_outline);
				avatarImageView = (ImageView)convertView.findViewById(R.id.notification_layout_avatar);
				nameTextView = (TextView)convertView.findViewById(R.id.notification_layout_name);
				createtimeTextView = (TextView)convertView.findViewById(R.id.notification_layout_createtime);
				descriptionTextView = (TextView)convertView.findViewById(R.id.notification_layout_description);
				
				Setting.imageLoader.displayImage(userList.get(position).get("avatar").toString(), avatarImageView, Setting.displayImageOptions);
				nameTextView.setText(userList.get(position).get("name").toString());
				createtimeTextView.setText(Functions.getShortDateTimeString(notificationList.get(position).createtime));
				descriptionTextView.setText(notificationList.get(position).content);
				
				// Listeners are set again on every bind, replacing those from the row's previous
				// position. Avatar and name both open the related user's profile with
				// relateuserprimid as the int extra "id", read at click time through the captured
				// position.
				avatarImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), ProfileActivity.class);
						intent.putExtra("id", notificationList.get(position).relateuserprimid);
						getActivity().startActivity(intent);
					}
				});
				
				nameTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), ProfileActivity.class);
						intent.putExtra("id", notificationList.get(position).relateuserprimid);
						getActivity().startActivity(intent);
					}
				});
				
				linearLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// App 1 opens ShareDetailActivity and app 3 opens SecretDetailActivity,
						// each with relateprimid as "id". Type 1 or 3 adds tab 1, type 2 adds tab
						// 2, and any other type adds no tab extra. Any other app value does
						// nothing on tap.
						if (notificationList.get(position).app == 1) {
							Intent intent = new Intent(getActivity(), ShareDetailActivity.class);
							intent.putExtra("id", notificationList.get(position).relateprimid);
							
							if (notificationList.get(position).type == 1
									|| notificationList.get(position).type == 3) {
								intent.putExtra("tab", 1);
							} else if (notificationList.get(position).type == 2) {
								intent.putExtra("tab", 2);
							}
							
							getActivity().startActivity(intent);
							
							DBNotification dbNotification = new DBNotification(Setting.getDB(getActivity()));
							// The database row is deleted after the detail screen starts;
							// notificationList is not changed, so the row stays on screen until
							// loadList runs again.
							dbNotification.deleteByPrimid(notificationList.get(position).primid);
						} else if (notificationList.get(position).app == 3) {
							Intent intent = new Intent(getActivity(), SecretDetailActivity.class);
							intent.putExtra("id", notificationList.get(position).relateprimid);
							
							if (notificationList.get(position).type == 1
									|| notificationList.get(position).type == 3) {
								intent.putExtra("tab", 1);
							} else if (notificationList.get(position).type == 2) {
								intent.putExtra("tab", 2);
							}
							
							getActivity().startActivity(intent);
							
							DBNotification dbNotification = new DBNotification(Setting.getDB(getActivity()));
							dbNotification.deleteByPrimid(notificationList.get(position).primid);
						}
					}
				});
				return convertView;
			}
		}
	}
	
	/**
	 * Same structure as AppFragment, but rows come from getListByUserPrimid, a different status
	 * update runs, and avatars for rows whose app is not 3 are chosen differently.
	 */
	public static class SysFragment extends Fragment {

		private ListView listView = null;
		private TextView notFoundTextView = null;
		private ProgressBar progressBar = null;
		
		List<Notification> notificationList = new ArrayList<Notification>();
		private List<Map<String, Object>> userList = new ArrayList<Map<String, Object>>();
		private NotificationAdapter notificationAdapter = new NotificationAdapter();

		/**
		 * Bound to the constructing thread's looper and weakly tied to this fragment, as in
		 * AppFragment.
		 */
		private LoadListHandler loadListHandler = new LoadListHandler(this);
		
		private int offset = 100;
		
		private static class LoadListHandler extends Handler {
	    	
	    	private WeakReference<SysFragment> sysFragment = null;
	    	private SysFragment theSysFragment = null;
	    	
	    	public LoadListHandler(SysFragment sysFragment) {
	    		this.sysFragment = new WeakReference<SysFragment>(sysFragment);
	    	}
			
			@Override
			public void handleMessage(Message msg) {
				theSysFragment = this.sysFragment.get();
				
				// Skip once the fragment or its activity is gone
				if (theSysFragment == null || theSysFragment.getActivity() == null || theSysFragment.getActivity().isFinishing()) {
					return;
				}

				theSysFragment.progressBar.setVisibility(View.GONE);
				
				if (msg.what == 1) {
					// Unboxing requires obj to be an Integer; a null obj would throw a
					// NullPointerException here.
					int begin = (Integer) msg.obj;
					theSysFragment.loadList(begin, theSysFragment.offset);
					theSysFragment.notificationAdapter.notifyDataSetChanged();
				}
			}
	    }

		/**
		 * Same reset, paging and early-return rules as AppFragment.loadList, using the general
		 * list query instead of the app query.
		 */
		private void loadList(int begin, int offset) {
			
			if (begin <= 0) {
				notificationList = new ArrayList<Notification>();
				userList = new ArrayList<Map<String, Object>>();
			}
			
			DBNotification dbNotification = new DBNotification(Setting.getDB(getActivity()));
			List<Notification> notifications = dbNotification.getListByUserPrimid(Setting.userAccount.hid, 0, 0, -11, 1, begin, offset);
			
			if (notifications.isEmpty()) {
				return;
			}
			// Runs only for a non-empty page and after the read, mirroring the app tab's status
			// update.
			dbNotification.updateStatusByUserPrimid(Setting.userAccount.hid, 0, 0, -1);
			
			notificationList.addAll(notifications);
			
			DBUserAccount dbUserAccount = new DBUserAccount(Setting.getDB(getActivity()));
			DBUserInfo dbUserInfo = new DBUserInfo(Setting.getDB(getActivity()));
			DBUserAvatar dbUserAvatar = new DBUserAvatar(Setting.getDB(getActivity()));
			
			for (Notification notification : notifications) {
				
				String avatar = "";
				String name = "";
				Map<String, Object> map = new HashMap<String, Object>();
				
				/**
				 * 区分类型
				 */
				if (notification.app == 3) {
					
					if (notification.type == 5) {
						UserAccount userAccount = dbUserAccount.getInfoArrByPrimid(notification.relateuserprimid);
						name = userAccount.username;
						if (userAccount.avatar > 0) {
							UserAvatar userAvatar = dbUserAvatar.getInfoArrByPrimid(userAccount.avatar);
							avatar = userAvatar.bigpath;
						}
						if (avatar.equals("")) {
							UserInfo userInfo = dbUserInfo.getInfoByUserPrimid(notification.relateuserprimid);
							if (userInfo.gender == 1) {
								avatar = "drawable://2130837649";
							} else {
								avatar = "drawable://2130837650";
							}
						}
					}
					
					if (avatar.equals("")) {
						avatar = "drawable://2130837603";
					}
					if (name.equals("")) {
						name = "私语";
					}
				} else {
					
					// For apps other than 3, the related account supplies the name and, when its
					// avatar id is positive, the bigpath of that avatar row.
					if (notification.relateuserprimid > 0) {
						UserAccount userAccount = dbUserAccount.getInfoArrByPrimid(notification.relateuserprimid);
						name = userAccount.username;
						if (userAccount.avatar > 0) {
							UserAvatar userAvatar = dbUserAvatar.getInfoArrByPrimid(userAccount.avatar);
							avatar = userAvatar.bigpath;
						}
					}
					// This gender fallback runs whenever avatar is still empty, including rows
					// whose related user id is 0 or less; in that case the name stays empty.
					if (avatar.equals("")) {
						UserInfo userInfo = dbUserInfo.getInfoByUserPrimid(notification.relateuserprimid);
						if (userInfo.gender == 1) {
							avatar = "drawable://2130837649";
						} else {
							avatar = "drawable://2130837650";
						}
					}
				}
				
				map.put("avatar", avatar);
				map.put("name", name);
				userList.add(map);
			}
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			
			View rootView = inflater.inflate(R.layout.fragment_notify_sys, container, false);
			
			listView = (ListView)rootView.findViewById(R.id.notifysys_fragment_list);
			notFoundTextView = (TextView)rootView.findViewById(R.id.notifysys_fragment_notfound);
			progressBar = (ProgressBar)rootView.findViewById(R.id.notifysys_fragment_progress);

			listView.setAdapter(notificationAdapter);
			listView.setEmptyView(notFoundTextView);
			
			// Queued like the app tab's load, so the list fills from 0 on a later pass of the
			// message loop.
			loadListHandler.obtainMessage(1, Integer.valueOf(0)).sendToTarget();
			
			return rootView;
		}
		
		/**
		 * Same row binding as the app tab's adapter, over this fragment's own parallel lists.
		 */
		class NotificationAdapter extends BaseAdapter {

			private LinearLayout linearLayout = null;
			private ImageView avatarImageView = null;
			private TextView nameTextView = null;
			private TextView createtimeTextView = null;
			private TextView descriptionTextView = null;
			
			@Override
			public int getCount() {
				return notificationList.size();
			}

			@Override
			public Object getItem(int position) {
				return notificationList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				
				if (convertView == null) {
					convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_notification, parent, false);
				}
				
				linearLayout = (LinearLayout)convertView.findViewById(R.id.notification_layout_outline);
				avatarImageView = (ImageView)convertView.findViewById(R.id.notification_layout_avatar);
				nameTextView = (TextView)convertView.findViewById(R.id.notification_layout_name);
				createtimeTextView = (TextView)convertView.findViewById(R.id.notification_layout_createtime);
				descriptionTextView = (TextView)convertView.findViewById(R.id.notification_layout_description);
				
				// Reads userList at the same position as notificationList, relying on loadList
				// having added exactly one map per notification.
				Setting.imageLoader.displayImage(userList.get(position).get("avatar").toString(), avatarImageView, Setting.displayImageOptions);
				nameTextView.setText(userList.get(position).get("name").toString());
				createtimeTextView.setText(Functions.getShortDateTimeString(notificationList.get(position).createtime));
				descriptionTextView.setText(notificationList.get(position).content);
				
				avatarImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), ProfileActivity.class);
						intent.putExtra("id", notificationList.get(position).relateuserprimid);
						getActivity().startActivity(intent);
					}
				});
				
				nameTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), ProfileActivity.class);
						intent.putExtra("id", notificationList.get(position).relateuserprimid);
						getActivity().startActivity(intent);
					}
				});
				
				linearLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// Same dispatch as the app tab: app 1 or app 3 picks the detail screen,
						// type 1 or 3 picks tab 1, and type 2 picks tab 2.
						if (notificationList.get(position).app == 1) {
							Intent intent = new Intent(getActivity(), ShareDetailActivity.class);
							intent.putExtra("id", notificationList.get(position).relateprimid);
							
							if (notificationList.get(position).type == 1
									|| notificationList.get(position).type == 3) {
								intent.putExtra("tab", 1);
							} else if (notificationList.get(position).type == 2) {
								intent.putExtra("tab", 2);
							}
							
							getActivity().startActivity(intent);
							
							DBNotification dbNotification = new DBNotification(Setting.getDB(getActivity()));
							dbNotification.deleteByPrimid(notificationList.get(position).primid);
						} else if (notificationList.get(position).app == 3) {
							Intent intent = new Intent(getActivity(), SecretDetailActivity.class);
							intent.putExtra("id", notificationList.get(position).relateprimid);
							
							if (notificationList.get(position).type == 1
									|| notificationList.get(position).type == 3) {
								intent.putExtra("tab", 1);
							} else if (notificationList.get(position).type == 2) {
								intent.putExtra("tab", 2);
							}
							
							getActivity().startActivity(intent);
							
							DBNotification dbNotification = new DBNotification(Setting.getDB(getActivity()));
							// Deletes only the database row; the on-screen list keeps the entry
							// until the next loadList.
							dbNotification.deleteByPrimid(notificationList.get(position).primid);
						}
					}
				});
				return convertView;
			}
		}
	}
}

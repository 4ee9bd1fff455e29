/*
 * Provides a screen with four swipeable tabs for finding friends: incoming friend requests,
 * recommended people, a search form, and a QR-code profile card. Tapping a tab label or settling
 * the pager on a page both run updateTab, which recolours the labels, swaps the header icon, title
 * and description, and zeroes the badge counter of the tab being shown. The red-dot badges come
 * from per-user counters in the local database. While the activity is resumed it binds to the IM
 * service, and app 1 messages of type 5 make the request list reload. Lists are rebuilt from local
 * tables on the main thread through Handlers. Network calls (approving a request, emailing the
 * card) run on worker threads and report back through weak-referenced Handlers, which drop the
 * result if the fragment has no activity or the activity is finishing.
 */
package cn.dratalia.bigxu;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import cn.dratalia.base.FriendPage;
import cn.dratalia.base.SettingPage;
import cn.dratalia.data.DBFriend;
import cn.dratalia.data.DBFriendRequest;
import cn.dratalia.data.DBIMUser;
import cn.dratalia.data.DBMobileNofitication;
import cn.dratalia.data.DBUserAccount;
import cn.dratalia.data.DBUserAvatar;
import cn.dratalia.data.Friend;
import cn.dratalia.data.FriendRequest;
import cn.dratalia.data.IMMessage;
import cn.dratalia.data.IMUser;
import cn.dratalia.data.MobileNotification;
import cn.dratalia.lib.DisplayUtil;
import cn.dratalia.lib.Functions;
import cn.dratalia.lib.IMFunctions;
import cn.dratalia.lib.TabFragmentPagerAdapter;
import cn.dratalia.setting.Setting;
import cn.dratalia.xmpp.BigXuIMService;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RequestedActivity extends ActionBarActivity {

	/**
	 * Static so the static nested PlaceholderFragment can send the approval IM message through it.
	 * It is assigned in onServiceConnected, and onPause only detaches its callback, so the field
	 * keeps the last connected service after unbinding.
	 */
	static BigXuIMService bigXuIMService = null;
	private ViewPager viewPager = null;
	private TabFragmentPagerAdapter tabFragmentPagerAdapter = null;
	/**
	 * All four fragments are created with the activity. The order they are added to the adapter in
	 * onCreate gives their page positions 0 to 3, which updateTab and onKeyDown rely on.
	 */
	private PlaceholderFragment placeholderFragment = new PlaceholderFragment();
	private RecommendFragment recommendFragment = new RecommendFragment();
	private SearchFragment searchFragment = new SearchFragment();
	private QRFragment qrFragment = new QRFragment();
	/**
	 * Holds a value only between initIMServer and onPause, which unbinds it and sets it back to
	 * null.
	 */
	private ServiceConnection serviceConnection = null;

	// top board
	private ImageView thumbImageView = null;
	private TextView nameTextView = null;
	private ImageView recommendNotificationImageView = null;
	private ImageView requestedNotificationImageView = null;
	private TextView descriptionTextView = null;
	private TextView requestedTextView = null;
	private TextView recommendTextView = null;
	private TextView searchTextView = null;
	private TextView qrcodeTextView = null;

	/**
	 * Starting page index taken from the launching intent; 0 requests, 1 recommend, 2 search, 3 QR
	 * card.
	 */
	private int tab = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_requested);

		getSupportActionBar().hide();

		// With no "tab" extra the screen opens on the request tab. In updateTab, any value other
		// than 1, 2 or 3 gets the request-tab styling.
		tab = this.getIntent().getIntExtra("tab", 0);

		// top board
		thumbImageView = (ImageView) findViewById(R.id.requested_activity_thumb);
		nameTextView = (TextView) findViewById(R.id.requested_activity_name);
		descriptionTextView = (TextView) findViewById(R.id.requested_activity_description);
		requestedTextView = (TextView) findViewById(R.id.requested_activity_requested);
		recommendTextView = (TextView) findViewById(R.id.requested_activity_recommend);
		searchTextView = (TextView) findViewById(R.id.requested_activity_find);
		qrcodeTextView = (TextView) findViewById(R.id.requested_activity_qrcode);
		recommendNotificationImageView = (ImageView) findViewById(R.id.requested_activity_recommend_notification);
		requestedNotificationImageView = (ImageView) findViewById(R.id.requested_activity_requested_notification);

		// view pager
		viewPager = (ViewPager) findViewById(R.id.requested_activity_viewpager);
		tabFragmentPagerAdapter = new TabFragmentPagerAdapter(
				getSupportFragmentManager());
		// Page positions follow the order of these adds, so reordering them would desynchronise
		// the label indices passed to updateTab and the QR check in onKeyDown.
		tabFragmentPagerAdapter.getFragments().add(placeholderFragment);
		tabFragmentPagerAdapter.getFragments().add(recommendFragment);
		tabFragmentPagerAdapter.getFragments().add(searchFragment);
		tabFragmentPagerAdapter.getFragments().add(qrFragment);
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
				// Passes false because the pager has already moved. Calling setCurrentItem again
				// here would only repeat the selection that fired this callback.
				updateTab(arg0, false);
			}
		});

		requestedTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateTab(0, true);
			}
		});
		recommendTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateTab(1, true);
			}
		});
		searchTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateTab(2, true);
			}
		});
		qrcodeTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateTab(3, true);
			}
		});

		// Badges are set before the first updateTab call. updateTab zeroes a counter only when its
		// badge is visible, so the tab opened at start clears its own badge straight away.
		if (getMobileNotification("FRIEND_RECOMMEND", this) > 0) {
			recommendNotificationImageView.setVisibility(View.VISIBLE);
		} else {
			recommendNotificationImageView.setVisibility(View.GONE);
		}
		if (getMobileNotification("FRIEND_REQUEST", this) > 0) {
			requestedNotificationImageView.setVisibility(View.VISIBLE);
		} else {
			requestedNotificationImageView.setVisibility(View.GONE);
		}
		// true makes the pager jump to the page requested by the intent as well as restyling the
		// header.
		updateTab(tab, true);
	}

	@SuppressWarnings("unchecked")
	private static int getMobileNotification(String name, Context context) {
		DBMobileNofitication dbMobileNofitication = new DBMobileNofitication(
				Setting.getDB(context));
		return dbMobileNofitication
				.getNumsByName(Setting.userAccount.hid, name);
	}

	/**
	 * Resets the named counter in the database only; the caller hides the badge view itself.
	 */
	private static void zeroMobileNotification(String name, Context context) {
		DBMobileNofitication dbMobileNofitication = new DBMobileNofitication(
				Setting.getDB(context));
		dbMobileNofitication.setZeroByName(Setting.userAccount.hid, name);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && viewPager.getCurrentItem() == 3
				&& qrFragment.sendSettingTableRow.getVisibility() == View.VISIBLE) {
			qrFragment.sendSettingTableRow.setVisibility(View.GONE);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * @param tab
	 * @param isSwitchPage
	 *            true: 点击tab时手动切换页面
	 */
	private void updateTab(int tab, boolean isSwitchPage) {
		// Selected label is black (0,0,0) and the rest grey (153,153,153). Each branch also sets
		// the header icon, title and description for its tab. Branch 1 is recommend, 2 search, 3
		// QR, and the else covers 0 and anything else.
		if (tab == 1) {
			requestedTextView.setTextColor(Color.rgb(153, 153, 153));
			recommendTextView.setTextColor(Color.rgb(0, 0, 0));
			searchTextView.setTextColor(Color.rgb(153, 153, 153));
			qrcodeTextView.setTextColor(Color.rgb(153, 153, 153));

			Setting.imageLoader.displayImage("drawable://2130837738",
					thumbImageView, Setting.displayImageOptionsForTopAvatar);
			nameTextView.setText("推荐");
			descriptionTextView.setText("推荐你可能认识的人");

			// The database is written only while the badge is showing. The badge is never re-shown
			// in this activity instance, so later switches to this tab skip the write.
			if (recommendNotificationImageView.getVisibility() == View.VISIBLE) {
				zeroMobileNotification("FRIEND_RECOMMEND", this);
				recommendNotificationImageView.setVisibility(View.GONE);
			}
		} else if (tab == 2) {
			requestedTextView.setTextColor(Color.rgb(153, 153, 153));
			recommendTextView.setTextColor(Color.rgb(153, 153, 153));
			searchTextView.setTextColor(Color.rgb(0, 0, 0));
			qrcodeTextView.setTextColor(Color.rgb(153, 153, 153));

			Setting.imageLoader.displayImage("drawable://2130837739",
					thumbImageView, Setting.displayImageOptionsForTopAvatar);
			nameTextView.setText("查找");
			descriptionTextView.setText("");
		} else if (tab == 3) {
			requestedTextView.setTextColor(Color.rgb(153, 153, 153));
			recommendTextView.setTextColor(Color.rgb(153, 153, 153));
			searchTextView.setTextColor(Color.rgb(153, 153, 153));
			qrcodeTextView.setTextColor(Color.rgb(0, 0, 0));

			Setting.imageLoader.displayImage("drawable://2130837737",
					thumbImageView, Setting.displayImageOptionsForTopAvatar);
			nameTextView.setText("二维码");
			descriptionTextView.setText("通过二维码名片可以找到你");
		} else {
			requestedTextView.setTextColor(Color.rgb(0, 0, 0));
			recommendTextView.setTextColor(Color.rgb(153, 153, 153));
			searchTextView.setTextColor(Color.rgb(153, 153, 153));
			qrcodeTextView.setTextColor(Color.rgb(153, 153, 153));

			Setting.imageLoader.displayImage("drawable://2130837892",
					thumbImageView, Setting.displayImageOptionsForTopAvatar);
			nameTextView.setText("请求");
			descriptionTextView.setText("");

			// Same one-time clearing as the recommend tab, applied to the FRIEND_REQUEST counter.
			if (requestedNotificationImageView.getVisibility() == View.VISIBLE) {
				zeroMobileNotification("FRIEND_REQUEST", this);
				requestedNotificationImageView.setVisibility(View.GONE);
			}
		}

		// false when called from onPageSelected, where the pager is already on this page; true for
		// label taps and the first call from onCreate.
		if (isSwitchPage) {
			viewPager.setCurrentItem(tab);
		}
	}

	@Override
	protected void onResume() {
		// Binds on every resume; onPause unbinds. This gives one binding per resumed period.
		initIMServer();

		// Reloads the request list from the database each time the screen comes back. The handler
		// drops the message while the fragment has no activity, which covers the first resume
		// before the fragment is attached; onCreateView then does the initial load itself.
		placeholderFragment.initHandler.obtainMessage().sendToTarget();
		super.onResume();
	}

	@Override
	protected void onPause() {
		// The callback is cleared before unbinding so the service no longer calls into this paused
		// activity's fragment.
		if (bigXuIMService != null) {
			bigXuIMService.setOnNewMessage(null);
		}
		if (serviceConnection != null) {
			unbindService(serviceConnection);
			serviceConnection = null;
		}
		super.onPause();
	}

	/**
	 * BIND_AUTO_CREATE starts the service if needed. On connection it clears the service's pending
	 * notifications, cancels status-bar notification id 1 and registers the new-message callback.
	 * onServiceDisconnected does nothing, so the static field keeps the old reference.
	 */
	public void initIMServer() {
		Intent bigXuIMServiceIntent = new Intent(this, BigXuIMService.class);
		serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				bigXuIMService = ((BigXuIMService.BigXuIMServiceBinder) service)
						.getService();
				bigXuIMService.removeAllUnNotification();

				NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				nm.cancel(1);

				bigXuIMService
						.setOnNewMessage(new BigXuIMService.NewMessageCallBack() {
							@Override
							public void onNewMessageCallBack(int from,
									IMMessage imMessage) {
								// Only messages with app 1 and messagetype 5 trigger a reload; all
								// others are ignored here. Posting through initHandler runs the
								// reload on the main thread that created the handler, whatever
								// thread the service calls back on.
								if (imMessage.app == 1) {
									if (imMessage.messagetype == 5) {
										placeholderFragment.initHandler
												.obtainMessage().sendToTarget();
									}
								}
							}
						});
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};
		bindService(bigXuIMServiceIntent, serviceConnection,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * 好友请求
	 */
	public static class PlaceholderFragment extends Fragment {

		private ProgressBar progressBar = null;
		private ListView listView = null;
		private TextView notFoundTextView = null;

		/**
		 * One map per request with keys primid, userprimid, createtime, content, permit, status,
		 * type, username and thumb. InitHandler replaces the whole list, and the adapter reads the
		 * field on every call, so it sees the new list after notifyDataSetChanged.
		 */
		List<Map<String, Object>> requestList = new ArrayList<Map<String, Object>>();

		/**
		 * Row views are kept in adapter fields that each getView call overwrites, so they are
		 * valid only during that call. The click listeners capture position instead.
		 */
		class FriendAdapter extends BaseAdapter {
			private ImageView thumbImageView = null;
			private TextView nameTextView = null;
			private TextView descriptionTextView = null;
			private LinearLayout linearLayout = null;
			private Button approveButton = null;

			@Override
			public int getCount() {
				return requestList.size();
			}

			@Override
			public Object getItem(int position) {
				return requestList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {

				// Recycled rows are reused, but their child views are looked up again each time
				// because no holder is stored on the row.
				if (convertView == null) {
					convertView = getActivity().getLayoutInflater().inflate(
							R.layout.layout_friend, parent, false);
				}

				thumbImageView = (ImageView) convertView
						.findViewById(R.id.friend_layout_thumb);
				nameTextView = (TextView) convertView
						.findViewById(R.id.friend_layout_name);
				descriptionTextView = (TextView) convertView
						.findViewById(R.id.friend_layout_description);
				linearLayout = (LinearLayout) convertView
						.findViewById(R.id.friend_layout_outline);
				approveButton = (Button) convertView
						.findViewById(R.id.friend_layout_approvebtn);

				// Each row map must hold non-null thumb, username and content values, because
				// toString is called on them directly.
				Setting.imageLoader.displayImage(requestList.get(position)
						.get("thumb").toString(), thumbImageView,
						Setting.displayImageOptions);
				nameTextView.setText(requestList.get(position).get("username")
						.toString());
				descriptionTextView.setText(requestList.get(position)
						.get("content").toString());

				linearLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								ProfileActivity.class);
						// The profile screen receives the requester's user id; the map stores it
						// as a boxed number and it is parsed back through its string form.
						intent.putExtra("id", Integer.parseInt(requestList
								.get(position).get("userprimid").toString()));
						startActivity(intent);
					}
				});

				approveButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The map is fetched at click time and captured. The worker thread and
						// ApproveHandler then act on this request even if the list is rebuilt
						// while the call is in flight.
						final Map<String, Object> item = requestList.get(position);
						// The approve call is made off the main thread. Its outcome reaches the UI
						// only through approveHandler.
						new Thread(new Runnable() {
							@Override
							public void run() {
								FriendPage friendPage = new FriendPage();
								// approve is given the request's primid, not the requester's user
								// id. The reply's integer "result" decides the outcome, and 1
								// means approved.
								String jsonString = friendPage
										.approve(Integer.parseInt(item
												.get("primid")
												.toString()));
								// A reply that is not JSON is reported as -100, which
								// ApproveHandler shows as a network error.
								if (Functions.isJson(jsonString)) {
									try {
										JSONTokener JsonParser = new JSONTokener(
												jsonString);
										JSONObject JSONObj = (JSONObject) JsonParser
												.nextValue();
										int result = JSONObj.getInt("result");

										// On success the local database is brought in line with
										// the server on this worker thread: the friend row, the
										// request row, the badge counter and the cached IM user,
										// in that order. Then the approval message is sent.
										if (result == 1) {
											Gson gson = new Gson();

											// 删除本地Friend数据
											DBFriend dbFriend = new DBFriend(
													Setting.getDB(getActivity()));
											// Clears the stored relation between the requester and
											// the current user before the friend record from the
											// reply is inserted.
											dbFriend.deleteByUserPrimidAndFans(
													Integer.parseInt(item
															.get("userprimid")
															.toString()),
													Setting.userAccount.hid);

											// 解析好友数据
											String friendJsonString = JSONObj
													.optString("data");
											if (Functions
													.isJson(friendJsonString)) {
												Friend friend = gson.fromJson(
														friendJsonString,
														Friend.class);
												// A friend object whose primid is not positive is
												// not stored, so a "data" value without a real id
												// leaves no new row.
												if (friend.primid > 0) {
													dbFriend.newFriend(friend);
												}
											}

											// 删除本地好友请求
											DBFriendRequest dbFriendRequest = new DBFriendRequest(
													Setting.getDB(getActivity()));
											dbFriendRequest
													.deleteByRequested(
															Integer.parseInt(item
																	.get("userprimid")
																	.toString()),
															Setting.userAccount.hid);
											// After the delete, the remaining requests are counted
											// again and written into the FRIEND_REQUEST counter
											// that drives the badge. Example: 3 pending requests
											// and one approval stores 2.
											int requestNums = dbFriendRequest
													.getNumsByRequest(
															Setting.userAccount.hid,
															1, 1);
											setMobileNotification(
													"FRIEND_REQUEST",
													requestNums);

											// 解析IMUser数据
											String userJsonString = JSONObj
													.optString("imuser");
											if (Functions
													.isJson(userJsonString)) {
												IMUser imUser = gson.fromJson(
														userJsonString,
														IMUser.class);

												DBIMUser dbIMUser = new DBIMUser(
														Setting.getDB(getActivity()));
												// Deleting by primid before inserting replaces any
												// cached copy of this IM user instead of adding a
												// second one.
												dbIMUser.deleteByPrimid(imUser.primid);
												dbIMUser.newIMUser(imUser);

												// 发送通过消息给对方
												bigXuIMService
														.sendMessage(
																Functions
																		.getChatId(Setting.imUser.userid),
																IMFunctions.getFriendApprove(JSONObj
																		.optString("friend")),
																imUser.userid);
											}

											// 从列表中移除该请求
											// The row is removed on the main thread when
											// approveHandler receives 1, before it calls
											// notifyDataSetChanged.
										}

										// Every parsed result is forwarded with the captured map.
										// ApproveHandler removes the row only for 1, so a failure
										// code leaves the request on screen.
										approveHandler.obtainMessage(result, item)
												.sendToTarget();
									} catch (JSONException e) {
										e.printStackTrace();
										// A parse failure sends -100 without the item, the same as
										// a non-JSON reply.
										approveHandler.obtainMessage(-100).sendToTarget();
									}
								} else {
									approveHandler.obtainMessage(-100)
											.sendToTarget();
								}

							}
						}).start();
					}
				});
				return convertView;
			}
		}

		/**
		 * Created with the fragment and bound to the list in onCreateView; InitHandler notifies it
		 * after each reload.
		 */
		private FriendAdapter friendAdapter = new FriendAdapter();

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_requested,
					container, false);
			progressBar = (ProgressBar) rootView
					.findViewById(R.id.requested_fragment_progress);
			listView = (ListView) rootView
					.findViewById(R.id.requested_fragment_list);
			notFoundTextView = (TextView) rootView
					.findViewById(R.id.requested_fragment_notfound);

			// 绑定
			listView.setAdapter(friendAdapter);
			// The "not found" view is shown automatically whenever the adapter reports zero rows.
			listView.setEmptyView(notFoundTextView);

			// 初始数据
			initHandler.obtainMessage().sendToTarget();
			return rootView;
		}

		/**
		 * Writes the counter record for the current user with the given count. It is called from
		 * the approval worker thread and needs the fragment to still have an activity for
		 * getActivity.
		 */
		final void setMobileNotification(String name, int nums) {
			DBMobileNofitication dbMobileNofitication = new DBMobileNofitication(
					Setting.getDB(getActivity()));
			MobileNotification mobileNotification = new MobileNotification();
			mobileNotification.userPrimid = Setting.userAccount.hid;
			mobileNotification.name = name;
			mobileNotification.nums = nums;
			dbMobileNofitication.setInfo(mobileNotification);
		}

		/**
		 * Holds the fragment weakly so queued reload messages do not keep a detached fragment
		 * alive. It rebuilds requestList from the local tables on the main thread.
		 */
		private static class InitHandler extends Handler {
			private PlaceholderFragment thePlaceholderFragment = null;
			private WeakReference<PlaceholderFragment> placeholderFragment = null;

			public InitHandler(PlaceholderFragment placeholderFragment) {
				this.placeholderFragment = new WeakReference<PlaceholderFragment>(
						placeholderFragment);
			}

			@Override
			public void handleMessage(Message msg) {
				thePlaceholderFragment = placeholderFragment.get();
				if (thePlaceholderFragment != null
						&& thePlaceholderFragment.getActivity() != null
						&& !thePlaceholderFragment.getActivity().isFinishing()) {
					// A fresh list is assigned instead of clearing the old one, then filled from
					// the database.
					thePlaceholderFragment.requestList = new ArrayList<Map<String, Object>>();
					DBFriendRequest dbFriendRequest = new DBFriendRequest(
							Setting.getDB(thePlaceholderFragment.getActivity()));

					// The list query, and the account and avatar lookups, run only when the
					// counted total is above zero; otherwise the list stays empty.
					if (dbFriendRequest.getNumsByRequest(
							Setting.userAccount.hid, 1, -11) > 0) {
						DBUserAccount dbUserAccount = new DBUserAccount(
								Setting.getDB(thePlaceholderFragment
										.getActivity()));
						DBUserAvatar dbUserAvatar = new DBUserAvatar(
								Setting.getDB(thePlaceholderFragment
										.getActivity()));

						List<FriendRequest> friendRequests = dbFriendRequest
								.getListByRequested(Setting.userAccount.hid,
										-11, 1, 0, 200, 0);
						for (FriendRequest friendRequest : friendRequests) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("primid", friendRequest.primid);
							map.put("userprimid", friendRequest.userprimid);
							map.put("createtime", friendRequest.createtime);
							map.put("content", friendRequest.content);
							map.put("permit", friendRequest.permit);
							map.put("status", friendRequest.status);
							map.put("type", friendRequest.type);
							// Each row looks up the requester's display name and avatar
							// individually, so the cost grows with the number of requests.
							map.put("username", dbUserAccount
									.getInfoArrByPrimid(
											friendRequest.userprimid).username);
							map.put("thumb", dbUserAvatar.getAvatar(
									friendRequest.userprimid, 1,
									thePlaceholderFragment.getActivity()));
							thePlaceholderFragment.requestList.add(map);
						}
					}
					// Notifies even when nothing was loaded, so an emptied list switches to the
					// "not found" view.
					thePlaceholderFragment.friendAdapter
							.notifyDataSetChanged();
				}
			}
		}

		/**
		 * Runs approval results on the main thread. 1 removes the row and confirms, -100 reports a
		 * network error, and any other code reports that the approval failed. The progress bar is
		 * hidden in every case.
		 */
		static class ApproveHandler extends Handler {
			private PlaceholderFragment thePlaceholderFragment = null;
			private WeakReference<PlaceholderFragment> placeholderFragment = null;

			public ApproveHandler(PlaceholderFragment placeholderFragment) {
				this.placeholderFragment = new WeakReference<PlaceholderFragment>(
						placeholderFragment);
			}

			@Override
			public void handleMessage(Message msg) {
				thePlaceholderFragment = placeholderFragment.get();
				if (thePlaceholderFragment != null
						&& thePlaceholderFragment.getActivity() != null
						&& !thePlaceholderFragment.getActivity().isFinishing()) {
					thePlaceholderFragment.progressBar
							.setVisibility(View.GONE);

					if (msg.what == 1) {
						// List.remove uses equals, and HashMap equality compares entries. If
						// InitHandler rebuilt the list meanwhile, an identical map for the same
						// request is still removed; if none matches, nothing changes.
						thePlaceholderFragment.requestList.remove(msg.obj);
						thePlaceholderFragment.friendAdapter
								.notifyDataSetChanged();
						Toast.makeText(thePlaceholderFragment.getActivity(),
								"成功通过好友请求", Toast.LENGTH_LONG).show();
					} else if (msg.what == -100) {
						// Network error
						Toast.makeText(thePlaceholderFragment.getActivity(),
								"网络错误，请重试", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(thePlaceholderFragment.getActivity(),
								"通过好友请求失败", Toast.LENGTH_LONG).show();
					}
				}
			}
		}

		/**
		 * Both handlers are built with the no-argument Handler constructor while the fragment is
		 * constructed, so they are tied to the looper of the thread that creates the fragment,
		 * which is the main thread here.
		 */
		private InitHandler initHandler = new InitHandler(this);
		/**
		 * Package-private so the approval worker thread inside FriendAdapter can post results to
		 * it.
		 */
		ApproveHandler approveHandler = new ApproveHandler(this);
	}

	/**
	 * 推荐
	 */
	public static class RecommendFragment extends Fragment {
		private ListView listView = null;
		private TextView notFoundTextView = null;
		/**
		 * Same map layout as the request list, but filled with recommendations (the second
		 * argument 2 in InitHandler's queries).
		 */
		List<Map<String, Object>> requestList = new ArrayList<Map<String, Object>>();

		class FriendAdapter extends BaseAdapter {
			private ImageView thumbImageView = null;
			private TextView nameTextView = null;
			private TextView descriptionTextView = null;
			private LinearLayout linearLayout = null;
			private Button approveButton = null;

			@Override
			public int getCount() {
				return requestList.size();
			}

			@Override
			public Object getItem(int position) {
				return requestList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {

				if (convertView == null) {
					convertView = getActivity().getLayoutInflater().inflate(
							R.layout.layout_friend_recommend, parent, false);
				}

				thumbImageView = (ImageView) convertView
						.findViewById(R.id.friendrecommend_layout_thumb);
				nameTextView = (TextView) convertView
						.findViewById(R.id.friendrecommend_layout_name);
				descriptionTextView = (TextView) convertView
						.findViewById(R.id.friendrecommend_layout_description);
				linearLayout = (LinearLayout) convertView
						.findViewById(R.id.friendrecommend_layout_outline);
				approveButton = (Button) convertView
						.findViewById(R.id.friendrecommend_layout_approvebtn);

				Setting.imageLoader.displayImage(requestList.get(position)
						.get("thumb").toString(), thumbImageView,
						Setting.displayImageOptions);
				nameTextView.setText(requestList.get(position).get("username")
						.toString());
				descriptionTextView.setText(requestList.get(position)
						.get("content").toString());

				linearLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								ProfileActivity.class);
						intent.putExtra("id", Integer.parseInt(requestList
								.get(position).get("userprimid").toString()));
						startActivity(intent);
					}
				});

				// Unlike the request tab, this button does not approve in place. It opens
				// FriendRequestActivity with the person's user id as "hid".
				approveButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								FriendRequestActivity.class);
						intent.putExtra("hid", Integer.parseInt(requestList
								.get(position).get("userprimid").toString()));
						getActivity().startActivity(intent);
					}
				});
				return convertView;
			}
		}

		private FriendAdapter friendAdapter = new FriendAdapter();

		public RecommendFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_recommend,
					container, false);
			listView = (ListView) rootView
					.findViewById(R.id.recommend_fragment_list);
			notFoundTextView = (TextView) rootView
					.findViewById(R.id.recommend_fragment_notfound);
			// 绑定
			listView.setAdapter(friendAdapter);
			listView.setEmptyView(notFoundTextView);
			// The recommendations load only when the view is created; onResume and the IM callback
			// reload just the request tab.
			initHandler.obtainMessage().sendToTarget();
			return rootView;
		}

		private InitHandler initHandler = new InitHandler(this);

		private static class InitHandler extends Handler {
			private WeakReference<RecommendFragment> recommendFragment = null;
			private RecommendFragment theRecommendFragment = null;

			public InitHandler(RecommendFragment recommendFragment) {
				this.recommendFragment = new WeakReference<RecommendFragment>(
						recommendFragment);
			}

			@Override
			public void handleMessage(Message msg) {
				theRecommendFragment = recommendFragment.get();
				if (theRecommendFragment != null
						&& theRecommendFragment.getActivity() != null
						&& !theRecommendFragment.getActivity().isFinishing()) {
					theRecommendFragment.requestList = new ArrayList<Map<String, Object>>();
					DBFriendRequest dbFriendRequest = new DBFriendRequest(
							Setting.getDB(theRecommendFragment.getActivity()));
					// The count gates the list query and the per-row user lookups, as in the
					// request tab.
					int requestNums = dbFriendRequest.getNumsByRequest(
							Setting.userAccount.hid, 2, -11);
					if (requestNums > 0) {
						DBUserAccount dbUserAccount = new DBUserAccount(
								Setting.getDB(theRecommendFragment
										.getActivity()));
						DBUserAvatar dbUserAvatar = new DBUserAvatar(
								Setting.getDB(theRecommendFragment
										.getActivity()));
						List<FriendRequest> friendRequests = dbFriendRequest
								.getListByRequested(Setting.userAccount.hid,
										-11, 2, 0, 200, 0);
						for (FriendRequest friendRequest : friendRequests) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("primid", friendRequest.primid);
							map.put("userprimid", friendRequest.userprimid);
							map.put("createtime", friendRequest.createtime);
							map.put("content", friendRequest.content);
							map.put("permit", friendRequest.permit);
							map.put("status", friendRequest.status);
							map.put("type", friendRequest.type);
							map.put("username", dbUserAccount
									.getInfoArrByPrimid(
											friendRequest.userprimid).username);
							map.put("thumb", dbUserAvatar.getAvatar(
									friendRequest.userprimid, 1,
									theRecommendFragment.getActivity()));
							theRecommendFragment.requestList.add(map);
						}
					}
					// Notifies even when the list is empty so the "not found" view appears.
					theRecommendFragment.friendAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * 查找
	 */
	public static class SearchFragment extends Fragment {

		EditText keyEditText = null;
		private Button searchButton = null;
		private LinearLayout contactsLinearLayout = null;

		public SearchFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_search_friend,
					container, false);
			keyEditText = (EditText) rootView
					.findViewById(R.id.addfriend_fragment_key);
			searchButton = (Button) rootView
					.findViewById(R.id.addfriend_fragment_searchbtn);
			contactsLinearLayout = (LinearLayout) rootView
					.findViewById(R.id.addfriend_fragment_contacts_row);
			// Opens ContactActivity with no extras.
			contactsLinearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getActivity(),
							ContactActivity.class);
					startActivity(intent);
				}
			});
			searchButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Surrounding spaces are trimmed. An empty key shows a prompt and returns
					// focus to the field; otherwise the key is passed to SearchResultActivity as
					// "key".
					String key = keyEditText.getText().toString().trim();
					if (key.equals("")) {
						Toast.makeText(getActivity(), "请输入皕需号/手机/邮箱/名称",
								Toast.LENGTH_LONG).show();
						keyEditText.requestFocus();
					} else {
						Intent intent = new Intent(getActivity(),
								SearchResultActivity.class);
						intent.putExtra("key", key);
						startActivity(intent);
					}
				}
			});
			return rootView;
		}
	}

	/**
	 * 二维码名片
	 */
	public static class QRFragment extends Fragment {

		/**
		 * These fields are package-private because the activity's onKeyDown reads
		 * sendSettingTableRow and SendQRCodeToEmailHandler updates progressBar and sendButton.
		 */
		ProgressBar progressBar = null;
		private TableRow scanTableRow = null;
		private TableRow saveTableRow = null;
		private TableRow sendTableRow = null;
		TableRow sendSettingTableRow = null;
		EditText emailEditText = null;
		Button sendButton = null;

		private ImageView qrCodeImageView = null;
		/**
		 * Set in onCreateView and read again by the save handler, which re-encodes the same text.
		 */
		String profileURL = "";

		public QRFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_qrcode,
					container, false);
			// 进度条
			progressBar = (ProgressBar) rootView
					.findViewById(R.id.qrcode_fragment_progress);

			// 控件
			scanTableRow = (TableRow) rootView
					.findViewById(R.id.qrcode_fragment_scan_row);
			saveTableRow = (TableRow) rootView
					.findViewById(R.id.qrcode_fragment_save_row);
			sendTableRow = (TableRow) rootView
					.findViewById(R.id.qrcode_fragment_sendemail_row);
			sendSettingTableRow = (TableRow) rootView
					.findViewById(R.id.qrcode_fragment_sendemailsetting);
			emailEditText = (EditText) rootView
					.findViewById(R.id.qrcode_fragment_email);
			sendButton = (Button) rootView
					.findViewById(R.id.qrcode_fragment_sendemailbtn);
			qrCodeImageView = (ImageView) rootView
					.findViewById(R.id.qrcode_fragment_qrcode);

			// The encoded text is a profile address with the current user's hid as its id
			// parameter, so the card changes only with the signed-in account.
			profileURL = "http://www.qrcard.example/profile.php?type=1&id="
					+ Setting.userAccount.hid;
			// getQRCode returns null if encoding fails, which leaves the image view empty.
			qrCodeImageView.setImageBitmap(getQRCode(profileURL));

			saveTableRow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Saving needs mounted external storage; otherwise only a failure toast is
					// shown.
					if (!Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						Toast.makeText(getActivity(), "保存失败，手机存储卡异常",
								Toast.LENGTH_LONG).show();
					} else {
						// File name is the QR directory followed by bigxu_profile_1_ plus the hid
						// and .jpg. For example, hid 42 gives bigxu_profile_1_42.jpg in that
						// directory.
						String savePath = new StringBuilder(
								String.valueOf(Functions.getSaveQRCodeDir()))
								.append("bigxu_profile_1_")
								.append(Setting.userAccount.hid).append(".jpg")
								.toString();
						try {
							File QRCodeSaveFile = new File(savePath);
							// createNewFile returns false when the file already exists. The
							// FileOutputStream then truncates and overwrites it, so saving again
							// replaces the earlier card.
							QRCodeSaveFile.createNewFile();
							BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
									new FileOutputStream(QRCodeSaveFile));
							// The bitmap is generated again from profileURL instead of being read
							// from the image view, and written as JPEG at quality 100.
							getQRCode(profileURL)
									.compress(Bitmap.CompressFormat.JPEG, 100,
											bufferedOutputStream);
							bufferedOutputStream.flush();
							bufferedOutputStream.close();
							Toast.makeText(getActivity(), "名片已经保存到:" + savePath,
									Toast.LENGTH_LONG).show();
						} catch (IOException e) {
							e.printStackTrace();
							Toast.makeText(getActivity(), "保存失败",
									Toast.LENGTH_LONG).show();
						}
					}
				}
			});

			// Toggles the email form. The activity's Back handling can also collapse it.
			sendTableRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (sendSettingTableRow.getVisibility() == View.VISIBLE) {
						sendSettingTableRow.setVisibility(View.GONE);
					} else {
						sendSettingTableRow.setVisibility(View.VISIBLE);
					}
				}
			});

			// The address field is pre-filled with the account's userid.
			emailEditText.setText(Setting.userAccount.userid);
			// The listener keeps the last entered address and one result handler, both created
			// when onCreateView runs.
			sendButton.setOnClickListener(new View.OnClickListener() {
				String email = "";
				SendQRCodeToEmailHandler sendQRCodeToEmailHandler = new SendQRCodeToEmailHandler(
						QRFragment.this);

				@Override
				public void onClick(View v) {
					email = emailEditText.getText().toString().trim();
					// Rejects an empty address or one that Functions.isEmail does not accept,
					// without starting a request.
					if (email.equals("") || !Functions.isEmail(email)) {
						Toast.makeText(getActivity(), "请填写合法的邮箱地址",
								Toast.LENGTH_LONG).show();
					} else {
						// The progress bar shows and the button stays disabled until
						// SendQRCodeToEmailHandler handles the result, so a second send cannot
						// start while one is in flight.
						progressBar.setVisibility(View.VISIBLE);
						sendButton.setEnabled(false);
						new Thread(new Runnable() {
							@Override
							public void run() {
								SettingPage settingPage = new SettingPage();
								String jsonString = settingPage
										.sendQRCodeToEmail(email);
								// Non-JSON replies and parse errors both become -100. The handler
								// treats every value other than 1 as a failure.
								if (Functions.isJson(jsonString)) {
									try {
										JSONTokener JsonParser = new JSONTokener(
												jsonString);
										JSONObject JSONObj = (JSONObject) JsonParser
												.nextValue();
										int result = JSONObj.getInt("result");
										sendQRCodeToEmailHandler.obtainMessage(
												result).sendToTarget();
									} catch (JSONException ex) {
										ex.printStackTrace();
										sendQRCodeToEmailHandler.obtainMessage(-100).sendToTarget();
									}
								} else {
									sendQRCodeToEmailHandler.obtainMessage(
											-100).sendToTarget();
								}
							}
						}).start();
					}
				}
			});

			// 扫描二维码
			scanTableRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getActivity(),
							CaptureQRCodeActivity.class);
					startActivity(intent);
				}
			});
			return rootView;
		}

		/**
		 * Draws a square bitmap 230dp on each side, converted to pixels for this screen. The text
		 * is encoded as UTF-8 with a one-module margin, and each set module becomes opaque black,
		 * every other pixel opaque white. Returns null if encoding fails.
		 */
		final Bitmap getQRCode(String Content) {
			int qrWidth = DisplayUtil.dip2px(getActivity(), 230.0F);
			int qrHeight = DisplayUtil.dip2px(getActivity(), 230.0F);

			BitMatrix bitMatrix;
			try {
				Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
				hints.put(EncodeHintType.CHARACTER_SET, "utf-8"); // default
																	// iso-8859-1
				hints.put(EncodeHintType.MARGIN, 1); // Margin

				bitMatrix = new QRCodeWriter().encode(Content,
						BarcodeFormat.QR_CODE, qrWidth, qrHeight, hints);
				// Row-major buffer: pixel (x, y) sits at y * qrWidth + x, matching the qrWidth
				// stride given to setPixels. For example, if dip2px returns 460, the array has
				// 211,600 entries.
				int[] pixels = new int[qrWidth * qrHeight];
				for (int y = 0; y < qrHeight; y++) {
					for (int x = 0; x < qrHeight; x++) {
						if (bitMatrix.get(x, y)) {
							pixels[y * qrWidth + x] = 0xff000000; // 不透明黑色
						} else {
							pixels[y * qrWidth + x] = 0xffffffff; // 不透明白色
						}
					}
				}
				Bitmap bitmap = Bitmap.createBitmap(qrWidth, qrHeight,
						Bitmap.Config.ARGB_8888);
				bitmap.setPixels(pixels, 0, qrWidth, 0, 0, qrWidth, qrHeight);
				return bitmap;
			} catch (WriterException e) {
				e.printStackTrace();
				return null;
			}
		}

		/**
		 * Holds the fragment weakly and ignores results once its activity is gone or finishing.
		 * Otherwise it hides the progress bar and re-enables the send button before showing
		 * success for 1 or failure for anything else.
		 */
		static class SendQRCodeToEmailHandler extends Handler {
			private WeakReference<QRFragment> qrFragment = null;
			private QRFragment theQRFragment = null;

			public SendQRCodeToEmailHandler(QRFragment qrFragment) {
				this.qrFragment = new WeakReference<QRFragment>(qrFragment);
			}

			@Override
			public void handleMessage(Message msg) {
				theQRFragment = qrFragment.get();
				if (theQRFragment != null
						&& theQRFragment.getActivity() != null
						&& !theQRFragment.getActivity().isFinishing()) {
					theQRFragment.progressBar.setVisibility(View.GONE);
					theQRFragment.sendButton.setEnabled(true);

					if (msg.what == 1) {
						Toast.makeText(theQRFragment.getActivity(),
								"名片已经成功发送到邮箱", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(theQRFragment.getActivity(),
								"发送失败，请重试", Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

}

/*
 * Shows a user's detail page and decides who may see it: the page opens only for the viewer's own
 * id, for an account of type 3, or when the local friend table reports relationship 2. Account,
 * info and avatar come from the local database into a header, and two fragments in a ViewPager
 * show a location list and a page of profile fields with a friend delete button. The static id,
 * userAccount, userInfo and bigXuIMService are written by the activity and read by the static
 * nested fragments, so onCreate must fill them before the fragments build their views. The IM
 * service is bound on resume and unbound on pause. Friend deletion runs a server call on a
 * background thread and reports back to the main thread through a handler.
 */
package cn.dratalia.bigxu;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import cn.dratalia.base.FriendPage;
import cn.dratalia.data.DBCity;
import cn.dratalia.data.DBFriend;
import cn.dratalia.data.DBIMMessage;
import cn.dratalia.data.DBIMUser;
import cn.dratalia.data.DBLocation;
import cn.dratalia.data.DBUserAccount;
import cn.dratalia.data.DBUserAvatar;
import cn.dratalia.data.DBUserInfo;
import cn.dratalia.data.IMMessage;
import cn.dratalia.data.IMUser;
import cn.dratalia.data.Location;
import cn.dratalia.data.UserAccount;
import cn.dratalia.data.UserAvatar;
import cn.dratalia.data.UserInfo;
import cn.dratalia.lib.Functions;
import cn.dratalia.lib.IMFunctions;
import cn.dratalia.lib.TabFragmentPagerAdapter;
import cn.dratalia.setting.Setting;
import cn.dratalia.xmpp.BigXuIMService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 个人资料详情（位置，更多）
 * 
 */
public class ProfileAboutActivity extends ActionBarActivity
{
	/** 用户ID */
	static int id = 0;

	/** 用户 */
	private static UserAccount userAccount = new UserAccount();

	/** 用户信息 */
	private static UserInfo userInfo = new UserInfo();

	/** BigXuIMService */
	static BigXuIMService bigXuIMService = null;
	
	/** 页面切换器 */
	private ViewPager viewPager = null;

	/** 页面适配器 */
	private TabFragmentPagerAdapter tabFragmentPagerAdapter = null;

	/** 位置列表碎片 */
	private LocationFragment locationFragment = new LocationFragment();

	/** 更多碎片 */
	private MoreFragment moreFragment = new MoreFragment();

	/** 用户头像 */
	private ImageView avatarImageView = null;

	/** 昵称 */
	private TextView nameTextView = null;

	/** 简介 */
	private TextView descriptionTextView = null;

	/** 位置TAB */
	private TextView locationTextView = null;

	/** 更多TAB */
	private TextView moreTextView = null;

	
	/** 服务连接 */
	private ServiceConnection serviceConnection = null;
	
	
	/** 当前页 */
	private int tab = 0;
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_about);
		getSupportActionBar().hide();

		// 获取传递值
		Intent intent = getIntent();
		// Without an "id" extra the id falls back to the signed-in user's hid, so opening the page
		// with no extra shows the viewer's own profile.
		id = intent.getIntExtra("id", Setting.userAccount.hid);
		// A missing or bad id gives a value of zero or less. For example, no extra while hid is 0
		// gives id 0, which shows the toast and closes the page.
		if (id <= 0)
		{
			Toast.makeText(ProfileAboutActivity.this, "无效访问", Toast.LENGTH_LONG).show();
			// finish() does not end onCreate, so the else branch is what keeps the rest of the
			// setup from running.
			finish();
		}
		else
		{
			//页面
			tab = intent.getIntExtra("tab", 0);
			
			
			// 获取用户信息
			DBUserAccount dbUserAccount = new DBUserAccount(Setting.getDB(ProfileAboutActivity.this));
			// Kept in a static field so that MoreFragment can read hid and type later without a
			// reference to the activity.
			userAccount = dbUserAccount.getInfoArrByPrimid(id);

			// 判断是否可以访问该个人资料详情
			DBFriend dbFriend = new DBFriend(Setting.getDB(ProfileAboutActivity.this));
			// Access is denied only when all three tests fail. For example, with id 5, own hid 7,
			// type 1 and relationship 1, the toast is shown and the page closes.
			if (id != Setting.userAccount.hid && userAccount.type != 3 && (dbFriend.relationShip(id, Setting.userAccount.hid) != 2))
			{
				Toast.makeText(ProfileAboutActivity.this, "只有好友才能访问", Toast.LENGTH_LONG).show();
				finish();
			}
			else
			{
				// 初始化控件
				avatarImageView = (ImageView) findViewById(R.id.profileabout_activity_thumb);
				nameTextView = (TextView) findViewById(R.id.profileabout_activity_name);
				descriptionTextView = (TextView) findViewById(R.id.profileabout_activity_description);
				locationTextView = (TextView) findViewById(R.id.profileabout_activity_location);
				moreTextView = (TextView) findViewById(R.id.profileabout_activity_more);
				viewPager = (ViewPager) findViewById(R.id.profileabout_activity_viewpager);


				// 头像缩略图
				if (id == 10000)
				{
					// The account with id 10000 always gets a fixed bundled image instead of an
					// avatar looked up in the database.
					Setting.imageLoader.displayImage("drawable://2130837821", avatarImageView, Setting.displayImageOptionsForTopAvatar);
				}
				else
				{
					DBUserAvatar dbUserAvatar = new DBUserAvatar(Setting.getDB(ProfileAboutActivity.this));
					Setting.imageLoader.displayImage(dbUserAvatar.getAvatar(id, 1, ProfileAboutActivity.this), avatarImageView,
							Setting.displayImageOptionsForTopAvatar);
				}

				// 昵称
				nameTextView.setText(userAccount.username);

				// 简介
				DBUserInfo dbUserInfo = new DBUserInfo(Setting.getDB(ProfileAboutActivity.this));
				// Also stored statically. MoreFragment reads its city, hometown, birthday and
				// gender fields.
				userInfo = dbUserInfo.getInfoByUserPrimid(id);
				descriptionTextView.setText(userInfo.description);

				
				// 返回个人资料
				avatarImageView.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						// Tapping the avatar opens the main profile for the same id and finishes
						// this page, so Back does not return here.
						Intent intent = new Intent(ProfileAboutActivity.this, ProfileActivity.class);
						intent.putExtra("id", ProfileAboutActivity.id);
						startActivity(intent);
						finish();
					}
				});
				// Tapping the name behaves exactly like tapping the avatar.
				nameTextView.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						Intent intent = new Intent(ProfileAboutActivity.this, ProfileActivity.class);
						intent.putExtra("id", ProfileAboutActivity.id);
						startActivity(intent);
						finish();
					}
				});
					
					
				// 页面适配器
				tabFragmentPagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
				// The order in which fragments are added sets the page indices: location is 0 and
				// more is 1. updateTab and the two tab listeners depend on this order.
				tabFragmentPagerAdapter.getFragments().add(locationFragment);
				tabFragmentPagerAdapter.getFragments().add(moreFragment);
				viewPager.setAdapter(tabFragmentPagerAdapter);

				// 页面切换TAB
				viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
				{
					@Override
					public void onPageSelected(int position)
					{
						// 更新TAB
						updateTab(position, false);
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
					{
					}

					@Override
					public void onPageScrollStateChanged(int state)
					{
					}
				});

				// 位置
				locationTextView.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// A tap on the location label colors the tabs and moves the pager to page
						// 0.
						updateTab(0, true);
					}
				});

				// 更多
				moreTextView.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// A tap on the more label moves the pager to page 1.
						updateTab(1, true);
					}
				});

				// 更新TAB
				updateTab(tab, true);
			}
		}
	}

	@Override
	protected void onResume()
	{
		//初始化IMServer
		initIMServer();
		
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		//解除服务
		if (serviceConnection != null){unbindService(serviceConnection);serviceConnection = null;}
		
		super.onPause();
	}
	

	/** 使用IM服务器 */
	public void initIMServer()
	{
		// BIND_AUTO_CREATE creates the service if it is not already running while this activity is
		// bound.
		Intent bigXuIMServiceIntent = new Intent(ProfileAboutActivity.this, BigXuIMService.class);
		serviceConnection = new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				// Stored in the static field that MoreFragment's delete thread uses to send the
				// friend-delete message.
				bigXuIMService = ((BigXuIMService.BigXuIMServiceBinder) service).getService();
				// Pending notifications are cleared once the service is reachable.
				bigXuIMService.removeAllUnNotification();
				
				// Sets an empty new-message callback, so incoming messages cause no action on this
				// page.
				bigXuIMService.setOnNewMessage(new BigXuIMService.NewMessageCallBack()
				{
					@Override
					public void onNewMessageCallBack(int unread, IMMessage newMessage)
					{
					}
				});
			}

			@Override
			public void onServiceDisconnected(ComponentName name)
			{
			}
		};
		bindService(bigXuIMServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}
	
	
	/**
	 * 更新TAB
	 * 
	 * @param tab
	 *            当前选择项
	 * */
	private void updateTab(int tab, boolean isSwitchPage)
	{
		// The selected label is black and the other is grey (153,153,153). Page 1 selects "more";
		// any other value selects "location".
		if (tab == 1)
		{
			locationTextView.setTextColor(Color.rgb(153, 153, 153));
			moreTextView.setTextColor(Color.rgb(0, 0, 0));
		}
		else
		{
			locationTextView.setTextColor(Color.rgb(0, 0, 0));
			moreTextView.setTextColor(Color.rgb(153, 153, 153));
		}

		if (isSwitchPage)
		{
			// Only clicks and the first setup move the pager. Swipes have already moved it.
			viewPager.setCurrentItem(tab);
		}
	}

	
	
	
	
	
	
	
	/**
	 * 位置碎片
	 * 
	 * 
	 */
	public static class LocationFragment extends Fragment
	{
		/** 列表 */
		private ListView listView = null;

		/** 没有找到 */
		private TextView notFoundTextView = null;

		/** 位置列表 */
		List<Location> locations = new ArrayList<Location>();

		/** 缩略图列表 */
		List<UserAvatar> userAvatars = new ArrayList<UserAvatar>();

		/** 列表适配器 */
		private LocationAdapter locationAdapter = new LocationAdapter();

		/** 包含的数量 */
		private int offset = 50;

		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			// Builds the location list from the database once, each time the fragment's view is
			// created.
			View rootView = inflater.inflate(R.layout.fragment_profileabout_location, container, false);

			// 初始化控件
			listView = (ListView) rootView.findViewById(R.id.profileaboutlocation_fragment_list);
			notFoundTextView = (TextView) rootView.findViewById(R.id.profileaboutlocation_fragment_notfound);

			// 位置
			DBLocation dbLocation = new DBLocation(Setting.getDB(getActivity()));
			// Reads at most offset (50) locations for the static id, starting at index 0.
			locations = dbLocation.getListByUserPrimid(ProfileAboutActivity.id, 0, offset, 1);
			if (!locations.isEmpty())
			{
				// 缩略图
				DBUserAvatar dbUserAvatar = new DBUserAvatar(Setting.getDB(getActivity()));
				// userAvatars is filled in the same order as locations, so index i holds the
				// thumbnail for location i. The adapter relies on that pairing.
				for (Location location : locations)
				{
					// Each location's thumb value is used as the primary key of an avatar record.
					userAvatars.add(dbUserAvatar.getInfoArrByPrimid(location.thumb));
				}
			}

			// 列表
			listView.setAdapter(locationAdapter);

			// 空白
			listView.setEmptyView(notFoundTextView);

			return rootView;
		}

		/**
		 * 列表适配器
		 * 
		 * 
		 */
		class LocationAdapter extends BaseAdapter
		{
			/** 缩略图 */
			private ImageView thumbImageView = null;

			/** 名字 */
			private TextView nameTextView = null;

			/** 外框布局 */
			private LinearLayout linearLayout = null;

			/** 简介 */
			private TextView descriptionTextView = null;

			/** 类型 */
			private TextView typeTextView = null;

			@Override
			public int getCount()
			{
				// Row count follows locations, the list that userAvatars mirrors one to one.
				return locations.size();
			}

			@Override
			public Object getItem(int position)
			{
				return locations.get(position);
			}

			@Override
			public long getItemId(int position)
			{
				// Rows have no stable ids, so the position is used.
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent)
			{
				// Reused rows skip inflation, but every row looks up its child views again below.
				if (convertView == null)
				{
					convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_profileabout_location, parent, false);
				}

				// 初始化控件
				thumbImageView = (ImageView) convertView.findViewById(R.id.profileaboutlocation_layout_thumb);
				nameTextView = (TextView) convertView.findViewById(R.id.profileaboutlocation_layout_name);
				typeTextView = (TextView) convertView.findViewById(R.id.profileaboutlocation_layout_type);
				descriptionTextView = (TextView) convertView.findViewById(R.id.profileaboutlocation_layout_description);
				linearLayout = (LinearLayout) convertView.findViewById(R.id.profileaboutlocation_layout_outline);

				// 图片链接
				String thumb = userAvatars.get(position).path;
				// An empty path or an instant location (instant == 1) shows a fixed bundled image
				// instead of the stored thumbnail.
				if (thumb.equals("") || locations.get(position).instant == 1)
					thumb = "drawable://2130837828";
				// Image loading goes through the shared image loader with the default display
				// options.
				Setting.imageLoader.displayImage(thumb, thumbImageView, Setting.displayImageOptions);

				// 名字
				nameTextView.setText(locations.get(position).name);

				// 类型
				typeTextView.setText(Functions.getLocationTypeName(locations.get(position).type));

				// 简介
				descriptionTextView.setText(locations.get(position).provincename + locations.get(position).cityname + locations.get(position).districtname);

				// 点击弹层
				linearLayout.setOnClickListener(new OnClickListener()
				{
					/** 图片弹层 */
					private Dialog dialog = null;

					/** 缩略图 */
					private ImageView thumbImageView = null;

					/** 名字 */
					private TextView nameTextView = null;

					/** 日期、类型 */
					private TextView typeTextView = null;

					/** 简介 */
					private TextView descriptionTextView = null;

					/** 进度条 */
					ProgressBar progressBar = null;

					@Override
					public void onClick(View view)
					{
						// A new dialog is built on every tap, showing the row's location in more
						// detail.
						dialog = new Dialog(getActivity());
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

						// The layout is inflated with no parent because the dialog gives it its
						// window.
						View v = LayoutInflater.from(getActivity()).inflate(R.layout.layer_profileaboutlocation, null);
						dialog.setContentView(v);
						dialog.show();

						// Child views are looked up in the inflated layout, so this works even
						// though the dialog is already showing.
						thumbImageView = (ImageView) v.findViewById(R.id.profileaboutlocation_layer_thumb);
						nameTextView = (TextView) v.findViewById(R.id.profileaboutlocation_layer_name);
						typeTextView = (TextView) v.findViewById(R.id.profileaboutlocation_layer_type);
						descriptionTextView = (TextView) v.findViewById(R.id.profileaboutlocation_layer_description);
						progressBar = (ProgressBar) v.findViewById(R.id.profileaboutlocation_layer_progress);

						String thumb = "";
						// thumb starts empty, so a null avatar record falls through to the fixed
						// image below.
						if (userAvatars.get(position) != null)
							thumb = userAvatars.get(position).path;
						if (thumb.equals("") || locations.get(position).instant == 1)
							thumb = "drawable://2130837828";

						// The listener shows the progress bar while the picture loads and hides it
						// on completion, failure or cancel. On failure it also shows a toast.
						Setting.imageLoader.displayImage(thumb, thumbImageView, Setting.displayImageOptions, new ImageLoadingListener()
						{
							@Override
							public void onLoadingStarted(String imageUri, View view)
							{
								progressBar.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason)
							{
								// 设置进度条
								Toast.makeText(getActivity(), "图片下载失败", Toast.LENGTH_LONG).show();
								// On failure the bar is hidden so the dialog does not keep
								// spinning.
								progressBar.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
							{
								// 设置进度条
								progressBar.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view)
							{
								// 设置进度条
								progressBar.setVisibility(View.GONE);
							}
						});

						// The location name is shown as in the row.
						nameTextView.setText(locations.get(position).name);

						// 瞬时
						if (locations.get(position).instant == 1)
						{
							// Instant locations have no type or time range, so that line is
							// hidden.
							typeTextView.setVisibility(View.GONE);
						}
						else
						{
							// The line is built from the type name, then begintime, then "-" and
							// endtime. An empty endtime gives "-至今" instead. For example,
							// begintime B with an empty endtime gives name + B + "-至今". An empty
							// begintime leaves only the type name.
							String typeString = Functions.getLocationTypeName(locations.get(position).type);
							if (!locations.get(position).begintime.equals(""))
							{
								typeString += locations.get(position).begintime;
								if (!locations.get(position).endtime.equals(""))
									typeString += "-" + locations.get(position).endtime;
								else
									typeString += "-至今";
							}
							typeTextView.setText(typeString);
							typeTextView.setVisibility(View.VISIBLE);
						}

						// Province, city and district are joined with no separator, as in the list
						// row.
						descriptionTextView.setText(locations.get(position).provincename + locations.get(position).cityname + locations.get(position).districtname);
					}
				});

				// The returned row keeps the click listener set above, and the next bind of this
				// row replaces it.
				return convertView;
			}
		}
	}

	
	
	
	
	
	
	

	/**
	 * Shows the account number, gender, age, residence and hometown of the viewed user from the
	 * activity's static fields. For other users who are not type 3 accounts it also adds a delete
	 * friend button that needs two taps.
	 */
	public static class MoreFragment extends Fragment
	{
		/** 帐号 */
		private TextView idTextView = null;

		/** 性别 */
		private TextView genderTextView = null;

		/** 年龄 */
		private TextView ageTextView = null;

		/** 居住地 */
		private TextView liveTextView = null;

		/** 家乡 */
		private TextView hometownTextView = null;

		/** 删除好友 */
		private Button deleteButton = null;

		
		/** 删除消息处理器 */
		DeleteHandler deleteHandler = new DeleteHandler(this);

		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			View rootView = inflater.inflate(R.layout.fragment_profileabout_info, container, false);

			// 初始化控件
			idTextView = (TextView) rootView.findViewById(R.id.profileaboutinfo_fragment_id);
			genderTextView = (TextView) rootView.findViewById(R.id.profileaboutinfo_fragment_gender);
			ageTextView = (TextView) rootView.findViewById(R.id.profileaboutinfo_fragment_age);
			liveTextView = (TextView) rootView.findViewById(R.id.profileaboutinfo_fragment_live);
			hometownTextView = (TextView) rootView.findViewById(R.id.profileaboutinfo_fragment_hometown);
			deleteButton = (Button) rootView.findViewById(R.id.profileaboutinfo_fragment_delete);

			// 帐号
			idTextView.setText(String.valueOf(userAccount.hid));

			// 居住地
			DBCity dbCity = new DBCity(Setting.getDB(getActivity()));
			// City ids are turned into a full place string by DBCity. The hometown line below
			// works the same way.
			liveTextView.setText(dbCity.getFullLocationString(userInfo.city));

			// 家乡
			hometownTextView.setText(dbCity.getFullLocationString(userInfo.hometown));

			// 年龄
			ageTextView.setText(String.valueOf(Functions.getAgeByBirthday(userInfo.birthday)));

			// 性别
			genderTextView.setText(Functions.getGenderText(userInfo.gender));

			// 删除好友
			if (ProfileAboutActivity.id != Setting.userAccount.hid && userAccount.type != 3)
			{
				// The button appears only for another user whose account is not type 3. This
				// matches the cases that needed a friendship to open the page.
				deleteButton.setVisibility(View.VISIBLE);
				deleteButton.setOnClickListener(new OnClickListener()
				{
					// Time of the last warning tap. Starting at 0 makes the first tap always a
					// warning.
					private long lastClickDelete = 0;

					@Override
					public void onClick(View view)
					{
						// 两秒内再次点击才执行删除
						if (System.currentTimeMillis() - lastClickDelete > 2000)
						{
							((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
							Toast.makeText(getActivity(), "再按一次删除该好友", Toast.LENGTH_LONG).show();
							lastClickDelete = System.currentTimeMillis();
						}
						else
						{
							// The server request runs on a new thread so the main thread is not
							// blocked. Results go back through deleteHandler.
							new Thread(new Runnable()
							{
								@Override
								public void run()
								{
									// 开启连接
									FriendPage friendPage = new FriendPage();
									// The server is asked to remove the friendship with the static
									// id.
									String response = friendPage.delete(id);

									// 处理JSON
									if (Functions.isJson(response))
									{
										// 将接收到的字符串转换成JSON值
										try 
										{
											JSONTokener JsonParser = new JSONTokener(response);
											JSONObject jo = (JSONObject) JsonParser.nextValue();
											// A result of 1 means the server deleted the friend.
											// Only then are the local friend row, the IM notice
											// and the stored chat cleaned up.
											int result = jo.getInt("result");
											if (result == 1)
											{
												// 从数据库删除好友
												DBFriend dbFriend = new DBFriend(Setting.getDB(getActivity()));
												// Removes the local friend record between the viewed
												// user and the signed-in user.
												dbFriend.deleteByUserPrimidAndFans(id, Setting.userAccount.hid);
												
												// 发送删除好友消息
												DBIMUser dbIMUser = new DBIMUser(Setting.getDB(getActivity()));
												IMUser imUser = dbIMUser.getInfoArr(id, 1);
												// Tells the former friend's IM account about the
												// deletion through the bound service, using the IM
												// user record with type argument 1.
												bigXuIMService.sendMessage(Functions.getChatId(Setting.imUser.userid), IMFunctions.getFriendDelete(String.valueOf(Setting.userAccount.hid)), imUser.userid);
												
												//删除消息
												DBIMMessage dbIMMessage = new DBIMMessage(Setting.getDB(getActivity()));
												// Deletes the stored chat messages between the
												// signed-in IM user and the former friend.
												dbIMMessage.deleteByFromTo(Setting.imUser.userid, imUser.userid, 1);
											}
											
											// Every parsed result is sent on, whether it is 1 or
											// not. The handler maps 1 to success, -100 to a
											// network error and any other value to a failed
											// delete.
											deleteHandler.obtainMessage(result).sendToTarget();
										}
										catch (JSONException e)
										{
											// A JSON parse error is printed and reported to the
											// handler as a network error.
											e.printStackTrace();
											deleteHandler.obtainMessage(-100).sendToTarget();
										}
									}
									else
									{
										// A reply that is not JSON is reported with the same -100
										// code as a parse failure.
										deleteHandler.obtainMessage(-100).sendToTarget();
									}
								}
							}).start();
						}
					}
				});
			}
			else
			{
				// For the user's own page or a type 3 account, the button is removed from the
				// layout.
				deleteButton.setVisibility(View.GONE);
			}

			return rootView;
		}

		/**
		 * 删除消息处理器
		 * 
		 * 
		 */
		static class DeleteHandler extends Handler
		{
			/** 碎片 */
			private WeakReference<MoreFragment> moreFragment = null;
			/**
			 * Set from the weak reference on each message and used only while that message is
			 * handled.
			 */
			private MoreFragment theMoreFragment = null;

			/**
			 * 初始化
			 * 
			 */
			public DeleteHandler(MoreFragment moreFragment)
			{
				super();
				// The weak reference keeps a message still waiting in the queue from holding the
				// fragment in memory after it is gone.
				this.moreFragment = new WeakReference<MoreFragment>(moreFragment);
			}

			/**
			 * 处理
			 * 
			 */
			@Override
			public void handleMessage(final Message msg)
			{
				theMoreFragment = moreFragment.get();

				// Messages that arrive after the fragment is collected, detached or while its
				// activity is finishing are dropped without any toast.
				if (theMoreFragment != null && theMoreFragment.getActivity() != null && !theMoreFragment.getActivity().isFinishing())
				{
					if (msg.what == 1)
					{
						// After a successful delete the whole profile activity closes, because the
						// viewer is no longer a friend.
						Toast.makeText(theMoreFragment.getActivity(), "成功删除该好友", Toast.LENGTH_LONG).show();
						//关闭个人资料
						theMoreFragment.getActivity().finish();
					}
					else if (msg.what == -100)
					{
						// Code -100 comes from a reply that was not JSON or could not be parsed.
						Toast.makeText(theMoreFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
					}
					else
					{
						Toast.makeText(theMoreFragment.getActivity(), "删除好友失败", Toast.LENGTH_LONG).show();
					}
				}
			}
		}

	}
}

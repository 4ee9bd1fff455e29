/*
 * Shows a screen for sending a friend request to the user whose id arrives in the launching
 * intent, and for accepting one when the server reports a friendship. The activity binds to the IM
 * service on each resume and unbinds on pause, storing the bound service in a static field. The
 * fragment fills in the other user's profile from the local database and sends the request on a
 * background thread. It saves the returned IM user, request or friend records locally, sends an IM
 * message through the service, and reports the outcome to the UI thread through a handler keyed by
 * result code.
 */
package cn.dratalia.bigxu;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.dratalia.base.FriendPage;
import cn.dratalia.data.DBFriend;
import cn.dratalia.data.DBFriendRequest;
import cn.dratalia.data.DBIMUser;
import cn.dratalia.data.DBMobileNofitication;
import cn.dratalia.data.DBUserAccount;
import cn.dratalia.data.DBUserAvatar;
import cn.dratalia.data.DBUserInfo;
import cn.dratalia.data.IMMessage;
import cn.dratalia.data.IMUser;
import cn.dratalia.data.Friend;
import cn.dratalia.data.FriendRequest;
import cn.dratalia.data.MobileNotification;
import cn.dratalia.data.UserAccount;
import cn.dratalia.data.UserInfo;
import cn.dratalia.lib.Functions;
import cn.dratalia.lib.IMFunctions;
import cn.dratalia.setting.Setting;
import cn.dratalia.xmpp.BigXuIMService;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 发送好友邀请界面
 */
public class FriendRequestActivity extends ActionBarActivity {
	/**
	 * Added to the container only on the first creation; after a re-creation the fragment manager
	 * restores its own fragment instead of this instance.
	 */
	private PlaceholderFragment placeholderFragment = new PlaceholderFragment();
	
	/**
	 * Set by the service connection once binding completes and read directly by the fragment's
	 * send thread, so it keeps the last service instance delivered, even after unbinding.
	 */
	static BigXuIMService bigXuIMService = null;
	
	/**
	 * Created in a static context, so the service's reference to it does not hold the activity.
	 */
	private static final BigXuIMService.NewMessageCallBack newMessageCallBack = new BigXuIMService.NewMessageCallBack() {
		@Override
		public void onNewMessageCallBack(int userId, IMMessage imMessage) {
			// A friend message (app 1, type 5) is not this screen's reply: the handler's
			// what 0 would show the "request failed" toast, so nothing is posted.
		}
	};
	
	/**
	 * 服务连接对象
	 */
	private ServiceConnection serviceConnection = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_request);
		getSupportActionBar().hide();
		if (savedInstanceState == null) {
			// Skipped when there is saved state, so a re-created activity does not stack a second
			// fragment in the container.
			getSupportFragmentManager().beginTransaction().add(R.id.container, placeholderFragment).commit();
		}
	}

	

	/**
	 * 在onPause时，解除服务绑定
	 */
	@Override
	protected void onPause() {
		// Clearing the field after unbinding lets onResume create a fresh connection, and keeps a
		// second pause from unbinding the same connection twice.
		if (serviceConnection != null) {
			unbindService(serviceConnection);
			serviceConnection = null;
		}
		super.onPause();
	}

	/**
	 * 监听服务
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Binding on every resume pairs with the unbind in onPause, so the service is bound only
		// while the screen is in the foreground.
		initIMServer();
	}
	
	
	/**
	 * 用于初始化IM聊天服务
	 */
	public void initIMServer() {
		// 聊天服务
		Intent bigXuIMServiceIntent = new Intent(this, BigXuIMService.class);
		/**
		 * 服务连接
		 */
		serviceConnection = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				bigXuIMService = ((BigXuIMService.BigXuIMServiceBinder) service).getService();
				// Runs only after the bind succeeds, so pending unread notifications are cleared
				// each time the screen comes to the foreground.
				bigXuIMService.removeAllUnNotification();
				NotificationManager nManager = (NotificationManager) FriendRequestActivity.this.getSystemService(NOTIFICATION_SERVICE);
				// Cancels the status-bar notification posted with id 1.
				nManager.cancel(1);
				// Replaces the service's message callback with the static no-op one, so incoming
				// messages are not dispatched to any other screen's handler while this one is
				// bound.
				bigXuIMService.setOnNewMessage(newMessageCallBack);
			}

			public void onServiceDisconnected(ComponentName name) {

			}
		};
		// 绑定服务
		bindService(bigXuIMServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {

		/**
		 * @其他用户Id
		 */
		int hid = 0;
		/**
		 * @请求文字
		 */
		EditText contentEditText = null;

		private Button sendButton = null;
		/**
		 * @进度条
		 */
		ProgressBar progressBar = null;
		/**
		 * @头像
		 */
		private ImageView avatarImageView = null;
		/**
		 * @名称
		 */
		private TextView nameTextView = null;
		/**
		 * @性别和年龄
		 */
		private TextView genderAndageTextView = null;
		/**
		 * @描述
		 */
		private TextView descriptionTextView = null;
		/**
		 * @剩余字数
		 */
		TextView leftNumsTextView = null;

		/**
		 * Uihandler
		 */
		InittHandler inittHandler = new InittHandler(this);

		/**
		 * @界面Handler
		 */
		static class InittHandler extends Handler {

			private PlaceholderFragment thePlaceholderFragment = null;
			/**
			 * Held weakly so that a reply that arrives after the fragment is gone neither keeps it
			 * in memory nor touches its views.
			 */
			private WeakReference<PlaceholderFragment> placeholderFragment = null;

			public InittHandler(PlaceholderFragment placeholderFragment) {
				this.placeholderFragment = new WeakReference<PlaceholderFragment>(placeholderFragment);
			}

			@Override
			public void handleMessage(Message msg) {
				thePlaceholderFragment = placeholderFragment.get();

				// Messages are dropped if the fragment was collected, detached, or its activity is
				// already finishing.
				if ((thePlaceholderFragment != null) && (thePlaceholderFragment.getActivity() != null) && (!thePlaceholderFragment.getActivity().isFinishing())) {

					// The progress bar is hidden for every code. Only codes 1 and 2 close the
					// screen, so a failure leaves the form open for another try.
					thePlaceholderFragment.progressBar.setVisibility(View.GONE);
					if (msg.what == 1) {
						Toast.makeText(thePlaceholderFragment.getActivity(), "成功发送好友请求", Toast.LENGTH_LONG).show();
						thePlaceholderFragment.getActivity().finish();
					}else if (msg.what == 2) {
						Toast.makeText(thePlaceholderFragment.getActivity(), "你通过了他的好友请求", Toast.LENGTH_LONG).show();
						thePlaceholderFragment.getActivity().finish();
					} else if (msg.what == -100) {
						Toast.makeText(thePlaceholderFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
					} else if (msg.what == -2) {
						Toast.makeText(thePlaceholderFragment.getActivity(), "已经是好友", Toast.LENGTH_LONG).show();
					} else {
						// Covers 0, which the send thread posts on a JSON error, and any other
						// server result code that is not handled above.
						Toast.makeText(thePlaceholderFragment.getActivity(), "请求失败，请重试", Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		
		
		/**
		 * @设置MobileNotification
		 * @param name
		 * @param nums
		 */
		final void setMobileNotification(String name, int nums) {
			// Stores the count under the given name for the signed-in user's hid, for example
			// "FRIEND_REQUEST" with the number of pending requests.
			DBMobileNofitication dbMobileNofitication = new DBMobileNofitication(Setting.getDB(getActivity()));
			MobileNotification mobileNotification = new MobileNotification();
			mobileNotification.userPrimid = Setting.userAccount.hid;
			mobileNotification.name = name;
			mobileNotification.nums = nums;
			dbMobileNofitication.setInfo(mobileNotification);
		}

		/**
		 *@转入视图时执行，生成视图结果
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_friend_request, container, false);

			// 取出好友PrimId参数
			hid = getActivity().getIntent().getIntExtra("hid", 0);

			// An id of 0 means the intent carried no "hid" extra; a request to oneself is rejected
			// the same way.
			if ((hid <= 0) || (hid == Setting.userAccount.hid)) {
				// 非法请求
				Toast.makeText(getActivity(), "无效的好友请求", Toast.LENGTH_LONG).show();
				// The root view is still returned after finish(), with all widget fields left null
				// and no listeners attached.
				getActivity().finish();
			} else {
				// 取得好友信息
				DBUserAccount dbUserAccount = new DBUserAccount(Setting.getDB(getActivity()));
				UserAccount userAccount = dbUserAccount.getInfoArrByPrimid(hid);

				// 检查好友信息是否存在
				if (userAccount.primid <= 0) {
					Toast.makeText(getActivity(), "无效的好友请求", Toast.LENGTH_LONG).show();
					getActivity().finish();
				} else {
					// 请求信息
					// 内容
					contentEditText = (EditText) rootView.findViewById(R.id.request_fragment_content);

					// 发送请求按钮
					sendButton = (Button) rootView.findViewById(R.id.request_fragment_okbtn);

					// 进度条
					progressBar = (ProgressBar) rootView.findViewById(R.id.request_fragment_progress);

					// 缩略图
					avatarImageView = (ImageView) rootView.findViewById(R.id.request_fragment_thumb);
					// 姓名
					nameTextView = (TextView) rootView.findViewById(R.id.request_fragment_name);
					// 性别和年龄
					genderAndageTextView = (TextView) rootView.findViewById(R.id.request_fragment_genderandage);
					// 剩余字数
					leftNumsTextView = (TextView) rootView.findViewById(R.id.request_fragment_leftnums);
					// 描述
					descriptionTextView = (TextView) rootView.findViewById(R.id.request_fragment_description);

					// 头像
					DBUserAvatar dbUserAvatar = new DBUserAvatar(Setting.getDB(getActivity()));
					// Avatar size argument 1 gives the image shown here, the same value the click
					// handler puts in the thumb list.
					Setting.imageLoader.displayImage(dbUserAvatar.getAvatar(hid, 1, getActivity()), avatarImageView, Setting.displayImageOptionsForTopAvatar);

					// 设置姓名
					nameTextView.setText(userAccount.username);

					// 点击查看大照片
					avatarImageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Opens the photo viewer with one-element path, thumb and name lists
							// and index 0 as the default. The account is re-read at click time
							// rather than reused from onCreateView.
							Intent intent = new Intent(getActivity(), ViewPhotoActivity.class);
							ArrayList<String> paths = new ArrayList<String>();
							ArrayList<String> thumbs = new ArrayList<String>();
							ArrayList<String> names = new ArrayList<String>();
							DBUserAvatar dbUserAvatar = new DBUserAvatar(Setting.getDB(getActivity()));
							thumbs.add(dbUserAvatar.getAvatar(hid, 1, getActivity()));
							paths.add(dbUserAvatar.getAvatar(hid, 2, getActivity()));
							DBUserAccount dbUserAccount = new DBUserAccount(Setting.getDB(getActivity()));
							UserAccount userAccount = dbUserAccount.getInfoArrByPrimid(hid);
							names.add(userAccount.username);
							intent.putStringArrayListExtra("path", paths);
							intent.putStringArrayListExtra("thumb", thumbs);
							intent.putStringArrayListExtra("name", names);
							intent.putExtra("default", 0);
							startActivity(intent);
						}
					});

					DBUserInfo dbUserInfo = new DBUserInfo(Setting.getDB(getActivity()));
					UserInfo userInfo = dbUserInfo.getInfoByUserPrimid(hid);

					// 性别和年龄
					genderAndageTextView.setText(Functions.getGenderText(userInfo.gender) + "," + Functions.getAgeByBirthday(userInfo.birthday));

					// 描述
					descriptionTextView.setText(userInfo.description);

					// 设置发送按钮事件
					sendButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Shown before the thread starts and hidden only by the handler, so it
							// stays visible until a result code is posted.
							progressBar.setVisibility(View.VISIBLE);
							new Thread(new Runnable() {
								private Gson gson = new Gson();// 声明gson，用于POJO的转换
								private String content = "";

								@Override
								public void run() {
									// The field is read off the UI thread; surrounding whitespace
									// is trimmed before it is sent.
									content = contentEditText.getText().toString().trim();
									FriendPage friendPage = new FriendPage();
									String response = friendPage.request(hid, content);
									// Any non-JSON response, including an empty one from a failed
									// connection, is treated as a network error.
									if (Functions.isJson(response)) {
										try {
											JSONTokener JsonParser = new JSONTokener(response);
											JSONObject JSONObj = (JSONObject) JsonParser.nextValue();
											// getInt throws JSONException when "result" is
											// missing, which falls through to code 0.
											int result = JSONObj.getInt("result");
											if (result == 1) {// 请求成功
												IMUser imUser = new IMUser();// 对方IM账户需要用于IM信息发送
												// IM账户
												String imUserIdString = JSONObj.optString("imuser");// imuser
												// optString yields an empty string when "imuser" is
												// absent, which fails the JSON check and leaves the
												// empty IMUser in place.
												if (Functions.isJson(imUserIdString)) {
													imUser = gson.fromJson(imUserIdString, IMUser.class);
													if (imUser.primid > 0)// 保存IM数据到本地数据库
													{
														DBIMUser dbIMUser = new DBIMUser(Setting.getDB(getActivity()));
														// Deleting first by primid makes the insert act as a
														// replace, so a repeated request does not store the
														// other user's IM record twice.
														dbIMUser.deleteByPrimid(imUser.primid);
														dbIMUser.newIMUser(imUser);// 保存对方IM信息
													}
												}

												// 好友请求
												String dataString = JSONObj.optString("data");// data
												if (Functions.isJson(dataString)) {
													FriendRequest friendRequest = gson.fromJson(dataString, FriendRequest.class);
													if (friendRequest.primid > 0)// 保存请求到本地数据库
													{
														DBFriendRequest dbFriendRequest = new DBFriendRequest(Setting.getDB(getActivity()));
														dbFriendRequest.newFriendRequest(friendRequest);
														// 发送IM消息
														bigXuIMService.sendMessage(Functions.getChatId(Setting.imUser.userid), IMFunctions.getFriendRequest(dataString), imUser.userid);
													}

													// 设置Handle
													inittHandler.obtainMessage(1).sendToTarget();

												}
												// 好友关系
												String friendString = JSONObj.optString("friend");// friend
												// Each of the data and friend branches posts its own
												// code, so a response carrying both posts 1 and then
												// 2.
												if (Functions.isJson(friendString)) {
													Friend friend = gson.fromJson(friendString, Friend.class);
													if (friend.primid > 0)// 保存好友关系到本地数据库
													{
														DBFriend dbFriend = new DBFriend(Setting.getDB(getActivity()));
														dbFriend.deleteByPrimid(friend.primid);
														dbFriend.newFriend(friend);

														// 删除对方发来的好友请求记录
														int id = 0;
														// 取得好友关系中对方的Id
														if (friend.userprimid == Setting.userAccount.hid) {
															id = friend.fans;
														} else {
															id = friend.userprimid;
														}
														DBFriendRequest dbFriendRequest = new DBFriendRequest(Setting.getDB(getActivity()));
														// Removes the request the other user sent to us,
														// since accepting it makes it obsolete.
														dbFriendRequest.deleteByRequested(id, Setting.userAccount.hid);

														// 重新通知好友请求个数
														int requestNums = dbFriendRequest.getNumsByRequest(Setting.userAccount.hid, 1, 1);
														// Recounting after the delete keeps the stored
														// request badge count in step with the remaining
														// requests.
														setMobileNotification("FRIEND_REQUEST", requestNums);

														// 发送IM消息
														bigXuIMService.sendMessage(Functions.getChatId(Setting.imUser.userid),
																IMFunctions.getFriendApprove(JSONObj.optString("friendresponse")), imUser.userid);// 确认消息

													}

													// 设置Handle
													inittHandler.obtainMessage(2).sendToTarget();

												}
											} else {
												// Any result other than 1 is passed on as the
												// message code, so -2 shows "already friends" and
												// other values show the generic failure toast.
												inittHandler.obtainMessage(result).sendToTarget();
											}
										} catch (JSONException e) {
											e.printStackTrace();
											inittHandler.obtainMessage(0).sendToTarget();
										}
									} else {
										inittHandler.obtainMessage(-100).sendToTarget();
									}
								}
							}).start();
						}
					});// 设置发送按钮事件结束

					// 好友请求内容
					// 获得焦点时，显示剩余字数
					contentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							// Shows the characters left out of the 50-character limit, for example
							// 12 typed gives 38. At exactly 50 it shows an empty label, not 0.
							if (hasFocus && ((50 - contentEditText.getText().toString().length()) > 0)) {
								leftNumsTextView.setText(String.valueOf(50 - contentEditText.getText().toString().length()));
							} else {
								leftNumsTextView.setText("");
							}
						}
					});

					contentEditText.addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
							// Recomputes from the field itself rather than from the Editable
							// passed in, giving the same length.
							int length = contentEditText.getText().toString().length();
							if (length <= 0) {
								leftNumsTextView.setText("");
							} else {
								if (length > 50) {
									// setText re-enters this watcher with the 50-character text,
									// which sets "0" before the outer call sets it again. For
									// example, pasting 53 characters keeps the first 50 and shows
									// 0.
									contentEditText.setText(contentEditText.getText().toString().substring(0, 50));
									leftNumsTextView.setText("0");
								} else {
									// Under the limit the label counts down, so 20 characters
									// gives 30.
									leftNumsTextView.setText(String.valueOf(50 - length));
								}
							}

						}
					});

				}

			}

			return rootView;
		}
	}

}

/*
 * Android background service that, while an account id above zero is stored, runs two repeating
 * timers. The first ticks every minute and compares elapsed times against each task's interval.
 * When a task is due it syncs friends, friend requests or the user account, corrects the stored
 * clock offset from server time, checks for a newer version or uploads crash logs. The second
 * ticks hourly and starts two threads that fetch failed share and secret uploads, then mark them
 * locally with status -100. The results become notification counts, and the last-run timestamps
 * together with syncHid decide which tasks are due.
 */
package cn.dratalia.sys;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import cn.dratalia.base.HomePage;
import cn.dratalia.base.IndexPage;
import cn.dratalia.base.SecretPage;
import cn.dratalia.base.SharePage;
import cn.dratalia.data.DBFriend;
import cn.dratalia.data.DBFriendRequest;
import cn.dratalia.data.DBMobileNofitication;
import cn.dratalia.data.DBSecretDescription;
import cn.dratalia.data.DBShare;
import cn.dratalia.data.Friend;
import cn.dratalia.data.FriendRequest;
import cn.dratalia.data.MobileNotification;
import cn.dratalia.data.SecretDescription;
import cn.dratalia.data.Share;
import cn.dratalia.lib.FileUtils;
import cn.dratalia.lib.Functions;
import cn.dratalia.setting.Setting;
import cn.dratalia.sync.SyncFriend;
import cn.dratalia.sync.SyncHome;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 全局服务,检查新版本,获取最新消息数量,同步好友列表,同步本地内容到服务器等
 * 
 */
public class BigXuService extends Service {

	/**
	 * Minute timer for the sync, version and crash-log tasks. A non-null value together with
	 * syncHid equal to loginHid is how onStartCommand tells that the service is already running.
	 */
	private Timer timer = null;
	/**
	 * Hourly timer that looks for failed share and secret uploads.
	 */
	private Timer uploadTimer = null;
	
	/**
	 * Changes only in the account sync callback, so while it differs from loginHid the friend,
	 * request and account tasks run on every tick.
	 */
	private int syncHid = 0;
	/**
	 * Read from Setting in onStartCommand; zero or below means no account is logged in.
	 */
	private int loginHid = 0;
	/**
	 * All of these hold System.currentTimeMillis values, and zero makes every interval check true
	 * on the first tick.
	 */
	private long syncUserTime = 0; // 最后同步用户信息时间
	private long checkNewVersionTime = 0; // 最后检查新版本时间

	private long syncFriendTime = 0; // 最后同步朋友列表时间
	private long syncServerTimeTime = 0; // 最后同步服务器时间
	private long uploadCrashFileTime = 0; // 最后同步崩溃日志时间
	private long syncFriendRequestTime = 0; // 最后同步抄送消息时间

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Cancelling the timers here stops their tasks from firing against a destroyed service.
		clearRunning();
		super.onDestroy();
	}

	/**
	 * 关闭服务运行
	 */
	public void clearRunning() {
		if (timer != null) {
			// After cancel a Timer cannot be scheduled again, which is why the field is reset to
			// null and a fresh Timer is built on restart.
			timer.purge();
			timer.cancel();
			timer = null;
		}
		
		if (uploadTimer != null) {
			uploadTimer.purge();
			uploadTimer.cancel();
			uploadTimer = null;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Each start re-reads the account. No account stops everything, the same account with a
		// live timer keeps it, and any other case rebuilds both timers.
		loginHid = Setting.getHid();
		if (loginHid <= 0) {

			// 不存在账号
			clearRunning();
			return super.onStartCommand(intent, Service.START_STICKY, startId);

		} else if (loginHid == syncHid && timer != null) {

			// 已经存在服务
			return super.onStartCommand(intent, Service.START_STICKY, startId);

		} else {

			// Cancelling first keeps an account switch from leaving the previous account's timers
			// running beside the new ones.
			clearRunning(); // 先关闭之前的

			// 运行服务
			timer = new Timer();
			// The task runs on the Timer's own thread, first at once and then every minute, so the
			// network calls below stay off the main thread.
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					// Intervals are in milliseconds. For example, ServerTimeSpan is 72*3600*1000 =
					// 259,200,000, which still fits in an int.
					final int MillSec = 1000; // 毫秒
					final int SyncSpan = 3600 * MillSec; // 检查时间间隔，1个小时
					final int VersionSpan = 24 * 3600 * MillSec; // 版本检查时间间隔，24个小时
					final int UploadCrashFileSpan = 3600 * MillSec; // 崩溃日志检查时间间隔，1个小时
					final int UserAccountSpan = 24 * 3600 * MillSec; // 用户信息同步时间，24个小时
					final int FriendRequestSpan = 24 * 3600 * MillSec; // 抄送时间间隔，24个小时
					final int ServerTimeSpan = 72 * 3600 * MillSec;// 同步服务器时间3天
					if (loginHid > 0) {

						// A sync started here is not recorded until its callback fires, so a sync
						// still in progress can be started again on the next minute tick.
						if (loginHid != syncHid|| System.currentTimeMillis() - syncFriendTime > SyncSpan) {
							String syncEndTime = "";
							// Only a repeat sync for the same account passes a start point;
							// otherwise syncEndTime stays empty.
							if (syncFriendTime > 0 && loginHid == syncHid) {
								// 取本地最新好友的更新时间作为同步起点
								DBFriend tmpDbFriend = new DBFriend(Setting
										.getDB(BigXuService.this));
								List<Friend> tmpFriendList = tmpDbFriend
										.getListByFans(loginHid, 0, 1, -11, 2);
								if (!tmpFriendList.isEmpty()) {
									syncEndTime = tmpFriendList.get(0).updatetime;
								}
							}
							SyncFriend tmpSyncFriend = new SyncFriend();
							tmpSyncFriend
									.setOnSynFriendCallBack(new SyncFriend.SyncFriendCallBack() {
										@Override
										public void onSyncFriendCallBack(
												int Result, String errorMsg) {
											// The time is recorded whatever the Result, so a
											// failed sync waits a full hour before it runs again.
											syncFriendTime = System
													.currentTimeMillis();
										}
									});
							tmpSyncFriend.syncFriend(loginHid, syncEndTime, "",
									0, 500, BigXuService.this);
						}

						if (loginHid != syncHid || System.currentTimeMillis() - syncFriendRequestTime > FriendRequestSpan) {
							String tmpFriendRequestEndTime = "";
							if(syncFriendTime > 0 && loginHid == syncHid){
								//付值更新时间 
								DBFriendRequest tmpDbFriendRequest = new DBFriendRequest(Setting.getDB(BigXuService.this));
								List<FriendRequest> tmpFriendRequestList = tmpDbFriendRequest.getListByRequested(loginHid, -11, -11, 0, 1, 2);
								if(!tmpFriendRequestList.isEmpty()){
									tmpFriendRequestEndTime = tmpFriendRequestList.get(0).updatetime;
								}
							}
							//同步抄送内容
							SyncFriend tmpSyncFriend = new SyncFriend();
							tmpSyncFriend.setOnSynFriendRequestCallBack(new SyncFriend.SyncFriendRequestCallBack() {
								@Override
								public void onSyncFriendRequestCallBack(int Result, List<FriendRequest> sFriendRequestList,List<FriendRequest> friendRequestList) {
									// Recorded before the result check, so failures also wait the
									// full 24 hours.
									syncFriendRequestTime = System.currentTimeMillis();
									if (1 != Result)
										return;
									if (friendRequestList.isEmpty())
										return;
									DBFriendRequest tmpDbFriendRequest = new DBFriendRequest(Setting.getDB(BigXuService.this));
									// iNums comes from the local table and is written as both the
									// FRIEND and the FRIEND_REQUEST count.
									int iNums = tmpDbFriendRequest.getNumsByRequest(Setting.userAccount.hid,1,1);
									// 更新推导和抄送
									int iRecommendNum = 0;
									// Counts returned requests with status 1 and type 2. Three
									// such entries make iRecommendNum 3, and zero writes nothing.
									for (FriendRequest tmpFriendRequest : friendRequestList) {
										if (tmpFriendRequest.status == 1
												&& tmpFriendRequest.type == 2) {
											iRecommendNum++;
										}
									}
									setMobileNotification("FRIEND", iNums);
									setMobileNotification("FRIEND_REQUEST", iNums);
									updateMobileNotification("FRIEND_RECOMMEND",
											iRecommendNum);
								}
							});
							tmpSyncFriend.syncFriendRequest(loginHid, BigXuService.this, tmpFriendRequestEndTime, "", 0, 100);
						}

						if (loginHid != syncHid
								|| System.currentTimeMillis() - syncUserTime > UserAccountSpan) {

							SyncHome tmpSyncHome = new SyncHome(); // 同步用户信息
							tmpSyncHome.initHttpTimeOut(10000, 10000);
							tmpSyncHome
									.setOnSyncUserAccountCallBack(new SyncHome.SyncUserAccountCallBack() {
										@Override
										public void OnSyncUserAccountCallBack(
												int Result, String ErrorMsg) {
											// The only place syncHid changes. It marks the account
											// as synced even when Result reports a failure.
											syncHid = loginHid;
											syncUserTime = System.currentTimeMillis();
										}
									});
							tmpSyncHome.syncUserAccount(BigXuService.this);
						}
						// Only a reply with result 1 stamps syncServerTimeTime, so a failed
						// request is retried each minute.
						if( System.currentTimeMillis() - syncServerTimeTime > ServerTimeSpan ){
							HomePage tmpHomePage = new HomePage();
							String jsonStr = tmpHomePage.getServerTime();
							if(Functions.isJson(jsonStr)){
								try {
									JSONTokener jsonParser = new JSONTokener(jsonStr);
									JSONObject jsonObj = (JSONObject) jsonParser
											.nextValue();
									if (jsonObj.getInt("result") == 1) {
										syncServerTimeTime = System.currentTimeMillis();
										// The server time is in seconds. The saved offset is
										// server milliseconds minus local milliseconds, so time
										// 1000 with a local clock of 998000 gives +2000.
										Setting.saveTimeLack(jsonObj.getLong("time")*1000 - System.currentTimeMillis() );
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}

					// Runs whether or not an account is logged in. As with the server time check,
					// only result 1 stamps the time, so failures retry every minute.
					if (System.currentTimeMillis() - checkNewVersionTime > VersionSpan) {

						IndexPage mIndexPage = new IndexPage();
						String jsonStr = mIndexPage.getLatestVersion(1);
						if (Functions.isJson(jsonStr)) {
							try {
								JSONTokener jsonParser = new JSONTokener(jsonStr);
								JSONObject jsonObj = (JSONObject) jsonParser
										.nextValue();
								if (jsonObj.getInt("result") == 1) {
									checkNewVersionTime = System.currentTimeMillis();
									// A higher internalversion raises BIGXU_NEW_VERSION to 1 and
									// stores that version number.
									if (jsonObj.getInt("internalversion") > Setting.getVersion()) {
										//有新版本更新
										updateMobileNotification("BIGXU_NEW_VERSION", 1);
										Setting.saveFoundNewVersion(jsonObj.getInt("internalversion"));
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					if (System.currentTimeMillis() - uploadCrashFileTime > UploadCrashFileSpan) {
						// Stamped before the upload, so the next attempt is an hour away. Files
						// that fail to post stay on disk for that next round.
						uploadCrashFileTime = System.currentTimeMillis();
						sendCrashReportsToServer(); // 发送崩溃文件到服务器
					}
				}
			}, 0, 1 * 60 * 1000);

			// 本地运行
			uploadTimer = new Timer();
			// Each hourly tick starts two threads that run the share and secret requests in
			// parallel.
			uploadTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					
					new Thread(new Runnable(){
						@Override
						public void run(){
							SharePage mSharePage = new SharePage();
							String jsonStr = mSharePage.getSendErrorList();
							if(Functions.isJson(jsonStr)){
								try {
									JSONTokener jsonParser = new JSONTokener(jsonStr);
									JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
									if(jsonObj.getInt("result") == 1 ){
										String inforArr_Share = jsonObj.optString("data", "");
										// Data of five characters or fewer is treated as holding
										// no entries.
										if(inforArr_Share.length() > 5){
											Gson gson = new Gson();
											List<Share> getFriendList = gson.fromJson(inforArr_Share,
													new TypeToken<List<Share>>(){}.getType());
											if(!getFriendList.isEmpty()){
												int snums =0;
												DBShare mDBShare = new DBShare(Setting.getDB(BigXuService.this));
												for(Share mShare : getFriendList){
													// Server entries are stored with status -100. snums
													// counts only those whose local row did not already
													// carry -100, so a failure reported again next hour
													// is not counted twice. With three listed and one
													// already -100 locally, snums is 2.
													mShare.status = -100;
													Share theShare = mDBShare.getInfoArrByPrimid(mShare.primid);
													if(theShare.status != -100){
														snums ++;
													}
													// The local row is replaced by deleting it and
													// inserting the server copy.
													mDBShare.deleteByPrimid(theShare.primid);
													mDBShare.newShare(mShare);
												}
												if(snums > 0){
													// BIGXU is raised by the same amount as
													// SHARE_SEND_ERROR.
													updateMobileNotification("BIGXU",snums);
													updateMobileNotification("SHARE_SEND_ERROR",snums);
												}
											}
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}).start();
					
					
					// Same flow as the share thread, applied to SecretDescription rows and the
					// SECRET_SEND_ERROR count.
					new Thread(new Runnable(){
						@Override
						public void run(){
							SecretPage mSecretPage = new SecretPage();
							String jsonStr = mSecretPage.getSendErrorList();
							if(Functions.isJson(jsonStr)){
								try {
									JSONTokener jsonParser = new JSONTokener(jsonStr);
									JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
									if(jsonObj.getInt("result") == 1 ){
										String inforArr_Share = jsonObj.optString("data", "");
										if(inforArr_Share.length() > 5){
											Gson gson = new Gson();
											List<SecretDescription> getFriendList = gson.fromJson(inforArr_Share,
													new TypeToken<List<SecretDescription>>(){}.getType());
											if(!getFriendList.isEmpty()){
												int snums =0;
												DBSecretDescription mDBSecretDescription = new DBSecretDescription(Setting.getDB(BigXuService.this));
												for(SecretDescription mShare : getFriendList){
													mShare.status = -100;
													SecretDescription theShare = mDBSecretDescription.getInfoArrByPrimid(mShare.primid);
													if(theShare.status != -100){
														snums ++;
													}
													mDBSecretDescription.deleteByPrimid(theShare.primid);
													mDBSecretDescription.newShare(mShare);
												}
												
												if(snums > 0){
													updateMobileNotification("BIGXU",snums);
													updateMobileNotification("SECRET_SEND_ERROR",snums);
												}
											}
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}).start();
					
					
				} // end run
			}, 0, 60 * 60 * 1000);
			
			return super.onStartCommand(intent, Service.START_STICKY, startId);
		}
	}

	/***
	 * 取得日志目录下所有崩溃日志文件
	 */
	public String[] getCrashFiles() {
		// Returns bare file names, not paths. File.list returns null when the directory is missing
		// or cannot be read.
		File filesDir = new File(Functions.getLogDir());

		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith(".hcf");
			}
		};
		return filesDir.list(filter);
	}

	private void sendCrashReportsToServer() {
		String[] crFiles = getCrashFiles();
		if (crFiles != null && crFiles.length > 0) {
			// The TreeSet orders the names and drops duplicates, so files are posted in name
			// order.
			TreeSet<String> sortedFiles = new TreeSet<String>();
			sortedFiles.addAll(Arrays.asList(crFiles));
			for (String fileName : sortedFiles) {
				File cr = new File(Functions.getLogDir(), fileName);
				// Missing or empty files are deleted without being uploaded.
				if (cr.exists() && cr.length() > 0) { // 判断文件是否存在,是否0K
					postReport(cr);
				} else {
					cr.delete();
				}
			}
		}
	}
	
	private synchronized void updateMobileNotification(String name,int nums){
		// A zero count writes nothing, so an existing count is left as it is. Synchronized: the
		// share and secret checks run on two threads and could both insert a first BIGXU row.
		if(nums != 0){
			DBMobileNofitication mDBMobileNofitication = new DBMobileNofitication(Setting.getDB(BigXuService.this));
			MobileNotification mMobileNotification = new MobileNotification();
			mMobileNotification.userPrimid = loginHid;
			mMobileNotification.name = name;
			mMobileNotification.nums = nums;
			mDBMobileNofitication.updateInfo(mMobileNotification);
		}
	}

	/**
	 * Follows the same zero rule as updateMobileNotification but writes through setInfo instead of
	 * updateInfo.
	 */
	private synchronized void setMobileNotification(String name,int nums){
		if(nums != 0){
			DBMobileNofitication mDBMobileNofitication = new DBMobileNofitication(Setting.getDB(BigXuService.this));
			MobileNotification mMobileNotification = new MobileNotification();
			mMobileNotification.userPrimid = loginHid;
			mMobileNotification.name = name;
			mMobileNotification.nums = nums;
			mDBMobileNofitication.setInfo(mMobileNotification);
		}
	}

	/**
	 * Uploads the whole file content. The file is deleted only when the reply has result 1, so a
	 * failed or non-JSON reply leaves it for the next hourly run.
	 */
	private void postReport(File file) {
		if (file.exists()) {
			IndexPage mIndexPage = new IndexPage();
			String jsonStr = mIndexPage.uploadCrashContent(FileUtils.readContent(file));
			if(Functions.isJson(jsonStr)){
				try {
					JSONTokener jsonParser = new JSONTokener(jsonStr);
					JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
					if(jsonObj.optInt("result", 0) == 1 ){
						file.delete();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new binder whose getService hands callers this service instance.
		return new BigXuServiceBinder();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	public class BigXuServiceBinder extends Binder {
		public BigXuService getService() {
			return BigXuService.this;
		}
	}

}

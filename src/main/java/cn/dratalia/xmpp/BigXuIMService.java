/*
 * Keeps an XMPP (Smack) chat session running for the stored account, sends and receives chat
 * messages, stores them through the DB helpers and posts system notifications. onStartCommand
 * loads the account's IM credentials, then starts two timers. A task every 6 seconds connects,
 * logs in and attaches the packet and delivery-receipt listeners. A task every minute resends
 * queued messages that have no receipt yet. Audio and photo messages are uploaded first through
 * ChatPage, and the server's returned record is then sent as an ordinary message through
 * sendMessage. Incoming packets are routed by app, messagetype and contenttype, and bound clients
 * hear about results through the setter-registered callbacks.
 */
package cn.dratalia.xmpp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import cn.dratalia.base.ChatPage;
import cn.dratalia.base.SecretPage;
import cn.dratalia.base.SharePage;
import cn.dratalia.bigxu.HomeActivity;
import cn.dratalia.bigxu.R;
import cn.dratalia.data.BXAudio;
import cn.dratalia.data.BXIMMessage;
import cn.dratalia.data.BXPhoto;
import cn.dratalia.data.ChatId;
import cn.dratalia.data.DBFriend;
import cn.dratalia.data.DBFriendRequest;
import cn.dratalia.data.DBIMMessage;
import cn.dratalia.data.DBIMUser;
import cn.dratalia.data.DBMobileNofitication;
import cn.dratalia.data.DBSecretDialog;
import cn.dratalia.data.DBSecretPhoto;
import cn.dratalia.data.DBSharePhoto;
import cn.dratalia.data.DBUserAccount;
import cn.dratalia.data.Friend;
import cn.dratalia.data.FriendRequest;
import cn.dratalia.data.IMMessage;
import cn.dratalia.data.IMUser;
import cn.dratalia.data.MobileNotification;
import cn.dratalia.data.SecretDialog;
import cn.dratalia.data.SecretPhoto;
import cn.dratalia.data.SharePhoto;
import cn.dratalia.data.TiaoXi;
import cn.dratalia.data.UserAccount;
import cn.dratalia.lib.CrashHandler;
import cn.dratalia.lib.Functions;
import cn.dratalia.lib.IMFunctions;
import cn.dratalia.setting.Setting;
import cn.dratalia.sync.SyncSecret;
import cn.dratalia.sync.SyncUser;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.packet.DelayInformation;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BigXuIMService extends Service{
	/**
	 * Static and initially true. connectionStatusChange reports only changes of this value, so an
	 * early "connected" report is swallowed until a disconnect has been reported first.
	 */
	private static boolean isConnected = true;
	/**
	 * Each map holds the keys "imuserid" and "app" and marks one sender/app pair whose system
	 * notifications are suppressed. setUnNotification and removeUnNotification change the list,
	 * and isNotification reads it.
	 */
	private List<Map<String, Object>> unNotifications = new ArrayList<Map<String, Object>>();
	// callback
	private static NetworkStatusCallBack networkStatusCallBack = null;
	/**
	 * Static, so registering from any instance replaces the single listener used by sendPhoto. The
	 * listener receives -1 with a null message on early failure.
	 */
	private static SendPhotoCallBack sendPhotoCallBack = null;
	private static SendAudioCallBack sendAudioCallBack = null;
	/**
	 * Unlike the other callbacks this one is an instance field. It is invoked from the timer's
	 * listener thread and from the download threads, not from the main thread.
	 */
	NewMessageCallBack newMessageCallBack = null;
	// 网络状态监听
	public interface NetworkStatusCallBack {
		/**
		 * In the shown calls result is 1 for connected or -1 for disconnected, and description is
		 * always an empty string.
		 */
		abstract void onNetworkStatusCallBack(int result, String description);
	}
	public void setOnNetworkStatusCallBack(NetworkStatusCallBack connectionStatusCallBack) {
		networkStatusCallBack = connectionStatusCallBack;
	}
	public void onNetworkStatusCallBack(int result, String description) { }
	// 获得新消息
	public interface NewMessageCallBack {
		/**
		 * Every shown call passes result 1 together with the IMMessage that was stored or handled.
		 */
		abstract void onNewMessageCallBack(int result, IMMessage imMessage);
	}
	public void setOnNewMessage(NewMessageCallBack newMessageCallBack) {
		this.newMessageCallBack = newMessageCallBack;
	}
	public void onNewMessageCallBack(int result, IMMessage imMessage) { }
	// 发送图片
	public interface SendPhotoCallBack {
		/**
		 * result is 1 on success and -1 otherwise. imMessage is null on the early-exit failures
		 * and a blank IMMessage when the upload itself failed.
		 */
		abstract void onSendPhotoCallBack(int result, IMMessage imMessage);
	}
	public void setOnSendPhotoCallBack(SendPhotoCallBack mSendPhotoCallBack) {
		sendPhotoCallBack = mSendPhotoCallBack;
	}
	public void onSendPhotoCallBack(int result, IMMessage imMessage) { }
	// 发送语音
	public interface SendAudioCallBack {
		/**
		 * Same contract as the photo callback: 1 on success, -1 on failure, and a null message on
		 * the early exits.
		 */
		abstract void onSendAudioCallBack(int result, IMMessage imMessage);
	}
	public void setOnSendAudioCallBack(SendAudioCallBack mSendAudioCallBack) {
		sendAudioCallBack = mSendAudioCallBack;
	}
	public void onSendAudioCallBack(int result, IMMessage imMessage) { }
	//
	static AfterSyncByIMUserIdCallBack afterSyncByIMUserIdCallBack = null;
	public interface AfterSyncByIMUserIdCallBack {
		/**
		 * result and the user are passed through unchanged from SyncUser's own callback.
		 */
		abstract void setOnAfterSyncByIMUserIdCallBack(int result, IMUser imUser);
	}
	public void setOnAfterSyncByIMUserIdCallBack(AfterSyncByIMUserIdCallBack mAfterSyncByIMUserIdCallBack) {
		afterSyncByIMUserIdCallBack = mAfterSyncByIMUserIdCallBack;
	}
	public void onAfterSyncByIMUserIdCallBack(int result, IMUser imUser) { }
	//
	static AfterSyncDialogInfoCallBack afterSyncDialogInfoCallBack = null;
	public interface AfterSyncDialogInfoCallBack {
		abstract void setOnAfterSyncDialogInfoCallBack(int result, SecretDialog secretDialog);
	}
	public void setOnAfterSyncDialogInfoCallBack(AfterSyncDialogInfoCallBack mAfterSyncDialogInfoCallBack) {
		afterSyncDialogInfoCallBack = mAfterSyncDialogInfoCallBack;
	}
	public void onAfterSyncDialogInfoCallBack(int result, SecretDialog secretDialog) { }
	/**
	 * Adds the pair only if it is not already present. The scan compares ids case-sensitively and
	 * compares app as text, so app 1 matches the stored Integer 1 through toString.
	 */
	public void setUnNotification(String imUserId, int app) {
		boolean ifPush = true;
		for(Map<String, Object> map : unNotifications) {
			if(map.get("imuserid").toString().equals(imUserId) && map.get("app").toString().equals(String.valueOf(app))) {
				ifPush = false;
				break;
			}
		}
		if(ifPush) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("imuserid", imUserId);
			map.put("app", app);
			unNotifications.add(map);
		}
	}
	/**
	 * Removes only the first matching pair. The break right after remove is required, because
	 * continuing a for-each after removing from an ArrayList throws
	 * ConcurrentModificationException.
	 */
	public void removeUnNotification(String imUserId, int app) {
		for(Map<String, Object> map : unNotifications) {
			if(map.get("imuserid").toString().equals(imUserId) && map.get("app").toString().equals(String.valueOf(app))) {
				unNotifications.remove(map);
				break;
			}
		}
	}
	/**
	 * Returns false when the pair is suppressed. Unlike setUnNotification, the ids are compared in
	 * lower case here. For example, after setUnNotification("Bob", 1), isNotification("bob", 1)
	 * returns false while isNotification("bob", 2) returns true.
	 */
	public boolean isNotification(String imUserId, int app) {
		boolean result = true;
		imUserId = imUserId.toLowerCase();
		for(Map<String, Object> map : unNotifications) {
			if(map.get("imuserid").toString().toLowerCase().equals(imUserId) && map.get("app").toString().equals(String.valueOf(app))) {
				result = false;
				break;
			}
		}
		return result;
	}
	/**
	 * Replaces the list with a new empty one instead of clearing it, which drops every
	 * suppression.
	 */
	public void removeAllUnNotification() {
		unNotifications = new ArrayList<Map<String, Object>>();
	}
	/**
	 * Account primary id taken from Setting.getHid() in onStartCommand. A value of 0 or less means
	 * no account, and then no connection is attempted.
	 */
	int hid = 0;
	/**
	 * imUserid and imPasswd are the IM credentials loaded in onStartCommand. The timer task logs
	 * in with them, and sendMessage stamps imUserid as the owner of outgoing messages.
	 */
	String imUserid = "";
	String imPasswd = "";
	Gson gson = new Gson();
	/**
	 * Null until the first timer run creates it, and set back to null by closeIM once a connected
	 * session is torn down.
	 */
	XMPP xmpp = null;
	/**
	 * timer and timerTask drive the 6-second connect/login loop, and closeIM cancels both.
	 */
	private Timer timer = null;
	private TimerTask timerTask = null;
	/**
	 * Runs the one-minute resend pass over unReceiptIMMessages.
	 */
	private Timer resendTimer = null;
	PacketListener packetListener = null; // 消息监听
	DeliveryReceiptManager deliveryReceiptManager = null; // 回收管理器
	ReceiptReceivedListener receiptReceivedListener = null; // 回收监听器
	/**
	 * Outgoing messages still waiting for a delivery receipt. Every access from sendMessage, the
	 * receipt listener and the resend task is made inside synchronized on this service.
	 * onStartCommand replaces the list with the database's resend list.
	 */
	List<IMMessage> unReceiptIMMessages = new ArrayList<IMMessage>(); // 未收到回执的IMMessage 消息
	/**
	 * Parses the content as BXAudio and uploads the local file. On a valid server reply it
	 * replaces the pending row with a real message through sendMessage. Every failure marks row id
	 * as send = -1 and reports -1 to sendAudioCallBack.
	 */
	public void sendAudio(final String id, final BXIMMessage bxIMMessage, final String toIMUserId) {
		final BXAudio bxAudio = gson.fromJson(bxIMMessage.content, BXAudio.class);
		// An empty id or path fails immediately without touching the database, because there is no
		// row or file to act on.
		if(id.equals("") || bxAudio.localpath.equals("")) {
			if(sendAudioCallBack != null) {
				sendAudioCallBack.onSendAudioCallBack(-1, null);
			}
			return;
		}
		File file = new File(bxAudio.localpath);
		// The file is gone, so the pending row is marked failed instead of being left as pending.
		if(!file.exists()) {
			DBIMMessage dbIMMessage = new DBIMMessage(Setting.getDB(this));
			dbIMMessage.updateSendById(id, -1);
			if(sendAudioCallBack != null) {
				sendAudioCallBack.onSendAudioCallBack(-1, null);
			}
			return;
		}
		final File upFile = file; 
		ChatPage chatPage = new ChatPage();
		chatPage.audioUpload(upFile, bxAudio.touserprimid, toIMUserId, bxAudio.playtime);
		chatPage.SetOnAudioUploadSuccessCallBack(new ChatPage.AudioUploadCallBack() {
			// Starts as the upload result and is overwritten by the server's JSON "result". Only a
			// final value of 1 counts as success.
			private int result = -1;
			@Override
			public void onAudioUploadSuccess(int result, String response) {
				IMMessage imMessage = new IMMessage();
				this.result = result;
				if(this.result == 1) {
					JSONTokener JsonParser;
					JSONObject JSONObj;
					String dataString;
					if(Functions.isJson(response)) {
						try {
							JsonParser = new JSONTokener(response);
							JSONObj = (JSONObject)JsonParser.nextValue();
							// Parsing reaches the "data" record only when the server itself
							// reports 1.
							this.result = JSONObj.getInt("result");
							if(this.result == 1) {
								dataString = JSONObj.optString("data");
								if(Functions.isJson(dataString)) {
									BXAudio tmpBXAudio = gson.fromJson(dataString, BXAudio.class);
									// A primid of at least 1 shows the server created the audio.
									// The local path is copied over so the sender's stored message
									// can still play the file.
									if(tmpBXAudio.primid > 0) {
										tmpBXAudio.localpath = bxAudio.localpath;
										DBIMMessage dbIMMessage = new DBIMMessage(Setting.getDB(BigXuIMService.this));
										// The pending row is deleted first because sendMessage,
										// for a first-send id, inserts a new row under the same
										// id.
										dbIMMessage.deleteById(id);
										imMessage = sendMessage(id, IMFunctions.getAudio(gson.toJson(tmpBXAudio), bxIMMessage.app, bxIMMessage.dialog), toIMUserId);
									}
									else {
										this.result = -1;
									}
								}
								else {
									this.result = -1;
								}
							}
						}
						catch(Exception e) {
							this.result = -1;
							e.printStackTrace();
						}
					}
					else {
						this.result = -1;
					}
				}
				// Every non-1 outcome, whether an upload error, a non-JSON reply, a server error
				// or an exception, collapses to -1 and marks the row failed.
				if(this.result != 1) {
					this.result = -1;
					DBIMMessage dbIMMessage = new DBIMMessage(Setting.getDB(BigXuIMService.this));
					dbIMMessage.updateSendById(id, -1);
				}
				if(sendAudioCallBack != null) {
					sendAudioCallBack.onSendAudioCallBack(this.result, imMessage);
				}
			}
		});
	}
	/**
	 * Same flow as sendAudio for a BXPhoto. On success the uploaded file is additionally moved
	 * into the cache directory.
	 */
	public void sendPhoto(final String id, final BXIMMessage bxIMMessage, final String toIMUserid) {
		final BXPhoto bxPhoto = gson.fromJson(bxIMMessage.content, BXPhoto.class);
		if(id.equals("") || bxPhoto.localpath.equals("")) {
			if(sendPhotoCallBack != null) {
				sendPhotoCallBack.onSendPhotoCallBack(-1, null);
			}
			return;
		}
		File file = new File(bxPhoto.localpath);
		if(!file.exists()) {
			DBIMMessage dbIMMessage = new DBIMMessage(Setting.getDB(this));
			dbIMMessage.updateSendById(id, -1);
			if(sendPhotoCallBack != null) {
				sendPhotoCallBack.onSendPhotoCallBack(-1, null);
			}
			return;
		}
		final File upFile = file;
		ChatPage chatPage = new ChatPage();
		chatPage.photoUpload(upFile, bxPhoto.touserprimid, toIMUserid);
		chatPage.SetOnPhotoUploadSuccessCallBack(new ChatPage.PhotoUploadCallBack() {
			private int result = -1;
			@Override
			public void onPhotoUploadSuccess(int result, String response) {
				IMMessage imMessage = new IMMessage();
				JSONTokener JsonParser;
				JSONObject JSONObj;
				String dataString;
				this.result = result;
				if(this.result == 1) {
					if(Functions.isJson(response)) {
						try {
							JsonParser = new JSONTokener(response);
							JSONObj = (JSONObject)JsonParser.nextValue();
							this.result = JSONObj.getInt("result");
							dataString = JSONObj.optString("data");
							if(Functions.isJson(dataString)) {
								BXPhoto tmpBXPhoto = gson.fromJson(dataString, BXPhoto.class);
								if(tmpBXPhoto.primid > 0) {
									// The new name is the cache directory followed by the current
									// millisecond count, for example cacheDir + "1234567890123".
									// The stored message points at this moved file.
									String localFilePath = Functions.getCacheDir() + String.valueOf(System.currentTimeMillis());
									upFile.renameTo(new File(localFilePath));
									tmpBXPhoto.localpath = localFilePath;
									DBIMMessage dbIMMessage = new DBIMMessage(Setting.getDB(BigXuIMService.this));
									dbIMMessage.deleteById(id);
									imMessage = sendMessage(id, IMFunctions.getPhoto(gson.toJson(tmpBXPhoto), bxIMMessage.app, bxIMMessage.dialog), toIMUserid);
								}
								else {
									this.result = -1;
								}
							}
							else {
								this.result = -1;
							}
						}
						catch (JSONException e) {
							this.result = -1;
							e.printStackTrace();
						}
					}
					else {
						this.result = -1;
					}
				}
				if(this.result != 1) {
					this.result = -1;
					DBIMMessage dbIMMessage = new DBIMMessage(Setting.getDB(BigXuIMService.this));
					dbIMMessage.updateSendById(id, -1);
				}
				if(sendPhotoCallBack != null) {
					sendPhotoCallBack.onSendPhotoCallBack(this.result, imMessage);
				}
			}
		});
	}
	/**
	 * Starts one asynchronous upload for each pending secret photo in the database. The uploads do
	 * not wait for each other.
	 */
	public void uploadSecretPhotos() {
		DBSecretPhoto dbSecretPhoto = new DBSecretPhoto(Setting.getDB(this));
		List<SecretPhoto> photos = dbSecretPhoto.getUploadList();
		for(SecretPhoto secretPhoto : photos) {
			uploadSecretPhoto(secretPhoto);
		}
	}
	/**
	 * On success the local file is deleted, the pending row is removed and the server's record is
	 * stored. On any failure nothing changes, so the photo stays in getUploadList and is retried
	 * on the next onStartCommand.
	 */
	public void uploadSecretPhoto(SecretPhoto secretPhoto) {
		final SecretPhoto secretPhotoItem = secretPhoto;
		final String path = secretPhoto.path.replaceFirst("file://", "");
		SecretPage secretPage = new SecretPage();
		secretPage.uploadPhoto(path, secretPhotoItem.secretprimid);
		secretPage.SetOnUploadPhotoCallBack(new SecretPage.OnUploadPhotoCallBack() {
			@Override
			public void onUploadPhoto(int result, String response) {
				if(result == 1) {
					if(Functions.isJson(response)) {
						try {
							JSONTokener JsonParser = new JSONTokener(response);
							JSONObject JSONObj = (JSONObject)JsonParser.nextValue();
							result = JSONObj.getInt("result");
							if(result == 1) {
								String dataString = JSONObj.optString("data");
								if(Functions.isJson(dataString)) {
									SecretPhoto mSecretPhoto = gson.fromJson(dataString, SecretPhoto.class);
									if(mSecretPhoto.primid > 0) {
										File file = new File(path);
										if(file.exists()) {
											file.delete();
										}
										DBSecretPhoto dbSecretPhoto = new DBSecretPhoto(Setting.getDB(BigXuIMService.this));
										// The pending row is matched by the unmodified path, which
										// is the same value that getUploadList returned.
										dbSecretPhoto.deleteUploadPhoto(secretPhotoItem.path, secretPhotoItem.secretprimid);
										// Any row that already holds the server primid is removed
										// before the insert, so the server record takes its place.
										dbSecretPhoto.deletePrimd(mSecretPhoto.primid);
										dbSecretPhoto.newPhoto(mSecretPhoto);
									}
								}
							}
						} 
						catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}
	/**
	 * Same pattern as uploadSecretPhotos, for photos queued in the share upload list.
	 */
	public void uploadSharePhotos() {
		DBSharePhoto dbSharePhoto = new DBSharePhoto(Setting.getDB(this));
		List<SharePhoto> photos = dbSharePhoto.getUploadList();
		for(SharePhoto sharePhoto : photos) {
			uploadSharePhoto(sharePhoto);
		}
	}
	/**
	 * Mirrors uploadSecretPhoto, except the id is shareprimid and every exception is caught
	 * instead of only JSONException.
	 */
	public void uploadSharePhoto(SharePhoto sharePhoto) {
		final SharePhoto sharePhotoItem = sharePhoto;
		SharePage sharePage = new SharePage();
		final String path = sharePhoto.path.replaceFirst("file://", "");
		sharePage.uploadPhoto(path, sharePhotoItem.shareprimid);
		sharePage.SetOnUploadPhotoCallBack(new SharePage.OnUploadPhotoCallBack() {
			@Override
			public void onUploadPhoto(int result, String response) {
				if(result == 1) {
					if(Functions.isJson(response)) {
						try {
							JSONTokener JsonParser = new JSONTokener(response);
							JSONObject JSONObj = (JSONObject)JsonParser.nextValue();
							result = JSONObj.getInt("result");
							if(result == 1) {
								String dataString = JSONObj.optString("data");
								if(Functions.isJson(dataString)) {
									SharePhoto mSharePhoto = gson.fromJson(dataString, SharePhoto.class);
									if(mSharePhoto.primid > 0) {
										File file = new File(path);
										if(file.exists()) {
											file.delete();
										}
										DBSharePhoto dbSharePhoto = new DBSharePhoto(Setting.getDB(BigXuIMService.this));
										dbSharePhoto.deleteUploadPhoto(sharePhotoItem.path, sharePhotoItem.shareprimid);
										dbSharePhoto.deletePrimd(mSharePhoto.primid);
										dbSharePhoto.newPhoto(mSharePhoto);
									}
								}
							}
						} 
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}
	@Override 
	public void onCreate() {
		super.onCreate();
	}
	/**
	 * Sends only while connected, and only when the content and the recipient are non-empty. send
	 * is 1 only when xmpp.message returns true. The bookkeeping afterwards depends on whether the
	 * id parses as a resend. The method returns the stored message, or null for a resend that
	 * failed.
	 */
	public IMMessage sendMessage(String id, BXIMMessage bxIMMessage, String toIMUserid) {
		int send = -1;
		if(xmpp != null && xmpp.connection.isConnected()) {
			if(bxIMMessage.content.equals("") || toIMUserid.equals("")) {
				send = -1;
			}
			else if(xmpp.message(id, toIMUserid, gson.toJson(bxIMMessage)) == true) {
				send = 1;
			}
		}
		// 重新处理id
		IMMessage imMessage = null;
		ChatId chatId = IMFunctions.parseChatId(id);
		// First send: the message is stored and queued even when send is -1, for example while
		// offline, so the resend timer can retry it later.
		if(chatId.isresend == false) {
			imMessage = new IMMessage();
			imMessage.id = id;
			// For outgoing messages, fromimuserid holds the recipient. The receipt listener
			// compares it with the acknowledging peer, and the resend paths use it as the
			// destination.
			imMessage.imuserid = imUserid;
			imMessage.messageimuserid = "";
			imMessage.fromimuserid = toIMUserid;
			imMessage.messagefromimuserid = "";
			// createtime is the local time with offset 0, while contenttime applies
			// Setting.getTimeLack(). Resends later compute timelacktofirst from contenttime.
			imMessage.createtime = Functions.getDateTimeString(System.currentTimeMillis(), 0);
			imMessage.contenttime = Functions.getDateTimeString(System.currentTimeMillis(), Setting.getTimeLack());
			imMessage.status = -1;
			imMessage.read = 1;
			imMessage.type = -1;
			imMessage.send = send;
			// Counts this first attempt. The resend rules compare sendnums against their
			// thresholds, such as fewer than 2, 4 or 6 sends.
			imMessage.sendnums = 1;
			imMessage.lastsendtime = System.currentTimeMillis();
			imMessage.receipt = -1;
			imMessage.receipttime = "";
			synchronized(this) {
				unReceiptIMMessages.add(imMessage);
			}
			imMessage = IMFunctions.setIMMessageByBXIMMessage(imMessage, bxIMMessage);
			DBIMMessage dbIMMessage = new DBIMMessage(Setting.getDB(this));
			dbIMMessage.newIMMessage(imMessage);
		}
		else {
			// A resend changes state only when it went out. After a failed resend sendnums stays
			// the same, so the next pass retries under the same rule.
			if(send == 1) {
				imMessage = new IMMessage();
				// Queue entries carry the base id, so they are matched against chatId.id and not
				// against the resend-suffixed id that was sent.
				synchronized(this) {
				int unReceiptNums = unReceiptIMMessages.size();
				for(int i = 0; i < unReceiptNums; ++i) {
					if(unReceiptIMMessages.get(i).id.equals(chatId.id)) {
						unReceiptIMMessages.get(i).sendnums += 1;
						unReceiptIMMessages.get(i).lastsendtime = System.currentTimeMillis();
						unReceiptIMMessages.get(i).send = 1;
						imMessage = unReceiptIMMessages.get(i);
						break;
					}
				}
				}
				DBIMMessage dbIMMessage = new DBIMMessage(Setting.getDB(this));
				dbIMMessage.updateResendInfo(chatId.id, 1);
				// When the loop found no queued entry, imMessage is still the blank instance, so
				// the record is read from the database instead.
				if(imMessage.id.equals("")) {
					imMessage = dbIMMessage.getInfoArrById(chatId.id);
				}
			}
		}
		return imMessage;
	}
	@Override
	public void onDestroy() {
		// Tears down the session and the timers before the Service itself is destroyed.
		closeIM();
		super.onDestroy();
	}
	/**
	 * Always cancels the task and both timers. The connection cleanup runs only while connected:
	 * it sends presence 5 when logged in, detaches both listeners, disconnects and sets xmpp to
	 * null. Otherwise xmpp is left in place.
	 */
	public void closeIM() {
		if(timerTask != null) {
			timerTask.cancel();
			timerTask = null;
			
		}
		if(timer != null) {
			timer.purge();
			timer.cancel();
			timer = null;
		}
		if(resendTimer != null) {
			resendTimer.purge();
			resendTimer.cancel();
			resendTimer = null;
		}
		if(xmpp != null && xmpp.connection != null && xmpp.connection.isConnected()) {
			String userId = xmpp.connection.getUser();
			if(userId != null && !userId.equals("")) {
				xmpp.setPresence(5);
			}
			if(packetListener != null) {
				xmpp.connection.removePacketListener(packetListener);
				packetListener = null;
			}
			if(deliveryReceiptManager != null && receiptReceivedListener != null) {
				deliveryReceiptManager.removeReceiptReceivedListener(receiptReceivedListener);
				deliveryReceiptManager = null;
				receiptReceivedListener = null;
			}
			xmpp.connection.disconnect();
			xmpp.connection = null;
			xmpp.disconnect();
			xmpp = null;
		}
		
	}
	/**
	 * True only when the connection is up and has an authenticated user, meaning getUser() is
	 * non-null and non-empty.
	 */
	public boolean isAlive() {
		boolean result = false;
		if(xmpp != null && xmpp.connection != null && xmpp.connection.isConnected()) {
			String userId = xmpp.connection.getUser();
			if(userId != null && !userId.equals("")) {
				result = true;
			}
		}
		return result;
	}
	/**
	 * Reports only changes, and only while a listener is registered. With no listener, isConnected
	 * is not updated either. For example, if a disconnect happens while no listener exists and a
	 * listener is registered later, the next false is still reported.
	 */
	final void connectionStatusChange(boolean status) {
		if(networkStatusCallBack != null && isConnected != status) {
			isConnected = status;
			if(status == true) {
				networkStatusCallBack.onNetworkStatusCallBack(1, "");
			}
			else {
				networkStatusCallBack.onNetworkStatusCallBack(-1, "");
			}
		}
	}
	/**
	 * Collects hid, the connection flag, the timer task and the connection details into text and
	 * hands it to CrashHandler to be saved to file.
	 */
	public void debugInfo() {
		String debug = "";
		debug += "hid:" + hid + "\r\n";
		debug += "isConnected:" + isConnected + "\r\n";
		debug += "timerTask:" + timerTask + "\r\n";
		if(xmpp != null) {
			debug += "xmpp:" + xmpp + "\r\n";
		}
		if(xmpp != null && xmpp.connection != null) {
			debug += "xmpp.connection:" + xmpp.connection + " isconnected:" + xmpp.connection.isConnected() + "\r\n";
			debug += "userId:" + xmpp.connection.getUser() + "\r\n";
		}
		CrashHandler.saveCrashInfoToFile(null, debug);
	}
	@Override 
    public int onStartCommand(Intent intent, int flags, int startId) {
		// Without an account id, offline is reported and no timers are started.
		hid = Setting.getHid();
		if(hid <= 0) {
			connectionStatusChange(false);
			return super.onStartCommand(intent, Service.START_STICKY, startId);
		}
		DBUserAccount dbUserAccount = new DBUserAccount(Setting.getDB(this));
		UserAccount userAccount = dbUserAccount.getInfoArrByPrimid(hid);
		DBIMUser dbIMUser = new DBIMUser(Setting.getDB(this));
		IMUser imUser = dbIMUser.getInfoArr(hid, userAccount.type);
		imUserid = imUser.userid;
		imPasswd = imUser.passwd;
		// Missing credentials or server settings also end the start early, reporting offline.
		if(imUserid.equals("") || imPasswd.equals("") || Setting.imServer.equals("") || Setting.imServerPort <= 0) {
			connectionStatusChange(false);
			return super.onStartCommand(intent, Service.START_STICKY, startId);
		}
		// If already logged in as this user, the session is kept. For example "alice@host/res"
		// splits into ["alice", "host/res"], and "alice" is compared case-insensitively with
		// imUserid.
		if(xmpp != null && xmpp.connection.isConnected()) {
			String userId = xmpp.connection.getUser(); // 获得用户Id，判断是否已经登陆
			if(userId != null && !userId.equals("")) {
				String[] userIdArr = userId.split("@");
				if(userIdArr.length == 2 && userIdArr[0].toLowerCase().equals(imUserid.toLowerCase())) {
					connectionStatusChange(true);
					return super.onStartCommand(intent, Service.START_STICKY, startId);
				}
			}
		}
		// Otherwise any old session and timers are discarded before new ones are built.
		closeIM();
		// Runs every 6 seconds. Once login succeeds and the listeners are attached, later runs
		// find the user logged in and only report connected, so the listeners are attached once
		// per login.
		timerTask = new TimerTask() {
			private String userId = "";
			@Override
			public void run() {
				if(imUserid.equals("") || imPasswd.equals("")) {
					closeIM();
					connectionStatusChange(false);
					return;
				}
				try{
					// A new XMPP is created when none exists or the old one is disconnected. If it
					// is still not connected, offline is reported and the next tick tries again.
					if(xmpp == null || !xmpp.connection.isConnected()) {
						xmpp = new XMPP(Setting.imServer, Setting.imServerPort);
					}
					if(!xmpp.connection.isConnected()) {
						connectionStatusChange(false);
						return ;
					}
					boolean isLogin = true;
					userId = xmpp.connection.getUser(); // 获得用户Id，判断是否已经登陆
					if(userId == null || userId.equals("")) {
						isLogin = false;
					}
					else {
						String[] userIdArr = userId.split("@");
						// Logged in as a different account: presence 5 is sent and the current
						// user is re-authenticated below.
						if(userIdArr.length != 2 || !userIdArr[0].toLowerCase().equals(imUserid.toLowerCase())) {
							xmpp.setPresence(5);
							isLogin = false;
						}
					}
					// The old listeners are detached before re-authenticating so that the new
					// registrations below do not stack on top of them.
					if(!isLogin) { // 断开消息监听，关闭回收
						if(packetListener != null) {
							xmpp.connection.removePacketListener(packetListener);
						}
						if(deliveryReceiptManager != null && receiptReceivedListener != null) {
							deliveryReceiptManager.removeReceiptReceivedListener(receiptReceivedListener);
						}
						// A failed login reports offline and is retried on the next tick.
						if(!xmpp.auth(imUserid, imPasswd)) {
							connectionStatusChange(false);
							return ;
						}
					}
					else {
						connectionStatusChange(true);
						return ;
					}
					connectionStatusChange(true);
					// 发送消息回收监听器
					receiptReceivedListener = new ReceiptReceivedListener() {
						private int unReceiptNums = 0;
						private long interval = 0;
						@Override
						public void onReceiptReceived(String from, String to, String id) {
							connectionStatusChange(true);
							ChatId chatId = IMFunctions.parseChatId(id);
							synchronized(BigXuIMService.this) {
							for(IMMessage imMessage : unReceiptIMMessages) {
								// Ids are compared case-insensitively. The break is required
								// because removing during a for-each would otherwise throw.
								if(imMessage.id.toLowerCase().equals(chatId.id.toLowerCase())) {
									unReceiptIMMessages.remove(imMessage);
									break;
								}
							}
							DBIMMessage dbIMMessage = new DBIMMessage(Setting.getDB(BigXuIMService.this));
							dbIMMessage.updateReceipt(chatId.id, 1);
							unReceiptNums = unReceiptIMMessages.size();
							if(unReceiptNums <= 0) {
								return ;
							}
							String fromArr[] = from.split("@");
							for(int i = 0; i < unReceiptNums; ++i) {
								interval = System.currentTimeMillis() - unReceiptIMMessages.get(i).lastsendtime;
								 // A message to the peer who just acknowledged is resent when it
								 // has fewer than 10 sends and more than 10 s have passed.
								 // Messages to other peers need fewer than 8 sends and more than 5
								 // minutes. For example, a message to bob with sendnums 3 last
								 // sent 15 s ago, acknowledged by bob, is resent as attempt 4.
								 if((unReceiptIMMessages.get(i).sendnums < 10 && fromArr[0].toLowerCase().equals(unReceiptIMMessages.get(i).fromimuserid.toString().toLowerCase()) && interval > 10000)
									|| (unReceiptIMMessages.get(i).sendnums < 8 && !fromArr[0].toLowerCase().equals(unReceiptIMMessages.get(i).fromimuserid.toString().toLowerCase()) && interval > 300000)) {
									BXIMMessage bxIMMessage = IMFunctions.getBXIMMessageByIMMessage(unReceiptIMMessages.get(i), new BXIMMessage());
									// Milliseconds since the original contenttime. The receiving
									// packet listener subtracts this value to back-date a resent
									// message.
									bxIMMessage.timelacktofirst = System.currentTimeMillis() - Functions.getTimeByString(unReceiptIMMessages.get(i).contenttime);
									// The nested call runs under the same monitor, and Java locks
									// are reentrant, so sendMessage's synchronized block does not
									// deadlock. On a resend it never adds to the list, so the
									// loop's size bound stays valid.
									sendMessage(
										IMFunctions.getResendChatId(unReceiptIMMessages.get(i).id, (unReceiptIMMessages.get(i).sendnums + 1)), 
										bxIMMessage, 
										unReceiptIMMessages.get(i).fromimuserid
									);
								}
							}
							}
						}
					};
					deliveryReceiptManager = DeliveryReceiptManager.getInstanceFor(xmpp.connection);
					// Automatic receipts make this client acknowledge incoming messages, which the
					// peer's receipt listener depends on.
					deliveryReceiptManager.enableAutoReceipts();
					deliveryReceiptManager.addReceiptReceivedListener(receiptReceivedListener);
					// 消息监听
					packetListener = new PacketListener() {
						private IMMessage imMessage = new IMMessage();
						private BXIMMessage bxIMMessage = new BXIMMessage();
						private String body = "";
						private String packetId = "";
						private String from = "";
						private String to = "";
						// Only the most recent base id is remembered, so an immediately repeated
						// packet for the same message is dropped, while an older repeat is caught
						// by the database check below.
						private String latestChatId = "";
						IMUser imUser = new IMUser();
						@Override
						public void processPacket(Packet packet) {
							connectionStatusChange(true);
							Message message = (Message)packet;
							// A packet missing its body, id, sender or recipient is ignored, and
							// so is one where any of these is empty.
							if((body = message.getBody()) == null) {
								return ;
							}
							if((packetId = message.getPacketID()) == null) {
								return ;
							}
							if((from = message.getFrom()) == null) {
								return ;
							}
							if((to = message.getTo()) == null) {
								return ;
							}
							if(body.equals("") || packetId.equals("") || from.equals("") || to.equals("")) {
								return ;
							}
							ChatId chatId = IMFunctions.parseChatId(packetId);
							if(latestChatId.equals(chatId.id)) {
								return ;
							}
							latestChatId = chatId.id;
							imMessage = new IMMessage();
							bxIMMessage = new BXIMMessage();
							imUser = new IMUser();
							DBIMMessage dbIMMessage = new DBIMMessage(Setting.getDB(BigXuIMService.this));
							// 判断重复
							boolean isExist = false;
							// Only resends are checked against the database. A first copy is
							// always processed.
							if(chatId.isresend == true) {
								isExist = dbIMMessage.isExistById(chatId.id);
							}
							if(isExist == true) {
								return ;
							}
							imMessage.id = chatId.id;
							String[] toArr = to.split("@");
							// imuserid is the local part of the recipient, while messageimuserid
							// keeps the full address.
							imMessage.imuserid = toArr[0];
							imMessage.messageimuserid = to;
							String[] fromArr = from.split("@");
							imMessage.fromimuserid = fromArr[0];
							imMessage.messagefromimuserid = imMessage.fromimuserid;
							imMessage.createtime = Functions.getDateTimeString(System.currentTimeMillis(), 0);
							// The delay stamp is read from the legacy jabber:x:delay extension, or
							// else from urn:xmpp:delay. Delayed messages keep the stamp with
							// offset 0, and live ones use the current time adjusted by the time
							// lack.
							DelayInformation delayInformation = (DelayInformation)message.getExtension("x", "jabber:x:delay");
							if(delayInformation == null) { // XEP-0203
								delayInformation = (DelayInformation)message.getExtension("delay", "urn:xmpp:delay");
							}
							if(delayInformation != null) {
								imMessage.contenttime = Functions.getDateTimeString(delayInformation.getStamp().getTime(), 0);
							}
							else {
								imMessage.contenttime = Functions.getDateTimeString(System.currentTimeMillis(), Setting.getTimeLack());
							}
							imMessage.content = body;
							// These defaults describe a plain app-1 text message whose content is
							// the raw body. They remain when the body is not JSON.
							imMessage.messagetype = 1;
							imMessage.contenttype = 1;
							imMessage.status = 1;
							imMessage.type = 1;
							imMessage.invisible = 1;
							imMessage.app = 1;
							// 同步用户
							final IMMessage finalIMMessage = imMessage;
							DBIMUser dbIMUser = new DBIMUser(Setting.getDB(BigXuIMService.this));
							imUser = dbIMUser.getInfoArrByUserId(finalIMMessage.fromimuserid);
							// An unknown sender is fetched asynchronously. This message is handled
							// right away with the local lookup result, and the fetched user
							// reaches imUser only later.
							if(imUser.primid <= 0) {
								SyncUser syncUser = new SyncUser();
								syncUser.setOnSyncUserByIMUserIdCallBack(
									new SyncUser.SyncUserByIMUserIdCallBack() {
										@Override
										public void onSyncUserByIMUserIdCallBack(int result, final IMUser theIMUser) {
											imUser = theIMUser;
											if(afterSyncByIMUserIdCallBack != null) {
												afterSyncByIMUserIdCallBack.setOnAfterSyncByIMUserIdCallBack(result, theIMUser);
											}
										}
									}
								);
								syncUser.syncUserByIMUserId(BigXuIMService.this, finalIMMessage.fromimuserid);
							}
							if(Functions.isJson(body)) {
								bxIMMessage = gson.fromJson(body, BXIMMessage.class);
								if(!bxIMMessage.content.equals("")) {
									imMessage = IMFunctions.setIMMessageByBXIMMessage(imMessage, bxIMMessage);
									// For resends, contenttime is moved back by timelacktofirst.
									// For example, 30000 ms moves the time 30 seconds earlier, to
									// roughly when the message was first sent.
									if(bxIMMessage.timelacktofirst > 0 && chatId.isresend == true) {
										imMessage.contenttime = Functions.getDateTimeString(
											Functions.getTimeByString(imMessage.contenttime), 
											-bxIMMessage.timelacktofirst);
									}
								}
							}
							else {
								// A non-JSON body is turned into a BXIMMessage from the defaults
								// above, so it is routed as app 1.
								bxIMMessage = IMFunctions.getBXIMMessageByIMMessage(imMessage, bxIMMessage);
							}
							// App 1: types 3 and 4 are downloaded before storing, type 5 is a
							// friend-system message keyed by contenttype, and anything else is
							// stored as a normal message.
							if(bxIMMessage.app == 1) { //明聊
								if(bxIMMessage.messagetype == 3) { // 语音
									BXAudio bxAudio = gson.fromJson(bxIMMessage.content, BXAudio.class);
									// The download thread does the storing, counting, notifying
									// and callback itself, so none of that happens here.
									downloadAudio(imMessage, bxAudio, imUser);
								}
								else if(bxIMMessage.messagetype == 4) { // 图片
									BXPhoto bxPhoto = gson.fromJson(bxIMMessage.content, BXPhoto.class);
									downloaPhoto(imMessage, bxPhoto, imUser);
								}
								else if(bxIMMessage.messagetype == 5) {
									if(bxIMMessage.contenttype == 1) { // 好友请求
										imMessage.invisible = 1;
										imMessage.content = "请求加你为好友";
										FriendRequest friendRequest = gson.fromJson(bxIMMessage.content, FriendRequest.class);
										if(!friendRequest.content.equals("")) {
											imMessage.content += "[" + friendRequest.content + "]";
										}
										// An existing request is replaced. The FRIEND_REQUEST
										// counter is then set to the stored request count instead
										// of being updated by 1.
										if(friendRequest.primid > 0) { // 删除存在的请求，重新插入
											DBFriendRequest dbFriendRequest = new DBFriendRequest(Setting.getDB(BigXuIMService.this));
											dbFriendRequest.deleteByRequested(friendRequest.userprimid, friendRequest.requested);
											dbFriendRequest.newFriendRequest(friendRequest);
											int requestNums = dbFriendRequest.getNumsByRequest(hid, 1, 1);
											setMobileNotification("FRIEND_REQUEST", requestNums);
										}
										DBIMMessage dbIMMessage2 = new DBIMMessage(Setting.getDB(BigXuIMService.this));
										dbIMMessage2.newIMMessage(imMessage);
										updateMobileNotification("FRIEND", 1);
										notification(imMessage, bxIMMessage, imUser);
										if(newMessageCallBack != null) {
											newMessageCallBack.onNewMessageCallBack(1, imMessage);
										}
									}
									else if(bxIMMessage.contenttype == 2) { // 通过好友请求，生成好友关系
										imMessage.invisible = 1;
										imMessage.content = "通过你的好友请求";
										Friend friend = gson.fromJson(bxIMMessage.content, Friend.class);
										if(friend.primid > 0) {
											DBFriend dbFriend = new DBFriend(Setting.getDB(BigXuIMService.this));
											// The friendship row is replaced, and pending requests
											// in both directions between the two users are
											// deleted.
											dbFriend.deleteByUserPrimidAndFans(friend.userprimid, friend.fans);
											dbFriend.newFriend(friend);
											DBFriendRequest dbFriendRequest = new DBFriendRequest(Setting.getDB(BigXuIMService.this));
											dbFriendRequest.deleteByRequested(friend.userprimid, friend.fans);
											dbFriendRequest.deleteByRequested(friend.fans, friend.userprimid);
										}
										DBIMMessage dbIMMessage2 = new DBIMMessage(Setting.getDB(BigXuIMService.this));
										dbIMMessage2.newIMMessage(imMessage);
										notification(imMessage, bxIMMessage, imUser);
										if(newMessageCallBack != null) {
											newMessageCallBack.onNewMessageCallBack(1, imMessage);
										}
									}
									else if(bxIMMessage.contenttype == 3) { // 拒绝好友请求
										imMessage.invisible = 1;
										imMessage.content = "拒绝你的好友请求";
										FriendRequest friendRequest = gson.fromJson(bxIMMessage.content, FriendRequest.class);
										if(friendRequest.primid > 0) {
											DBFriendRequest dbFriendRequest = new DBFriendRequest(Setting.getDB(BigXuIMService.this));
											dbFriendRequest.deleteByRequested(friendRequest.userprimid, friendRequest.requested);
											dbFriendRequest.newFriendRequest(friendRequest);
										}
										DBIMMessage dbIMMessage2 = new DBIMMessage(Setting.getDB(BigXuIMService.this));
										dbIMMessage2.newIMMessage(imMessage);
										notification(imMessage, bxIMMessage, imUser);
										if(newMessageCallBack != null) {
											newMessageCallBack.onNewMessageCallBack(1, imMessage);
										}
									}
									else if(bxIMMessage.contenttype == 4) { // 删除好友
										// The content holds the other user's primid as an integer.
										// Nothing is stored and no notification is posted, but the
										// callback still fires, even when parsing fails.
										try {
											DBFriend dbFriend = new DBFriend(Setting.getDB(BigXuIMService.this));
											dbFriend.updateIsFriend(Integer.parseInt(bxIMMessage.content), hid, -1, -1);
										}
										catch (NumberFormatException e) {
											e.printStackTrace();
										}
										if(newMessageCallBack != null) {
											newMessageCallBack.onNewMessageCallBack(1, imMessage);
										}
									}
								}
								else { // 普通明聊
									DBIMMessage dbIMMessage2 = new DBIMMessage(Setting.getDB(BigXuIMService.this));
									dbIMMessage2.newIMMessage(imMessage);
									updateMobileNotification("MESSAGE", 1);
									notification(imMessage, bxIMMessage, imUser);
									if(newMessageCallBack != null) {
										newMessageCallBack.onNewMessageCallBack(1, imMessage);
									}
								}
							}
							else if(bxIMMessage.app == 2) { //暗聊
								// If the dialog is known, its last active time is updated. It is
								// synced from the server when it is unknown locally, or for any
								// system message.
								if(bxIMMessage.dialog > 0) {
									DBSecretDialog dbSecretDialog = new DBSecretDialog(Setting.getDB(BigXuIMService.this));
									SecretDialog secretDialog = dbSecretDialog.getInfoArrByPrimid(bxIMMessage.dialog);
									secretDialog.lastactivetime = imMessage.contenttime;
									if(secretDialog.primid > 0) {
										dbSecretDialog.updateInfo(secretDialog);
									}
									if(secretDialog.primid <= 0 || bxIMMessage.messagetype == 5) {
										SyncSecret syncSecret = new SyncSecret();
										syncSecret.setOnSyncDialogInfoCallBack(
											new SyncSecret.SyncDialogInfoCallBack() {
												@Override
												public void onSyncDialogInfoCallBack(int result, SecretDialog secretDialog) {
													if(afterSyncDialogInfoCallBack != null) {
														afterSyncDialogInfoCallBack.setOnAfterSyncDialogInfoCallBack(result, secretDialog);
													}
												}
											}
										);
										syncSecret.SyncDialogInfo(bxIMMessage.dialog, BigXuIMService.this);
									}
								}
								// Non-JSON content is stored as a plain secret message. In the
								// JSON path, system contenttype 2 updates no counters and
								// contenttype 4 deletes the dialog without storing anything.
								if(Functions.isJson(bxIMMessage.content)) {
									if(bxIMMessage.messagetype == 3) { // 语音
										BXAudio bxAudio = gson.fromJson(bxIMMessage.content, BXAudio.class);
										downloadAudio(imMessage, bxAudio, imUser);
									}
									else if(bxIMMessage.messagetype == 4) { // 图片
										BXPhoto bxPhoto = gson.fromJson(bxIMMessage.content, BXPhoto.class);
										downloaPhoto(imMessage, bxPhoto, imUser);
									}
									else if(bxIMMessage.messagetype == 5) {
										if(bxIMMessage.contenttype == 1) {
											DBIMMessage dbIMMessage2 = new DBIMMessage(Setting.getDB(BigXuIMService.this));
											dbIMMessage2.newIMMessage(imMessage);
											updateMobileNotification("BIGXU", 1);
											updateMobileNotification("SECRET_MESSAGE", 1);
											notification(imMessage, bxIMMessage, imUser);
											if(newMessageCallBack != null) {
												newMessageCallBack.onNewMessageCallBack(1, imMessage);
											}
										}
										else if(bxIMMessage.contenttype == 2) {
											DBIMMessage dbIMMessage2 = new DBIMMessage(Setting.getDB(BigXuIMService.this));
											dbIMMessage2.newIMMessage(imMessage);
											notification(imMessage, bxIMMessage, imUser);
											if(newMessageCallBack != null) {
												newMessageCallBack.onNewMessageCallBack(1, imMessage);
											}
										}
										else if(bxIMMessage.contenttype == 3) {
											DBIMMessage dbIMMessage2 = new DBIMMessage(Setting.getDB(BigXuIMService.this));
											dbIMMessage2.newIMMessage(imMessage);
											updateMobileNotification("BIGXU", 1);
											updateMobileNotification("SECRET_MESSAGE", 1);
											notification(imMessage, bxIMMessage, imUser);
											if(newMessageCallBack != null) {
												newMessageCallBack.onNewMessageCallBack(1, imMessage);
											}
										}
										else if(bxIMMessage.contenttype == 4) {
											DBSecretDialog dbSecretDialog = new DBSecretDialog(Setting.getDB(BigXuIMService.this));
											dbSecretDialog.deleteByPrimid(bxIMMessage.dialog);
											if(newMessageCallBack != null) {
												newMessageCallBack.onNewMessageCallBack(1, imMessage);
											}
										}
									}
									else {
										DBIMMessage dbIMMessage2 = new DBIMMessage(Setting.getDB(BigXuIMService.this));
										dbIMMessage2.newIMMessage(imMessage);
										updateMobileNotification("BIGXU", 1);
										updateMobileNotification("SECRET_MESSAGE", 1);
										notification(imMessage, bxIMMessage, imUser);
										if(newMessageCallBack != null) {
											newMessageCallBack.onNewMessageCallBack(1, imMessage);
										}
									}
								}
								else {
									DBIMMessage dbIMMessage2 = new DBIMMessage(Setting.getDB(BigXuIMService.this));
									dbIMMessage2.newIMMessage(imMessage);
									updateMobileNotification("BIGXU", 1);
									updateMobileNotification("SECRET_MESSAGE", 1);
									notification(imMessage, bxIMMessage, imUser);
									if(newMessageCallBack != null) {
										newMessageCallBack.onNewMessageCallBack(1, imMessage);
									}
								}
							}
						}
					};
					// The packet listener is attached only after a successful login, and then only
					// for chat-type messages.
					xmpp.connection.addPacketListener(packetListener, new MessageTypeFilter(Message.Type.chat));
				}
				catch(Exception e) {
					// Any failure in the run reports offline and is logged to the crash file, and
					// the next tick tries again.
					connectionStatusChange(false);
					CrashHandler.saveCrashInfoToFile(e, "BigXuIMService Error");
					e.printStackTrace();
				}
			}
		};
		timer = new Timer();
		// The first run starts immediately, then repeats every 6000 ms.
		timer.schedule(timerTask, 0, 6000);
		// 重发机制，每一分钟检查一次
		DBIMMessage dbIMMessage = new DBIMMessage(Setting.getDB(this));
		// The resend queue is rebuilt from the database rows still pending for the current user.
		unReceiptIMMessages = dbIMMessage.getResendList(imUserid);
		resendTimer = new Timer();
		// First run after 6 s, then every minute. With fewer than 2 sends a message is resent on
		// every pass. With fewer than 4 it is resent once 5 minutes have passed since the last
		// send, and with fewer than 6 once 30 minutes have passed. For example, sendnums 3 sent 6
		// minutes ago is resent as attempt 4. After 6 sends only the receipt listener can resend.
		resendTimer.schedule(new TimerTask() {
			private int unReceiptNums = 0;
			private long interval = 0;
			@Override
			public void run() {
				synchronized(BigXuIMService.this) {
				unReceiptNums = unReceiptIMMessages.size();
				if(unReceiptNums <= 0) {
					return ;
				}
				for(int i = 0; i < unReceiptNums; ++i) {
					interval = System.currentTimeMillis() - unReceiptIMMessages.get(i).lastsendtime;
					if(unReceiptIMMessages.get(i).sendnums < 2 || (unReceiptIMMessages.get(i).sendnums < 4 && interval >= 300000)
						|| (unReceiptIMMessages.get(i).sendnums < 6 && interval > 1800000)) {
						BXIMMessage bxIMMessage = IMFunctions.getBXIMMessageByIMMessage(unReceiptIMMessages.get(i), new BXIMMessage());
						bxIMMessage.timelacktofirst = System.currentTimeMillis() - Functions.getTimeByString(unReceiptIMMessages.get(i).contenttime);
						sendMessage(
							IMFunctions.getResendChatId(unReceiptIMMessages.get(i).id, (unReceiptIMMessages.get(i).sendnums + 1)), 
							bxIMMessage, 
							unReceiptIMMessages.get(i).fromimuserid
						);
					}
				}
				}
			}
		}, 6000, 60000);
		// Photo uploads left pending earlier are retried on every start command.
		uploadSharePhotos();
		uploadSecretPhotos();
		return super.onStartCommand(intent, Service.START_STICKY, startId);
    }
	//新聊天消息提示
	final void notification(IMMessage imMessage, BXIMMessage bxIMMessage, IMUser imUser) {
		// A notification is posted only when they are enabled for the account and the sender/app
		// pair is not suppressed.
		if(Setting.getNotification(Setting.userAccount.hid) && isNotification(imMessage.fromimuserid, imMessage.app)) {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
			int defaultType = 0;
			defaultType |= Notification.DEFAULT_VIBRATE;
			// Type 2 messages vibrate without the default sound, because a custom sound may be
			// chosen below.
			if(imMessage.messagetype != 2) {
				defaultType |= Notification.DEFAULT_SOUND;
			}
			builder.setDefaults(defaultType);
			DBIMMessage dbIMMessage = new DBIMMessage(Setting.getDB(BigXuIMService.this));
			// The badge number is a count taken from the database for this account.
			builder.setNumber(dbIMMessage.getNumsByIMUserId(imMessage.imuserid, 1, 1, -11, 1));
			builder.setSmallIcon(R.drawable.notification_bar);
			builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(),R.drawable.notification_bar_nake));
			// The title defaults to an id derived from the sender. For app 1 it becomes the parent
			// account's username when one is stored, and app 2 always uses a fixed label.
			String fromName = IMFunctions.getIdByIMUserId(imMessage.fromimuserid);
			if(bxIMMessage.app == 1) {
				if(imUser.parentid > 0) {
					DBUserAccount dbUserAccount = new DBUserAccount(Setting.getDB(this));
					UserAccount userAccount = dbUserAccount.getInfoArrByPrimid(imUser.parentid);
					if(!userAccount.username.equals("")) {
						fromName = userAccount.username;
					}
				}
			}
			else if(bxIMMessage.app == 2) {
				fromName = "私聊";
			}
			String notificationContent = imMessage.content;
			// Media and system messages show a fixed label instead of raw JSON. Audio also shows
			// its play time when the primid is valid.
			if(imMessage.messagetype == 3) {
				notificationContent = "语言";
				BXAudio bxAudio = gson.fromJson(bxIMMessage.content, BXAudio.class);
				if(bxAudio.primid > 0) {
					notificationContent = "语言[" + bxAudio.playtime + "'']";
				}
			}
			else if(imMessage.messagetype == 4) {
				notificationContent = "图片";
			}
			else if(imMessage.app == 1 && imMessage.messagetype == 5) {
				if(imMessage.contenttype == 1) {
					notificationContent = "请求加你为好友";
				}
				else if(imMessage.contenttype == 2) {
					notificationContent = "通过你的好友请求";
				}
				else if(imMessage.contenttype == 3) {
					notificationContent = "拒绝你的好友请求";
				}
			}
			else if(imMessage.app == 2 && imMessage.messagetype == 5) {
				if(imMessage.contenttype == 1) {
					notificationContent = "请求曝光";
				}
				else if(imMessage.contenttype == 2) {
					notificationContent = "拒绝你的曝光请求";
				}
				else if(imMessage.contenttype == 3) {
					notificationContent = "同意了你的曝光请求";
				}
			}
			builder.setTicker(fromName + " : " + notificationContent);
			builder.setContentTitle(fromName);
			builder.setContentText(notificationContent);
			Notification notification = builder.build();
			Intent intent = new Intent(this, HomeActivity.class);
			if(imMessage.app == 1) {
				intent.putExtra("tab", 0);
			}
			else {
				intent.putExtra("tab", 2);
			}
			// Request code 1 with FLAG_UPDATE_CURRENT means every chat notification shares one
			// PendingIntent, and its "tab" extra is replaced by the latest message's.
			notification.contentIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.flags |= Notification.FLAG_AUTO_CANCEL; // 点击后自动消失
			notification.flags |= Notification.FLAG_ONGOING_EVENT; // 正在进行的通知
			notification.flags |= Notification.FLAG_SHOW_LIGHTS; // 闪烁灯光
			// 自定义
			if(imMessage.messagetype == 2) {
				// A type 2 message whose content is "调戏 " + action plays that TiaoXi's raw
				// resource. The name has its extension removed, so res "a.mp3" looks up the raw
				// resource "a".
				for(TiaoXi tiaoxi : Setting.getTiaoXis()) {
					if(bxIMMessage.content.equals("调戏 " + tiaoxi.action)) { 
						notification.sound = Uri.parse("android.resource://" + getPackageName() + "/" + this.getResources().getIdentifier(tiaoxi.res.substring(0, tiaoxi.res.lastIndexOf(".")), "raw", this.getPackageName()));
						break;
					}
				}
			}
			notification.ledARGB = 0xFFFFFF;
			NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			// Notification id 1 is fixed, so each new notification replaces the previous one.
			notificationManager.notify(1, notification);
		}
	}
	/**
	 * With no valid primid the message is dropped and nothing is stored. Otherwise a background
	 * thread downloads into the cache under a millisecond name, rewrites the content with the
	 * local path, stores it, updates the counters, notifies, and calls back from that thread.
	 */
	final void downloadAudio(final IMMessage imMessage, final BXAudio bxAudio, final IMUser imUser) {
		if(bxAudio.primid <= 0) {
			return ;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				ChatPage chatPage = new ChatPage();
				String fileName = String.valueOf(System.currentTimeMillis());
				chatPage.downAudio(bxAudio.primid, Functions.getCacheDir(), fileName);
				bxAudio.localpath = Functions.getCacheDir() + fileName;
				imMessage.content = gson.toJson(bxAudio);
				DBIMMessage dbIMMessage = new DBIMMessage(Setting.getDB(BigXuIMService.this));
				dbIMMessage.newIMMessage(imMessage);
				if(imMessage.app == 1) {
					updateMobileNotification("MESSAGE", 1);
				}
				else if(imMessage.app == 2) {
					updateMobileNotification("BIGXU", 1);
					updateMobileNotification("SECRET_MESSAGE", 1);
				}
				notification(imMessage, IMFunctions.getBXIMMessageByIMMessage(imMessage, new BXIMMessage()), imUser);
				if(newMessageCallBack != null) {
					newMessageCallBack.onNewMessageCallBack(1, imMessage);
				}
			}
		}).start();
	}
	/**
	 * Photo counterpart of downloadAudio, with the same flow, the same early exit and the same
	 * threading.
	 */
	final void downloaPhoto(final IMMessage imMessage, final BXPhoto bxPhoto, final IMUser imUser) {
		if(bxPhoto.primid <= 0) {
			return ;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				ChatPage chatPage = new ChatPage();
				String fileName = String.valueOf(System.currentTimeMillis());
				chatPage.downPhoto(bxPhoto.primid, Functions.getCacheDir(), fileName);
				bxPhoto.localpath = Functions.getCacheDir() + fileName;
				imMessage.content = gson.toJson(bxPhoto);
				DBIMMessage dbIMMessage = new DBIMMessage(Setting.getDB(BigXuIMService.this));
				dbIMMessage.newIMMessage(imMessage);
				if(imMessage.app == 1) {
					updateMobileNotification("MESSAGE", 1);
				}
				else if(imMessage.app == 2) {
					updateMobileNotification("BIGXU", 1);
					updateMobileNotification("SECRET_MESSAGE", 1);
				}
				notification(imMessage, IMFunctions.getBXIMMessageByIMMessage(imMessage, new BXIMMessage()), imUser);
				if(newMessageCallBack != null) {
					newMessageCallBack.onNewMessageCallBack(1, imMessage);
				}
			}
		}).start();
	}
	/**
	 * Passes nums to updateInfo for this account and counter name, while setMobileNotification
	 * below passes it to setInfo instead.
	 */
	final void updateMobileNotification(String name, int nums) {
		DBMobileNofitication dbMobileNofitication = new DBMobileNofitication(Setting.getDB(this));
		MobileNotification mobileNotification = new MobileNotification();
		mobileNotification.userPrimid = hid;
		mobileNotification.name = name;
		mobileNotification.nums = nums;
		dbMobileNofitication.updateInfo(mobileNotification);
	}
	final void setMobileNotification(String name, int nums) {
		DBMobileNofitication dbMobileNofitication = new DBMobileNofitication(Setting.getDB(this));
		MobileNotification mobileNotification = new MobileNotification();
		mobileNotification.userPrimid = hid;
		mobileNotification.name = name;
		mobileNotification.nums = nums;
		dbMobileNofitication.setInfo(mobileNotification);
	}
	@Override
	public IBinder onBind(Intent intent) {
		// Each bind returns a new binder, and getService on it hands out this service instance
		// directly.
		return new BigXuIMServiceBinder();
	}
	public class BigXuIMServiceBinder extends Binder {
		public BigXuIMService getService() {
			return BigXuIMService.this;
		}
	}
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
}

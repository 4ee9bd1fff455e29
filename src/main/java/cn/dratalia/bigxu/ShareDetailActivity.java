/*
 * Shows one share stored in the local database, with an author header and a three-page pager for
 * the text and photos, the comments and the likes; it also handles deleting the share. onCreate
 * loads the share by the intent's id and wires the header labels to the pager. It then posts to a
 * static header handler that fills in the name, avatar, time and counts. Each page fragment first
 * shows what the local tables already hold, then starts a sync, and Handler messages bring results
 * back to the main thread, where 1 means success and -100 is shown as a network error. Fragments
 * and handlers read the static id, share and progress bar directly, so onCreate and onResume must
 * point them at this screen before anything that reads them runs.
 */
package cn.dratalia.bigxu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dratalia.base.SharePage;
import cn.dratalia.data.DBShare;
import cn.dratalia.data.DBShareComment;
import cn.dratalia.data.DBShareLike;
import cn.dratalia.data.DBSharePhoto;
import cn.dratalia.data.DBUserAccount;
import cn.dratalia.data.DBUserAvatar;
import cn.dratalia.data.Emotion;
import cn.dratalia.data.Share;
import cn.dratalia.data.ShareComment;
import cn.dratalia.data.ShareLike;
import cn.dratalia.data.SharePhoto;
import cn.dratalia.data.UserAccount;
import cn.dratalia.lib.ChatEmotion;
import cn.dratalia.lib.DisplayUtil;
import cn.dratalia.lib.Functions;
import cn.dratalia.lib.TabFragmentPagerAdapter;
import cn.dratalia.setting.Setting;
import cn.dratalia.sync.SyncShare;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 简报详细信息界面
 * 
 */
public class ShareDetailActivity extends ActionBarActivity {
	/**
	 * id, progressBar and share are static so that the static fragments and handlers can read them
	 * without holding an activity reference. Each onCreate and onResume sets them, so they
	 * describe the detail screen that is in front.
	 */
	static int id = 0;
	/**
	 * Shared busy indicator: the delete tap and the initial comment and like syncs show it, and
	 * every result handler here hides it on each outcome it reaches. The back key also hides it
	 * without leaving the screen.
	 */
	static ProgressBar progressBar = null;
	/**
	 * Starts as an empty Share so reads before onCreate do not meet null; onCreate replaces it
	 * with the row for id and treats a primid of 0 or less as no such share.
	 */
	static Share share = new Share();
	/**
	 * initHandler is static so that the fragment handlers can post to it and refresh the header
	 * counts after a like, a comment or a comment deletion. Until onCreate reaches its assignment
	 * it is null; onResume points it back at the screen in front.
	 */
	private static InitHandler initHandler = null;// 初始化Handler
	/**
	 * Page indices are 0 for content, 1 for comments and 2 for likes, set by the order in which
	 * onCreate adds the fragments; updateTab and the tab extra use the same numbering.
	 */
	private ViewPager viewPager = null;// 滑屏
	private TabFragmentPagerAdapter tabFragmentPagerAdapter = null;
	/**
	 * The three page fragments are created with the activity and handed to the pager adapter.
	 * onKeyDown reads commentFragment's draft and emotion grid directly, so those fields must stay
	 * reachable from here.
	 */
	private PlaceholderFragment placeholderFragment = new PlaceholderFragment();
	private LikeFragment likeFragment = new LikeFragment();
	private CommentFragment commentFragment = new CommentFragment();
	/**
	 * Header labels that double as tabs: updateTab colours the chosen one black and the others
	 * grey, and InitHandler writes the comment and like counts into the second and third.
	 */
	private TextView contentTextView = null;
	private TextView commentTextView = null;
	private TextView likeTextView = null;
	/**
	 * Made visible only when the signed-in user wrote the share, as decided each time InitHandler
	 * runs.
	 */
	private TextView deleteTextView = null;
	private ImageView avatarImageView = null;
	private TextView nameTextView = null;
	private TextView timeTextView = null;
	private DeleteHandler deleteHandler = new DeleteHandler(this);//删除操作Handler
	/**
	 * Time of the last back press that warned about an unsent comment; a second press within 2000
	 * ms of it leaves the screen instead of warning again.
	 */
	private long lastBackTime = 0;
	/**
	 * Per-instance copies of the static id and share, so onResume can put this screen's values
	 * back after another detail screen has overwritten the statics. Both stay at their defaults
	 * when the share is invalid, and onResume then does nothing.
	 */
	private int shareId = 0;// 本界面的简报ID
	private Share shareInfo = null;// 本界面的简报

	/**
	 * Loads the share and either closes with a toast or builds the whole screen: views, pager, tab
	 * and action listeners, the initial tab and the first header render. The statics are assigned
	 * here before any fragment view exists, because the fragments read them as soon as their
	 * handlers run.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_detail);
		getSupportActionBar().hide();
		// An absent id extra gives 0.
		id = getIntent().getIntExtra("id", 0);
		DBShare dbShare = new DBShare(Setting.getDB(this));
		share = dbShare.getInfoArrByPrimid(id);
		// finish() only schedules closing, so the else branch is what stops the rest of the setup
		// from running on an empty share.
		if (share.primid <= 0) {
			Toast.makeText(this, "无效简报", Toast.LENGTH_LONG).show();// 提示无此简报
			finish();
		} else {
			// Saved only for a valid share; onResume uses shareInfo being non-null as its signal
			// to restore.
			shareId = id;
			shareInfo = share;
			contentTextView = (TextView) findViewById(R.id.sharedetail_activity_content);
			commentTextView = (TextView) findViewById(R.id.sharedetail_activity_comment);
			likeTextView = (TextView) findViewById(R.id.sharedetail_activity_like);
			deleteTextView = (TextView) findViewById(R.id.sharedetail_activity_delete);
			avatarImageView = (ImageView) findViewById(R.id.sharedetail_activity_avatar);
			nameTextView = (TextView) findViewById(R.id.sharedetail_activity_name);
			timeTextView = (TextView) findViewById(R.id.sharedetail_activity_time);
			// Reassigning the static bar makes it point at this screen's view and replaces any
			// older detail screen's bar.
			progressBar = (ProgressBar) findViewById(R.id.sharedetail_activity_progress);
			viewPager = (ViewPager) findViewById(R.id.sharedetail_activity_viewpager);
			// Must exist before the end of onCreate posts to it, and before any fragment handler
			// posts after a like or comment.
			initHandler = new InitHandler(this);// 初始化Handler
			tabFragmentPagerAdapter = new TabFragmentPagerAdapter(
					getSupportFragmentManager());
			// The add order fixes the page numbers: content 0, comments 1, likes 2.
			tabFragmentPagerAdapter.getFragments().add(placeholderFragment);
			tabFragmentPagerAdapter.getFragments().add(commentFragment);
			tabFragmentPagerAdapter.getFragments().add(likeFragment);
			viewPager.setAdapter(tabFragmentPagerAdapter);
			viewPager.setOnPageChangeListener(new OnPageChangeListener() {

				@Override
				public void onPageScrollStateChanged(int arg0) {// 滑屏状态改变响应
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {// 滑屏期间响应
				}

				// A swipe has already moved the pager, so only the label colours are updated here
				// (isSwitchPage false). This also keeps updateTab from setting the page again.
				@Override
				public void onPageSelected(int pageIndex) {
					updateTab(pageIndex, false);
				}
			});
			// 简报内容
			contentTextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					updateTab(0, true);
				}
			});
			// 评论
			commentTextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					updateTab(1, true);
				}
			});
			// 点赞
			likeTextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					updateTab(2, true);
				}
			});
			// 删除
			deleteTextView.setOnClickListener(new OnClickListener() {
				// Time of the first tap of a pending delete; 0 means no tap is pending.
				private long lastClickDelete = 0;

				@Override
				public void onClick(View v) {
					// Two taps within 2000 ms delete. Example: a tap at 10000 ms vibrates, warns
					// and records 10000. A tap at 11500 ms is 1500 ms later and deletes. A tap at
					// 12500 ms would instead warn again and record the new time.
					if (System.currentTimeMillis() - lastClickDelete > 2000) {
						Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
						vibrator.vibrate(100);
						Toast.makeText(ShareDetailActivity.this, "再按一次，删除该简报",
								Toast.LENGTH_LONG).show();// 提示再按一次
						lastClickDelete = System.currentTimeMillis();
					} else {
						// Resetting to 0 makes the next tap a fresh first tap after this delete
						// attempt.
						lastClickDelete = 0;
						// Shown on the main thread before the worker starts; DeleteHandler hides
						// it once the outcome arrives.
						progressBar.setVisibility(View.VISIBLE);
						// The server call and the local deletes run off the main thread. The
						// outcome is handed back to deleteHandler as a message code, since the
						// worker must not touch views.
						new Thread(new Runnable() {// 启动新线程同步数据
									@Override
									public void run() {
										SharePage sharePage = new SharePage();
										String result = sharePage
												.deleteShare(id);
										// A reply that is not JSON is reported as -100 and shown
										// as a network error.
										if (Functions.isJson(result)) {
											try {
												JSONTokener JsonParser = new JSONTokener(
														result);
												// The status is the integer result field of the
												// top-level JSON object in the reply.
												int status = ((JSONObject) JsonParser
														.nextValue())
														.getInt("result");
												// Local rows are removed only on status 1: first the
												// share's likes, comments and photos, then the share
												// row itself.
												if (status == 1) {
													DBShareLike dbShareLike = new DBShareLike(
															Setting.getDB(ShareDetailActivity.this));
													dbShareLike
															.deleteBySharePrimid(id);
													DBShareComment dbShareComment = new DBShareComment(
															Setting.getDB(ShareDetailActivity.this));
													dbShareComment
															.deleteSharePrimd(id);
													DBSharePhoto dbSharePhoto = new DBSharePhoto(
															Setting.getDB(ShareDetailActivity.this));
													dbSharePhoto
															.deleteBySharePrimid(id);
													DBShare dbShare = new DBShare(
															Setting.getDB(ShareDetailActivity.this));
													dbShare.deleteByPrimid(id);
												}
												// The raw status is forwarded, so any value other
												// than 1 or -100 is shown as a plain delete failure.
												deleteHandler.obtainMessage(
														status).sendToTarget();
											} catch (JSONException e) {
												// A reply that cannot be read as expected is
												// reported as 0, which DeleteHandler shows as a
												// failure.
												e.printStackTrace();
												deleteHandler.obtainMessage(0)
														.sendToTarget();
											}
										} else {
											// Code -100 is shared with the other handlers here,
											// which all show it as a network error.
											deleteHandler.obtainMessage(-100)
													.sendToTarget();
										}
									}
								}).start();
					}
				}
			});
			// 头像
			avatarImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the author's profile, passing the author's user id from the static
					// share as the id extra.
					Intent intent = new Intent(ShareDetailActivity.this,
							ProfileActivity.class);
					intent.putExtra("id", share.userprimid);
					startActivity(intent);
				}
			});
			// 昵称
			nameTextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Taps on the name reuse the avatar's click handler, so both open the same
					// profile.
					avatarImageView.performClick();
				}
			});
			// The tab extra (0 content, 1 comments, 2 likes) is selected and coloured before the header data is loaded.
			updateTab(getIntent().getIntExtra("tab", 0), true);// 默认选中内容
			// The header is filled by a posted message, so it runs on the main looper after
			// onCreate has returned.
			initHandler.obtainMessage().sendToTarget();
		}
	}

	/**
	 * Puts this screen's id and share back into the statics, finds the bar again, and binds a new
	 * initHandler to this activity. After that, fragments and handlers that read the statics act
	 * on the screen in front. An invalid share skips all of this.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (shareInfo != null) {// 恢复本界面的简报
			id = shareId;
			share = shareInfo;
			// Looked up again because another screen may have replaced the static bar, or set it
			// to null in its onDestroy.
			progressBar = (ProgressBar) findViewById(R.id.sharedetail_activity_progress);
			initHandler = new InitHandler(this);
		}
	}

	/**
	 * Clears the static bar only when it is still this screen's own view, so a detail screen that
	 * is still in use keeps its bar.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (progressBar != null && progressBar == this.findViewById(R.id.sharedetail_activity_progress))
			progressBar = null;
	}

	/**
	 * 更新选项卡
	 * 
	 * @param tab
	 * @param isSwitchPage
	 */
	private void updateTab(int tab, boolean isSwitchPage) {
		// Colours the chosen label black (0,0,0) and the others grey (153,153,153); any value
		// other than 1 or 2 is coloured as content. With isSwitchPage the pager moves too, and a
		// real page change then fires onPageSelected, which calls back here with false and stops.
		if (tab == 1) {// 评论
			contentTextView.setTextColor(Color.rgb(153, 153, 153));// 黑灰
			commentTextView.setTextColor(Color.rgb(0, 0, 0));// 黑色
			likeTextView.setTextColor(Color.rgb(153, 153, 153));// 黑灰
		} else if (tab == 2) {// 点赞
			contentTextView.setTextColor(Color.rgb(153, 153, 153));// 黑灰
			commentTextView.setTextColor(Color.rgb(153, 153, 153));// 黑灰
			likeTextView.setTextColor(Color.rgb(0, 0, 0));// 黑色
		} else {// 内容
			contentTextView.setTextColor(Color.rgb(0, 0, 0));// 黑色
			commentTextView.setTextColor(Color.rgb(153, 153, 153));// 黑灰
			likeTextView.setTextColor(Color.rgb(153, 153, 153));// 黑灰
		}
		// The tab number is passed straight to the pager as the page index.
		if (isSwitchPage) {
			viewPager.setCurrentItem(tab);
		}
	}

	/**
	 * 实体按钮响应事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled in priority order: a visible progress bar, then an open emotion grid,
		// then an unsent comment, and only then leaving with RESULT_OK. Each of the first three
		// consumes the key by returning true.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only hides the bar and shows a toast; this press does not leave the screen.
			if (progressBar.getVisibility() == View.VISIBLE) {
				progressBar.setVisibility(View.GONE);
				Toast.makeText(this, "取消同步数据", Toast.LENGTH_LONG).show();// 提示取消同步
				return true;
			} else if (commentFragment.emotionGridView != null
					&& commentFragment.emotionGridView.getVisibility() == View.VISIBLE) {// 隐藏评论表情
				// Closing the emotion grid consumes this press, so the next back press is judged
				// again from the top.
				commentFragment.emotionGridView.setVisibility(View.GONE);
				return true;
			} else if (System.currentTimeMillis() - lastBackTime > 2000
					&& commentFragment.contentEditText != null
					&& !commentFragment.contentEditText.getText().toString()
							.isEmpty()) {
				// Fires when the draft is non-empty and no warning was given in the last 2000 ms;
				// it also switches to the comments page so the draft is in view. Example: a
				// warning at 5000 ms followed by a press at 6000 ms reaches the last branch and
				// leaves, while a press at 8000 ms warns again.
				Toast.makeText(this, "再按一次，放弃并退出评论编辑",
						Toast.LENGTH_LONG).show();// 提示再按一次退出
				Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(100);
				lastBackTime = System.currentTimeMillis();
				updateTab(1, true);
				return true;
			} else {
				// Sets an OK result with an empty intent. The key then falls through to the
				// superclass, whose default back handling closes the activity.
				Intent intent = new Intent(ShareDetailActivity.this,
						PlaceShareActivity.class);
				setResult(Activity.RESULT_OK, intent);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 界面初始化
	 * 
	 */
	private static class InitHandler extends Handler {
		/**
		 * A weak reference, so a queued header message does not keep a finished screen alive;
		 * handleMessage skips the work once the activity is gone or finishing.
		 */
		private WeakReference<ShareDetailActivity> shareDetailActivity = null;
		/**
		 * A strong reference held only while a message is handled, and cleared at the end so the
		 * handler keeps nothing between messages.
		 */
		private ShareDetailActivity theShareDetailActivity = null;

		public InitHandler(ShareDetailActivity shareDetailActivity) {
			this.shareDetailActivity = new WeakReference<ShareDetailActivity>(
					shareDetailActivity);
		}

		/**
		 * Fills the header from the static share as it is at that moment: the author name from the
		 * account table, the avatar path, the short time text and the two counts. It runs again
		 * after each like or comment, but it only shows whatever counts the static share holds.
		 */
		@Override
		public void handleMessage(Message msg) {
			theShareDetailActivity = (ShareDetailActivity) this.shareDetailActivity
					.get();
			if (theShareDetailActivity == null
					|| theShareDetailActivity.isFinishing()) {
				theShareDetailActivity = null;
				return;
			}
			DBUserAccount dbUserAccount = new DBUserAccount(
					Setting.getDB(theShareDetailActivity));
			UserAccount userAccount = dbUserAccount.getInfoArrByPrimid(share.userprimid);
			// The name comes from the local account row for the author id, not from the share
			// itself.
			theShareDetailActivity.nameTextView.setText(userAccount.username);
			DBUserAvatar dbUserAvatar = new DBUserAvatar(
					Setting.getDB(theShareDetailActivity));
			// getAvatar's result is passed to the image loader as the image source for the avatar
			// view.
			Setting.imageLoader.displayImage(dbUserAvatar.getAvatar(share.userprimid, 1, theShareDetailActivity),
					theShareDetailActivity.avatarImageView, Setting.displayImageOptionsForTopAvatar);
			theShareDetailActivity.timeTextView.setText(Functions
					.getShortDateTimeString(share.createtime));
			// A count of 0 or less shows the bare label. Example: 3 comments give 评论3 and none
			// gives 评论; likes work the same way with 赞.
			if (share.commentnums > 0) {
				theShareDetailActivity.commentTextView.setText("评论"
						+ share.commentnums);
			} else {
				theShareDetailActivity.commentTextView.setText("评论");
			}
			if (share.likenums > 0) {
				theShareDetailActivity.likeTextView.setText("赞" + share.likenums);
			} else {
				theShareDetailActivity.likeTextView.setText("赞");
			}
			// Delete is offered only when the share's author id equals the signed-in user's hid;
			// otherwise the button is removed from the layout with GONE.
			if (share.userprimid == Setting.userAccount.hid) {// 自己发的简报
				theShareDetailActivity.deleteTextView.setVisibility(View.VISIBLE);// 显示删除按钮
			} else {
				theShareDetailActivity.deleteTextView.setVisibility(View.GONE);// 隐藏删除按钮
			}
			theShareDetailActivity = null;
		}
	}

	/**
	 * 删除简报
	 * 
	 */
	private static class DeleteHandler extends Handler {
		/**
		 * Created as a field of the activity on the main thread, so messages from the delete
		 * worker are handled there. Like InitHandler, it holds the activity weakly.
		 */
		private WeakReference<ShareDetailActivity> shareDetailActivity = null;
		private ShareDetailActivity theShareDetailActivity = null;

		public DeleteHandler(ShareDetailActivity shareDetailActivity) {
			this.shareDetailActivity = new WeakReference<ShareDetailActivity>(
					shareDetailActivity);
		}

		/**
		 * Code 1 shows a toast and finishes the screen; -100 shows a network error and any other
		 * code a delete failure. The static bar is hidden in every case that gets past the
		 * finishing check.
		 */
		@Override
		public void handleMessage(Message msg) {
			theShareDetailActivity = this.shareDetailActivity.get();
			if (theShareDetailActivity == null
					|| theShareDetailActivity.isFinishing()) {
				return;
			}
			if (msg.what == 1) {// 删除成功
				Toast.makeText(theShareDetailActivity, "成功删除简报",
						Toast.LENGTH_LONG).show();
				theShareDetailActivity.finish();
			} else if (msg.what == -100) {
				Toast.makeText(theShareDetailActivity, "网络错误，请重试",
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(theShareDetailActivity, "删除简报失败",
						Toast.LENGTH_LONG).show();
			}
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {
		/**
		 * Holds the one inflated photo layout; cleared before each render.
		 */
		private LinearLayout photoLinearLayout = null;// 照片层
		private TextView contentTextView = null;// 详细内容
		/**
		 * Created with the fragment, so it is bound to the looper of the thread that constructs
		 * the fragment; onCreateView posts to it.
		 */
		private InitContentHandler initContentHandler = new InitContentHandler(
				this);// 初始化简报内容Handler

		/**
		 * Finds the photo container and the text view before posting, so both exist by the time
		 * the handler runs.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_share_detail,
					container, false);
			photoLinearLayout = (LinearLayout) rootView
					.findViewById(R.id.sharedetail_fragment_photo);
			contentTextView = (TextView) rootView
					.findViewById(R.id.sharedetail_fragment_detail);
			// Posting rather than rendering here lets the view be returned first; the render
			// happens on a later pass of the main looper.
			initContentHandler.obtainMessage().sendToTarget();
			return rootView;
		}

		/**
		 * 初始化简报内容
		 * 
		 * 
		 */
		static class InitContentHandler extends Handler {
			/**
			 * A weak reference, so a queued render does not keep a destroyed fragment alive.
			 */
			private WeakReference<PlaceholderFragment> placeholderFragment = null;
			/**
			 * Set on each message and not cleared afterwards; viewPhoto relies on it when a photo
			 * is tapped after the render has finished.
			 */
			private PlaceholderFragment thePlaceholderFragment = null;
			/**
			 * Cell sizes in pixels, recomputed on every render from the current screen width; the
			 * derivation is traced in handleMessage.
			 */
			private int imgFrameWidth = 0;// 图片框的宽度
			private int imgHalfWidth = 0;// 图片框的一半
			private int imgSmallFrameWidth = 0;// 小图片框的宽度
			private int imgMidFrameWidth = 0;// 中等图片框的宽度
			public InitContentHandler(PlaceholderFragment placeholderFragment) {
				this.placeholderFragment = new WeakReference<PlaceholderFragment>(
						placeholderFragment);
			}

			/**
			 * Lays out the photos when the share has any, choosing one of nine layouts by the
			 * number of rows actually read. It then sets the share text, whether or not there were
			 * photos. Both steps read the static share.
			 */
			@Override
			public void handleMessage(Message msg) {
				thePlaceholderFragment = (PlaceholderFragment) this.placeholderFragment
						.get();
				if (thePlaceholderFragment == null
						|| thePlaceholderFragment.getActivity() == null
						|| thePlaceholderFragment.getActivity().isFinishing()) {
					return;
				}
				// photonums both gates the photo query and bounds its size; a share with 0 goes
				// straight to the text.
				if (share.photonums > 0) {
					DisplayMetrics metric = new DisplayMetrics();
					thePlaceholderFragment.getActivity().getWindowManager()
							.getDefaultDisplay().getMetrics(metric);
					// Example: on a 1080 px wide screen, if dip2px returns 60, imgFrameWidth is
					// 1020. Then imgSmallFrameWidth is (1020-8)/3 = 337, imgMidFrameWidth is
					// (1020-4)*2/3 = 677 and imgHalfWidth is (1020-4)/2 = 508. Three small cells
					// plus two 4 px gaps take 1019 px, a mid cell, a gap and a small cell take
					// 1018, and two halves with a gap take 1020.
					imgFrameWidth = metric.widthPixels
							- DisplayUtil.dip2px(
									thePlaceholderFragment.getActivity(), 20);
					imgSmallFrameWidth = (imgFrameWidth - 4 - 4) / 3;
					imgMidFrameWidth = (imgFrameWidth - 4) * 2 / 3;
					imgHalfWidth = (imgFrameWidth - 4)/2;
					DBSharePhoto dbSharePhoto = new DBSharePhoto(
							Setting.getDB(thePlaceholderFragment.getActivity()));
					// Reads at most photonums rows starting at row 0. The branch below follows the
					// size actually returned, so an empty result adds no photo view at all.
					List<SharePhoto> sharePhotos = dbSharePhoto
							.getListBySharePrimid(share.primid, 0,
									share.photonums);
					int photoNums = sharePhotos.size();
					// Clears any earlier render so photos are not added twice when the view is
					// created again.
					thePlaceholderFragment.photoLinearLayout.removeAllViews();
					// One photo: a full-width image whose height follows the image (WRAP_CONTENT).
					if (photoNums == 1) {// 只有一张
						// Each branch inflates the layout for its count, loads every thumbnail
						// from encodepath, sizes the cells, adds the layout, and then makes each
						// cell open the viewer at its own index.
						View photoView = LayoutInflater.from(
								thePlaceholderFragment.getActivity()).inflate(
								R.layout.layout_attachment_photo1, null);
						ImageView imageView1 = (ImageView) photoView
								.findViewById(R.id.attachment_layout_photo1);
						Setting.imageLoader.displayImage(
								sharePhotos.get(0).encodepath, imageView1,
								Setting.displayImageOptionsWithoutDefault);
						imageView1.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
						imageView1.getLayoutParams().width = imgFrameWidth;
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								imgFrameWidth, LayoutParams.WRAP_CONTENT);
						imageView1.setLayoutParams(layoutParams);
						thePlaceholderFragment.photoLinearLayout
								.addView(photoView);
						// Every listener passes the whole list and the share text; only the
						// starting index differs.
						imageView1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								viewPhoto(sharePhotos, share.content, 0);
							}
						});
					} else if (photoNums == 2) {// 两张
						View photoView = LayoutInflater.from(
								thePlaceholderFragment.getActivity()).inflate(
								R.layout.layout_attachment_photo2, null);
						ImageView imageView1 = (ImageView) photoView
								.findViewById(R.id.attachment_layout_photo1);
						ImageView imageView2 = (ImageView) photoView
								.findViewById(R.id.attachment_layout_photo2);
						Setting.imageLoader.displayImage(
								sharePhotos.get(0).encodepath, imageView1,
								Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(
								sharePhotos.get(1).encodepath, imageView2,
								Setting.displayImageOptionsWithoutDefault);
						// Two photos: the first is a full-width square (1020 in the example), the
						// second a small square (337) with 4 px left and top margins.
						imageView1.getLayoutParams().height = imgFrameWidth;
						imageView1.getLayoutParams().width = imgFrameWidth;
						// setLayoutParams needs the params class that the view's parent uses. The
						// first cell here gets RelativeLayout.LayoutParams and its siblings
						// LinearLayout.LayoutParams, so changing a parent type in the layout file
						// means changing the class here too.
						RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(
								imgFrameWidth, imgFrameWidth);
						imageView1.setLayoutParams(rLayoutParams);
						imageView2.getLayoutParams().height = imgSmallFrameWidth;
						imageView2.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								imgSmallFrameWidth, imgSmallFrameWidth);
						layoutParams.setMargins(4, 4, 0, 0);
						imageView2.setLayoutParams(layoutParams);
						thePlaceholderFragment.photoLinearLayout
								.addView(photoView);
						imageView1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								viewPhoto(sharePhotos, share.content, 0);
							}
						});
						imageView2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								viewPhoto(sharePhotos, share.content, 1);
							}
						});
					} else if (photoNums == 3) {// 三张
						View photoView = LayoutInflater.from(
								thePlaceholderFragment.getActivity()).inflate(
								R.layout.layout_attachment_photo3, null);
						ImageView imageView1 = (ImageView) photoView
								.findViewById(R.id.attachment_layout_photo1);
						ImageView imageView2 = (ImageView) photoView
								.findViewById(R.id.attachment_layout_photo2);
						ImageView imageView3 = (ImageView) photoView
								.findViewById(R.id.attachment_layout_photo3);
						Setting.imageLoader.displayImage(
								sharePhotos.get(0).encodepath, imageView1,
								Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(
								sharePhotos.get(1).encodepath, imageView2,
								Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(
								sharePhotos.get(2).encodepath, imageView3,
								Setting.displayImageOptionsWithoutDefault);
						// Three photos: the first is mid wide and full tall (677 by 1020 in the
						// example), the other two small wide and half tall (337 by 508). The two
						// smaller cells with one 4 px gap give 508 + 4 + 508 = 1020, the first
						// cell's height.
						imageView1.getLayoutParams().height = imgFrameWidth;
						imageView1.getLayoutParams().width = imgMidFrameWidth;
						RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(
								imgMidFrameWidth, imgFrameWidth);
						imageView1.setLayoutParams(rLayoutParams);
						imageView2.getLayoutParams().height = imgHalfWidth;
						imageView2.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								imgSmallFrameWidth, imgHalfWidth);
						layoutParams.setMargins(4, 0, 0, 0);
						imageView2.setLayoutParams(layoutParams);
						imageView3.getLayoutParams().height = imgHalfWidth;
						imageView3.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
								imgSmallFrameWidth, imgHalfWidth);
						layoutParams1.setMargins(4, 4, 0, 0);
						imageView3.setLayoutParams(layoutParams1);
						thePlaceholderFragment.photoLinearLayout
								.addView(photoView);
						imageView1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								viewPhoto(sharePhotos, share.content, 0);
							}
						});
						imageView2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								viewPhoto(sharePhotos, share.content, 1);
							}
						});
						imageView3.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								viewPhoto(sharePhotos, share.content, 2);
							}
						});
					} else if (photoNums == 4) {// 四张
						View photoView = LayoutInflater.from(
								thePlaceholderFragment.getActivity()).inflate(
								R.layout.layout_attachment_photo4, null);
						ImageView imageView1 = (ImageView) photoView
								.findViewById(R.id.attachment_layout_photo1);
						ImageView imageView2 = (ImageView) photoView
								.findViewById(R.id.attachment_layout_photo2);
						ImageView imageView3 = (ImageView) photoView
								.findViewById(R.id.attachment_layout_photo3);
						ImageView imageView4 = (ImageView) photoView
								.findViewById(R.id.attachment_layout_photo4);
						Setting.imageLoader.displayImage(
								sharePhotos.get(0).encodepath, imageView1,
								Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(
								sharePhotos.get(1).encodepath, imageView2,
								Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(
								sharePhotos.get(2).encodepath, imageView3,
								Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(
								sharePhotos.get(3).encodepath, imageView4,
								Setting.displayImageOptionsWithoutDefault);
						// Four photos: a full-width square first, then three small squares; the
						// second has only a 4 px left margin, while the third and fourth have 4 px
						// left and top margins.
						imageView1.getLayoutParams().height = imgFrameWidth;
						imageView1.getLayoutParams().width = imgFrameWidth;
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								imgFrameWidth, imgFrameWidth);
						imageView1.setLayoutParams(layoutParams);
						imageView2.getLayoutParams().height = imgSmallFrameWidth;
						imageView2.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
								imgSmallFrameWidth, imgSmallFrameWidth);
						layoutParams1.setMargins(4, 0, 0, 0);
						imageView2.setLayoutParams(layoutParams1);
						imageView3.getLayoutParams().height = imgSmallFrameWidth;
						imageView3.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
								imgSmallFrameWidth, imgSmallFrameWidth);
						layoutParams2.setMargins(4, 4, 0, 0);
						imageView3.setLayoutParams(layoutParams2);
						imageView4.getLayoutParams().height = imgSmallFrameWidth;
						imageView4.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
								imgSmallFrameWidth, imgSmallFrameWidth);
						layoutParams3.setMargins(4, 4, 0, 0);
						imageView4.setLayoutParams(layoutParams3);
						thePlaceholderFragment.photoLinearLayout
								.addView(photoView);
						imageView1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								viewPhoto(sharePhotos, share.content, 0);
							}
						});
						imageView2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								viewPhoto(sharePhotos, share.content, 1);
							}
						});
						imageView3.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								viewPhoto(sharePhotos, share.content, 2);
							}
						});
						imageView4.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								viewPhoto(sharePhotos, share.content, 3);
							}
						});
					} else if (photoNums == 5) {// 五张
						View photoView = LayoutInflater.from(
								thePlaceholderFragment.getActivity()).inflate(
								R.layout.layout_attachment_photo5, null);
						ImageView imageView1 = (ImageView) photoView
								.findViewById(R.id.attachment_layout_photo1);
						ImageView imageView2 = (ImageView) photoView
								.findViewById(R.id.attachment_layout_photo2);
						ImageView imageView3 = (ImageView) photoView
								.findViewById(R.id.attachment_layout_photo3);
						ImageView imageView4 = (ImageView) photoView
								.findViewById(R.id.attachment_layout_photo4);
						ImageView imageView5 = (ImageView) photoView
								.findViewById(R.id.attachment_layout_photo5);
						Setting.imageLoader.displayImage(
								sharePhotos.get(0).encodepath, imageView1,
								Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(
								sharePhotos.get(1).encodepath, imageView2,
								Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(
								sharePhotos.get(2).encodepath, imageView3,
								Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(
								sharePhotos.get(3).encodepath, imageView4,
								Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(
								sharePhotos.get(4).encodepath, imageView5,
								Setting.displayImageOptionsWithoutDefault);
						// Five photos: a mid square (677 in the example), then a 337 by 677 cell
						// after a 4 px left margin, giving 677 + 4 + 337 = 1018. The last three
						// are small squares with 4 px top margins, the first of them with no left
						// margin.
						imageView1.getLayoutParams().height = imgMidFrameWidth;
						imageView1.getLayoutParams().width = imgMidFrameWidth;
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								imgMidFrameWidth, imgMidFrameWidth);
						imageView1.setLayoutParams(layoutParams);
						imageView2.getLayoutParams().height = imgMidFrameWidth;
						imageView2.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
								imgSmallFrameWidth, imgMidFrameWidth);
						layoutParams1.setMargins(4, 0, 0, 0);
						imageView2.setLayoutParams(layoutParams1);
						imageView3.getLayoutParams().height = imgSmallFrameWidth;
						imageView3.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
								imgSmallFrameWidth, imgSmallFrameWidth);
						layoutParams2.setMargins(0, 4, 0, 0);
						imageView3.setLayoutParams(layoutParams2);
						imageView4.getLayoutParams().height = imgSmallFrameWidth;
						imageView4.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
								imgSmallFrameWidth, imgSmallFrameWidth);
						layoutParams3.setMargins(4, 4, 0, 0);
						imageView4.setLayoutParams(layoutParams3);
						imageView5.getLayoutParams().height = imgSmallFrameWidth;
						imageView5.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(
								imgSmallFrameWidth, imgSmallFrameWidth);
						layoutParams4.setMargins(4, 4, 0, 0);
						imageView5.setLayoutParams(layoutParams4);
						thePlaceholderFragment.photoLinearLayout
								.addView(photoView);
						imageView1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								viewPhoto(sharePhotos, share.content, 0);
							}
						});
						imageView2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								viewPhoto(sharePhotos, share.content, 1);
							}
						});
						imageView3.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								viewPhoto(sharePhotos, share.content, 2);
							}
						});
						imageView4.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								viewPhoto(sharePhotos, share.content, 3);
							}
						});
						imageView5.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								viewPhoto(sharePhotos, share.content, 4);
							}
						});
					} else if (photoNums == 6) {// 六张
						View photoView = LayoutInflater.from(
								thePlaceholderFragment.getActivity()).inflate(
								R.layout.layout_attachment_photo6, null);
						ImageView imageView1 = (ImageView) photoView
								.findViewById(R.id.attachment_layout_photo1);
						ImageView imageView2 = (ImageView) photoView
								.findViewById(R.id.attachment_layout_photo2);
						ImageView imageView3 = (ImageView) photoView
								.findViewById(R.id.attachment_layout_photo3);
						ImageView imageView4 = (ImageView) photoView
								.findViewById(R.id.attachment_layout_photo4);
						ImageView imageView5 = (ImageView) photoView
								.findViewById(R.id.attachment_layout_photo5);
						ImageView imageView6 = (ImageView) photoView
								.findViewById(R.id.attachment_layout_photo6);
						Setting.imageLoader.displayImage(
								sharePhotos.get(0).encodepath, imageView1,
								Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(
								sharePhotos.get(1).encodepath, imageView2,
								Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(
								sharePhotos.get(2).encodepath, imageView3,
								Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(
								sharePhotos.get(3).encodepath, imageView4,
								Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(
								sharePhotos.get(4).encodepath, imageView5,
								Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(
								sharePhotos.get(5).encodepath, imageView6,
								Setting.displayImageOptionsWithoutDefault);
						// Six photos: a mid square, then two small squares (margins 4,0 and 4,4)
						// whose heights with one 4 px gap add to 678, one pixel more than the mid
						// size 677. The last three small squares have 4 px top margins, the first
						// of them with no left margin.
						imageView1.getLayoutParams().height = imgMidFrameWidth;
						imageView1.getLayoutParams().width = imgMidFrameWidth;
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								imgMidFrameWidth, imgMidFrameWidth);
						imageView1.setLayoutParams(layoutParams);
						imageView2.getLayoutParams().height = imgSmallFrameWidth;
						imageView2.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
								imgSmallFrameWidth, imgSmallFrameWidth);
						layoutParams1.setMargins(4, 0, 0, 0);
						imageView2.setLayoutParams(layoutParams1);
						imageView3.getLayoutParams().height = imgSmallFrameWidth;
						imageView3.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
								imgSmallFrameWidth, imgSmallFrameWidth);
						layoutParams2.setMargins(4, 4, 0, 0);
						imageView3.setLayoutParams(layoutParams2);
						imageView4.getLayoutParams().height = imgSmallFrameWidth;
						imageView4.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
								imgSmallFrameWidth, imgSmallFrameWidth);
						layoutParams3.setMargins(0, 4, 0, 0);
						imageView4.setLayoutParams(layoutParams3);
						imageView5.getLayoutParams().height = imgSmallFrameWidth;
						imageView5.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(
								imgSmallFrameWidth, imgSmallFrameWidth);
						layoutParams4.setMargins(4, 4, 0, 0);
						imageView5.setLayoutParams(layoutParams4);
						imageView6.getLayoutParams().height = imgSmallFrameWidth;
						imageView6.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(
								imgSmallFrameWidth, imgSmallFrameWidth);
						layoutParams5.setMargins(4, 4, 0, 0);
						imageView6.setLayoutParams(layoutParams5);
						thePlaceholderFragment.photoLinearLayout
								.addView(photoView);
						imageView1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								viewPhoto(sharePhotos, share.content, 0);
							}
						});
						imageView2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								viewPhoto(sharePhotos, share.content, 1);
							}
						});
						imageView3.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								viewPhoto(sharePhotos, share.content, 2);
							}
						});
						imageView4.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								viewPhoto(sharePhotos, share.content, 3);
							}
						});
						imageView5.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								viewPhoto(sharePhotos, share.content, 4);
							}
						});
						imageView6.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								viewPhoto(sharePhotos, share.content, 5);
							}
						});
					} else if (photoNums == 7) {// 七张
						View photoView = LayoutInflater.from(
								thePlaceholderFragment.getActivity()).inflate(
								R.layout.layout_attachment_photo7, null);
						ImageView imageView1 = (ImageView) photoView
								.findViewById(R.id.attachment_layout_photo1);
						ImageView imageView2 = (ImageView) photoView
								.findViewById(R.id.attachment_layout_photo2);
						ImageView imageView3 = (ImageView) photoView
								.findViewById(R.id.attachment_layout_photo3);
						ImageView imageView4 = (ImageView) photoView
								.findViewById(R.id.attachment_layout_photo4);
						ImageView imageView5 = (ImageView) photoView
								.findViewById(R.id.attachment_layout_photo5);
						ImageView imageView6 = (ImageView) photoView
								.findViewById(R.id.attachment_layout_photo6);
						ImageView imageView7 = (ImageView) photoView
								.findViewById(R.id.attachment_layout_photo7);
						Setting.imageLoader.displayImage(
								sharePhotos.get(0).encodepath, imageView1,
								Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(
								sharePhotos.get(1).encodepath, imageView2,
								Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(
								sharePhotos.get(2).encodepath, imageView3,
								Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(
								sharePhotos.get(3).encodepath, imageView4,
								Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(
								sharePhotos.get(4).encodepath, imageView5,
								Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(
								sharePhotos.get(5).encodepath, imageView6,
								Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(
								sharePhotos.get(6).encodepath, imageView7,
								Setting.displayImageOptionsWithoutDefault);
						// Seven photos: six small squares, where the first and fourth have no left
						// margin and the fourth to sixth have 4 px top margins. They are followed
						// by a full-width strip, 1020 by 337 in the example.
						imageView1.getLayoutParams().height = imgSmallFrameWidth;
						imageView1.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								imgSmallFrameWidth, imgSmallFrameWidth);
						imageView1.setLayoutParams(layoutParams);
						imageView2.getLayoutParams().height = imgSmallFrameWidth;
						imageView2.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
								imgSmallFrameWidth, imgSmallFrameWidth);
						layoutParams1.setMargins(4, 0, 0, 0);
						imageView2.setLayoutParams(layoutParams1);
						imageView3.getLayoutParams().height = imgSmallFrameWidth;
						imageView3.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
								imgSmallFrameWidth, imgSmallFrameWidth);
						layoutParams2.setMargins(4, 0, 0, 0);
						imageView3.setLayoutParams(layoutParams2);
						imageView4.getLayoutParams().height = imgSmallFrameWidth;
						imageView4.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
								imgSmallFrameWidth, imgSmallFrameWidth);
						layoutParams3.setMargins(0, 4, 0, 0);
						imageView4.setLayoutParams(layoutParams3);
						imageView5.getLayoutParams().height = imgSmallFrameWidth;
						imageView5.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(
								imgSmallFrameWidth, imgSmallFrameWidth);
						layoutParams4.setMargins(4, 4, 0, 0);
						imageView5.setLayoutParams(layoutParams4);
						imageView6.getLayoutParams().height = imgSmallFrameWidth;
						imageView6.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(
								imgSmallFrameWidth, imgSmallFrameWidth);
						layoutParams5.setMargins(4, 4, 0, 0);
						imageView6.setLayoutParams(layoutParams5);
						imageView7.getLayoutParams().height = imgSmallFrameWidth;
						imageView7.getLayoutParams().width = imgFrameWidth;
						LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(
								imgFrameWidth, imgSmallFrameWidth);
						layoutParams6.setMargins(0, 4, 0, 0);
						imageView7.setLayoutParams(layoutParams6);
						thePlaceholderFragment.photoLinearLayout
								.addView(photoView);
						imageView1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								viewPhoto(sharePhotos, share.content, 0);
							}
						});
						imageView2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								viewPhoto(sharePhotos, share.content, 1);
							}
						});
						imageView3.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								viewPhoto(sharePhotos, share.content, 2);
							}
						});
						imageView4.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								viewPhoto(sharePhotos, share.content, 3);
							}
						});
						imageView5.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								viewPhoto(sharePhotos, share.content, 4);
							}
						});
						imageView6.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								viewPhoto(sharePhotos, share.content, 5);
							}
						});
						imageView7.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								viewPhoto(sharePhotos, share.content, 6);
							}
						});
					} else if (photoNums == 8) {// 八张
						View photoView = LayoutInflater.from(
								thePlaceholderFragment.getActivity()).inflate(
								R.layout.layout_attachment_photo8, null);
						ImageView imageView1 = (ImageView) photoView
								.findViewById(R.id.attachment_layout_photo1);
						ImageView imageView2 = (ImageView) photoView
								.findViewById(R.id.attachment_layout_photo2);
						ImageView imageView3 = (ImageView) photoView
								.findViewById(R.id.attachment_layout_photo3);
						ImageView imageView4 = (ImageView) photoView
								.findViewById(R.id.attachment_layout_photo4);
						ImageView imageView5 = (ImageView) photoView
								.findViewById(R.id.attachment_layout_photo5);
						ImageView imageView6 = (ImageView) photoView
								.findViewById(R.id.attachment_layout_photo6);
						ImageView imageView7 = (ImageView) photoView
								.findViewById(R.id.attachment_layout_photo7);
						ImageView imageView8 = (ImageView) photoView
								.findViewById(R.id.attachment_layout_photo8);
						Setting.imageLoader.displayImage(
								sharePhotos.get(0).encodepath, imageView1,
								Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(
								sharePhotos.get(1).encodepath, imageView2,
								Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(
								sharePhotos.get(2).encodepath, imageView3,
								Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(
								sharePhotos.get(3).encodepath, imageView4,
								Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(
								sharePhotos.get(4).encodepath, imageView5,
								Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(
								sharePhotos.get(5).encodepath, imageView6,
								Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(
								sharePhotos.get(6).encodepath, imageView7,
								Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(
								sharePhotos.get(7).encodepath, imageView8,
								Setting.displayImageOptionsWithoutDefault);
						// Eight photos: six small squares sized and spaced as in the seven-photo
						// case, then two half-width cells of 508 by 337 whose widths with one 4 px
						// gap add up to 1020.
						imageView1.getLayoutParams().height = imgSmallFrameWidth;
						imageView1.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								imgSmallFrameWidth, imgSmallFrameWidth);
						imageView1.setLayoutParams(layoutParams);
						imageView2.getLayoutParams().height = imgSmallFrameWidth;
						imageView2.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
								imgSmallFrameWidth, imgSmallFrameWidth);
						layoutParams1.setMargins(4, 0, 0, 0);
						imageView2.setLayoutParams(layoutParams1);
						imageView3.getLayoutParams().height = imgSmallFrameWidth;
						imageView3.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
								imgSmallFrameWidth, imgSmallFrameWidth);
						layoutParams2.setMargins(4, 0, 0, 0);
						imageView3.setLayoutParams(layoutParams2);
						imageView4.getLayoutParams().height = imgSmallFrameWidth;
						imageView4.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
								imgSmallFrameWidth, imgSmallFrameWidth);
						layoutParams3.setMargins(0, 4, 0, 0);
						imageView4.setLayoutParams(layoutParams3);
						imageView5.getLayoutParams().height = imgSmallFrameWidth;
						imageView5.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(
								imgSmallFrameWidth, imgSmallFrameWidth);
						layoutParams4.setMargins(4, 4, 0, 0);
						imageView5.setLayoutParams(layoutParams4);
						imageView6.getLayoutParams().height = imgSmallFrameWidth;
						imageView6.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(
								imgSmallFrameWidth, imgSmallFrameWidth);
						layoutParams5.setMargins(4, 4, 0, 0);
						imageView6.setLayoutParams(layoutParams5);
						imageView7.getLayoutParams().height = imgSmallFrameWidth;
						imageView7.getLayoutParams().width = imgHalfWidth;
						LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(
								imgHalfWidth, imgSmallFrameWidth);
						layoutParams6.setMargins(0, 4, 0, 0);
						imageView7.setLayoutParams(layoutParams6);
						imageView8.getLayoutParams().height = imgSmallFrameWidth;
						imageView8.getLayoutParams().width = imgHalfWidth;
						LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams(
								imgHalfWidth, imgSmallFrameWidth);
						layoutParams7.setMargins(4, 4, 0, 0);
						imageView8.setLayoutParams(layoutParams7);
						thePlaceholderFragment.photoLinearLayout
								.addView(photoView);
						imageView1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								viewPhoto(sharePhotos, share.content, 0);
							}
						});
						imageView2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								viewPhoto(sharePhotos, share.content, 1);
							}
						});
						imageView3.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								viewPhoto(sharePhotos, share.content, 2);
							}
						});
						imageView4.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								viewPhoto(sharePhotos, share.content, 3);
							}
						});
						imageView5.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								viewPhoto(sharePhotos, share.content, 4);
							}
						});
						imageView6.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								viewPhoto(sharePhotos, share.content, 5);
							}
						});
						imageView7.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								viewPhoto(sharePhotos, share.content, 6);
							}
						});
						imageView8.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								viewPhoto(sharePhotos, share.content, 7);
							}
						});
					} else if (photoNums >= 9) {// 九张
						// Nine or more rows use the nine-cell layout and show only the first nine,
						// but each listener still passes the whole list to the viewer.
						View photoView = LayoutInflater.from(
								thePlaceholderFragment.getActivity()).inflate(
								R.layout.layout_attachment_photo9, null);
						ImageView imageView1 = (ImageView) photoView
								.findViewById(R.id.attachment_layout_photo1);
						ImageView imageView2 = (ImageView) photoView
								.findViewById(R.id.attachment_layout_photo2);
						ImageView imageView3 = (ImageView) photoView
								.findViewById(R.id.attachment_layout_photo3);
						ImageView imageView4 = (ImageView) photoView
								.findViewById(R.id.attachment_layout_photo4);
						ImageView imageView5 = (ImageView) photoView
								.findViewById(R.id.attachment_layout_photo5);
						ImageView imageView6 = (ImageView) photoView
								.findViewById(R.id.attachment_layout_photo6);
						ImageView imageView7 = (ImageView) photoView
								.findViewById(R.id.attachment_layout_photo7);
						ImageView imageView8 = (ImageView) photoView
								.findViewById(R.id.attachment_layout_photo8);
						ImageView imageView9 = (ImageView) photoView
								.findViewById(R.id.attachment_layout_photo9);
						Setting.imageLoader.displayImage(
								sharePhotos.get(0).encodepath, imageView1,
								Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(
								sharePhotos.get(1).encodepath, imageView2,
								Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(
								sharePhotos.get(2).encodepath, imageView3,
								Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(
								sharePhotos.get(3).encodepath, imageView4,
								Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(
								sharePhotos.get(4).encodepath, imageView5,
								Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(
								sharePhotos.get(5).encodepath, imageView6,
								Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(
								sharePhotos.get(6).encodepath, imageView7,
								Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(
								sharePhotos.get(7).encodepath, imageView8,
								Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(
								sharePhotos.get(8).encodepath, imageView9,
								Setting.displayImageOptionsWithoutDefault);

						// Nine small squares: the first, fourth and seventh have no left margin,
						// and from the fourth on each has a 4 px top margin.
						imageView1.getLayoutParams().height = imgSmallFrameWidth;
						imageView1.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								imgSmallFrameWidth, imgSmallFrameWidth);
						imageView1.setLayoutParams(layoutParams);
						imageView2.getLayoutParams().height = imgSmallFrameWidth;
						imageView2.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
								imgSmallFrameWidth, imgSmallFrameWidth);
						layoutParams1.setMargins(4, 0, 0, 0);
						imageView2.setLayoutParams(layoutParams1);
						imageView3.getLayoutParams().height = imgSmallFrameWidth;
						imageView3.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
								imgSmallFrameWidth, imgSmallFrameWidth);
						layoutParams2.setMargins(4, 0, 0, 0);
						imageView3.setLayoutParams(layoutParams2);
						imageView4.getLayoutParams().height = imgSmallFrameWidth;
						imageView4.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
								imgSmallFrameWidth, imgSmallFrameWidth);
						layoutParams3.setMargins(0, 4, 0, 0);
						imageView4.setLayoutParams(layoutParams3);
						imageView5.getLayoutParams().height = imgSmallFrameWidth;
						imageView5.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(
								imgSmallFrameWidth, imgSmallFrameWidth);
						layoutParams4.setMargins(4, 4, 0, 0);
						imageView5.setLayoutParams(layoutParams4);
						imageView6.getLayoutParams().height = imgSmallFrameWidth;
						imageView6.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(
								imgSmallFrameWidth, imgSmallFrameWidth);
						layoutParams5.setMargins(4, 4, 0, 0);
						imageView6.setLayoutParams(layoutParams5);
						imageView7.getLayoutParams().height = imgSmallFrameWidth;
						imageView7.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(
								imgSmallFrameWidth, imgSmallFrameWidth);
						layoutParams6.setMargins(0, 4, 0, 0);
						imageView7.setLayoutParams(layoutParams6);
						imageView8.getLayoutParams().height = imgSmallFrameWidth;
						imageView8.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams(
								imgSmallFrameWidth, imgSmallFrameWidth);
						layoutParams7.setMargins(4, 4, 0, 0);
						imageView8.setLayoutParams(layoutParams7);
						imageView9.getLayoutParams().height = imgSmallFrameWidth;
						imageView9.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams layoutParams8 = new LinearLayout.LayoutParams(
								imgSmallFrameWidth, imgSmallFrameWidth);
						layoutParams8.setMargins(4, 4, 0, 0);
						imageView9.setLayoutParams(layoutParams8);
						thePlaceholderFragment.photoLinearLayout
								.addView(photoView);
						imageView1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								viewPhoto(sharePhotos, share.content, 0);
							}
						});
						imageView2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								viewPhoto(sharePhotos, share.content, 1);
							}
						});
						imageView3.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								viewPhoto(sharePhotos, share.content, 2);
							}
						});
						imageView4.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								viewPhoto(sharePhotos, share.content, 3);
							}
						});
						imageView5.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								viewPhoto(sharePhotos, share.content, 4);
							}
						});
						imageView6.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								viewPhoto(sharePhotos, share.content, 5);
							}
						});
						imageView7.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								viewPhoto(sharePhotos, share.content, 6);
							}
						});
						imageView8.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								viewPhoto(sharePhotos, share.content, 7);
							}
						});
						imageView9.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								viewPhoto(sharePhotos, share.content, 8);
							}
						});
					}
				}
				// The share text goes through ChatEmotion.formatWithEmotion with the emotion list
				// and size from Setting before it is shown.
				thePlaceholderFragment.contentTextView.setText(ChatEmotion
						.formatWithEmotion(share.content, Setting
								.getEmotions(), thePlaceholderFragment
								.getActivity(), Setting
								.getEmotionSize(thePlaceholderFragment
										.getActivity())));

			}

			/**
			 * 查看照片
			 * 
			 * @param sharePhotoList
			 * @param content
			 * @param position
			 */
			final void viewPhoto(List<SharePhoto> sharePhotoList,
					String content, int position) {
				// Builds three lists of equal length (full paths, thumbnails, and the share text
				// once per photo) and starts ViewPhotoActivity at the tapped index under default.
				// Example: with 3 photos, a tap on the second sends lists of 3 and default 1. The
				// intent is started from the fragment of the last handled message.
				Intent intent = new Intent(
						thePlaceholderFragment.getActivity(),
						ViewPhotoActivity.class);
				ArrayList<String> paths = new ArrayList<String>();
				ArrayList<String> names = new ArrayList<String>();
				ArrayList<String> thumbs = new ArrayList<String>();
				// One entry per photo in every list keeps the three lists aligned by index.
				for (SharePhoto sharePhoto : sharePhotoList) {
					paths.add(sharePhoto.path);
					thumbs.add(sharePhoto.encodepath);
					names.add(content);
				}
				intent.putStringArrayListExtra("path", paths);
				intent.putStringArrayListExtra("thumb", thumbs);
				intent.putStringArrayListExtra("name", names);
				// The index is a position in sharePhotoList, so it must stay below the list size.
				intent.putExtra("default", position);
				thePlaceholderFragment.startActivity(intent);
			}
		}
	}

	/**
	 * 点赞选项卡
	 * 
	 * 
	 */
	public static class LikeFragment extends Fragment {
		private ListView listView = null;// 点赞列表
		private TextView notFoundTextView = null;// 无数据时显示
		private ImageView likeImageView = null;// 点赞
		/**
		 * likeList and userList are parallel: entry i of userList holds the name and avatar for
		 * like i. loadLikeList keeps them in step, and the adapter reads both by the same
		 * position.
		 */
		List<ShareLike> likeList = new ArrayList<ShareLike>();// 点赞列表
		private List<Map<String, String>> userList = new ArrayList<Map<String, String>>();// 用户信息（头像、昵称）
		private LikeAdapter likeAdapter = new LikeAdapter();// 列表适配器
		/**
		 * The handlers are created with the fragment, so they are bound to that thread's looper
		 * and hold the fragment only weakly.
		 */
		private InitLikeHandler initLikeHandler = new InitLikeHandler(this);// 初始化数据
		LikeHandler likeHandler = new LikeHandler(this);// 点赞/取消点赞
		LoadLikeHandler loadLikeHandler = new LoadLikeHandler(this);// 加载数据
		/**
		 * Read from the local table when the view is created, and used here only to pick the first
		 * icon.
		 */
		boolean isLike = false;// 是否赞过些简报，默认否
		/**
		 * Set by InitLikeHandler before a sync starts; while it is true, further init messages do
		 * nothing.
		 */
		boolean isLoading = false;// 是否正在同步或加载数据
		boolean isSyncAll = false;// 是否全同步过
		/**
		 * Used as a row count (page size), not as a start position.
		 */
		int offset = 50;// 每次加载数据数
		/**
		 * Sets up the list with its empty view and picks the like icon from whether the signed-in
		 * user already liked this share. It then attaches the click and scroll listeners and posts
		 * the first load.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(
					R.layout.fragment_sharedetail_like, container, false);
			listView = (ListView) rootView
					.findViewById(R.id.sharedetaillike_fragment_list);
			notFoundTextView = (TextView) rootView
					.findViewById(R.id.sharedetaillike_fragment_notfound);
			likeImageView = (ImageView) rootView
					.findViewById(R.id.sharedetaillike_fragment_like);
			listView.setAdapter(likeAdapter);
			listView.setEmptyView(notFoundTextView);
			DBShareLike dbShareLike = new DBShareLike(
					Setting.getDB(getActivity()));
			// Uses the static id, so the check is for the share of the screen in front.
			isLike = dbShareLike.isLike(Setting.userAccount.hid, id);
			// unlike_toggle is shown when the share is already liked and like_toggle otherwise;
			// LikeHandler switches between the same two images.
			if (isLike) {
				likeImageView.setImageResource(R.drawable.unlike_toggle);
			} else {
				likeImageView.setImageResource(R.drawable.like_toggle);
			}
			// 点赞/取消点赞
			likeImageView.setOnClickListener(new ShareDetailLikeClickListener(this));
			listView.setOnScrollListener(new ShareDetailLikeScrollListener(this));
			initLikeHandler.obtainMessage().sendToTarget();
			return rootView;
		}

		/**
		 * 加载点赞列表
		 * 
		 * @param begin
		 * @param offset
		 * @param context
		 */
		private void loadLikeList(int begin, int offset, Context context) {
			// A begin of 0 or less starts over with new lists; a positive begin keeps the current
			// rows and adds whatever the query returns. Example: begin 0 with offset 50 rebuilds
			// the list from up to 50 stored likes.
			if (begin <= 0) {
				likeList = new ArrayList<ShareLike>();
				userList = new ArrayList<Map<String, String>>();
			}
			DBShareLike dbShareLike = new DBShareLike(
					Setting.getDB(context));
			List<ShareLike> shareLikes = dbShareLike.getListBySharePrmid(id,begin,offset, 1);
			// An empty result leaves the lists as they were after the reset above, so after a
			// reset the list's empty view shows.
			if (!shareLikes.isEmpty()) {
				likeList.addAll(shareLikes);
				DBUserAccount dbUserAccount = new DBUserAccount(
						Setting.getDB(context));
				DBUserAvatar dbUserAvatar = new DBUserAvatar(
						Setting.getDB(context));
				// Each like costs one account lookup and one avatar lookup, added in the same
				// order so userList stays aligned with likeList.
				for (ShareLike shareLike : shareLikes) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("name", dbUserAccount.getInfoArrByPrimid(shareLike.userprimid).username);
					map.put("avatar", dbUserAvatar.getAvatar(shareLike.userprimid, 1, context));
					userList.add(map);
				}
			}
		}

		/**
		 * 点赞列表适配器
		 * 
		 * 
		 */
		class LikeAdapter extends BaseAdapter {
			final LikeFragment fragment = LikeFragment.this;
			/**
			 * Reassigned on every getView call; they only ever hold the row being bound.
			 */
			private ImageView avatarImageView = null;
			private LinearLayout linearLayout = null;
			private TextView nameTextView = null;

			@Override
			public int getCount() {
				return likeList.size();
			}

			@Override
			public Object getItem(int position) {
				return likeList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			/**
			 * Reuses convertView when one is given and looks up its children each time. The name
			 * and avatar come from userList, and the profile target from likeList at the same
			 * position.
			 */
			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				if (convertView == null) {
					convertView = getActivity().getLayoutInflater().inflate(
							R.layout.layout_sharedetail_like, parent, false);
				}
				avatarImageView = (ImageView) convertView
						.findViewById(R.id.sharedetaillike_layout_avatar);
				linearLayout = (LinearLayout) convertView
						.findViewById(R.id.sharedetaillike_layout_outline);
				nameTextView = (TextView) convertView
						.findViewById(R.id.sharedetaillike_layout_name);
				nameTextView.setText(userList.get(position).get("name").toString());
				Setting.imageLoader.displayImage(userList.get(position).get("avatar").toString(), avatarImageView, Setting.displayImageOptions);
				linearLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								ProfileActivity.class);
						// position is final and captured, so each row's listener opens the profile
						// of the like it was bound to.
						intent.putExtra("id", likeList.get(position).userprimid);
						startActivity(intent);
					}
				});
				return convertView;
			}
		}

		/**
		 * 初始化点赞数据
		 * 
		 * 
		 */
		static class InitLikeHandler extends Handler {
			/**
			 * Holds the fragment weakly, so a queued message does not keep it alive after its view
			 * is gone.
			 */
			private WeakReference<LikeFragment> likeFragment = null;
			LikeFragment theLikeFragment = null;

			public InitLikeHandler(LikeFragment likeFragment) {
				this.likeFragment = new WeakReference<LikeFragment>(likeFragment);
			}

			/**
			 * Runs only when no load is in progress. It marks loading, resets isSyncAll, shows the
			 * first stored page at once, then shows the bar and starts the like sync for this
			 * share and its author.
			 */
			@Override
			public void handleMessage(Message msg) {
				theLikeFragment = (LikeFragment) this.likeFragment.get();
				if (theLikeFragment == null
						|| theLikeFragment.getActivity() == null
						|| theLikeFragment.getActivity().isFinishing()) {
					return;
				}
				// This guard makes repeated init posts, such as the one LikeHandler sends after
				// every toggle, a no-op while a sync is still running.
				if (theLikeFragment.isLoading == false) {
					theLikeFragment.isLoading=true;
					theLikeFragment.isSyncAll = false;
					theLikeFragment.loadLikeList(0, theLikeFragment.offset, theLikeFragment.getActivity());
					theLikeFragment.likeAdapter.notifyDataSetChanged();
					// Shown after the stored page is on screen, so old data is visible while the
					// sync runs.
					progressBar.setVisibility(View.VISIBLE);
					SyncShare syncShare = new SyncShare();
					syncShare.setOnSynShareLikeCallBack(new InitLikeHandlerCallBack(this));
					// The callback is registered first so it is in place when syncShareLike
					// reports.
					syncShare.syncShareLike(id, share.userprimid, "", "", 0, theLikeFragment.offset, theLikeFragment.getActivity());
				} 
			}
		}

		/**
		 * 点赞
		 * 
		 * 
		 */
		static class LikeHandler extends Handler {
			private WeakReference<LikeFragment> likeFragment = null;
			private LikeFragment theLikeFragment = null;

			public LikeHandler(LikeFragment likeFragment) {
				this.likeFragment = new WeakReference<LikeFragment>(likeFragment);
			}

			/**
			 * Handles the outcome of a like toggle. On code 1, msg.obj tells the new state; other
			 * codes only show a toast. The bar is hidden on every outcome once the fragment check
			 * passes.
			 */
			@Override
			public void handleMessage(Message msg) {
				theLikeFragment = (LikeFragment) this.likeFragment.get();
				if (theLikeFragment == null
						|| theLikeFragment.getActivity() == null
						|| theLikeFragment.getActivity().isFinishing()) {
					return;
				}
				if (msg.what == 1) {// 点赞成功
					// On success msg.obj must be a non-null Integer; 1 means the share is now
					// liked, any other value that it is not.
					if (((Integer)msg.obj)==1) {
						theLikeFragment.likeImageView.setImageResource(R.drawable.unlike_toggle);
						Toast.makeText(theLikeFragment.getActivity(), "赞", Toast.LENGTH_LONG).show();
					}else {
						theLikeFragment.likeImageView.setImageResource(R.drawable.like_toggle);
						Toast.makeText(theLikeFragment.getActivity(), "取消赞", Toast.LENGTH_LONG).show();
					}
					// The header is refreshed first and the list reload posted second; both run
					// later on the main looper in that order.
					initHandler.obtainMessage().sendToTarget();//更新赞数量
					theLikeFragment.initLikeHandler.obtainMessage().sendToTarget();
				} else if (msg.what == -100) {
					Toast.makeText(theLikeFragment.getActivity(), "网络错误，请重试",
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(theLikeFragment.getActivity(), "赞失败，请重试",
							Toast.LENGTH_LONG).show();
				}
				// Hidden on failures too, so a failed toggle does not leave the bar showing.
				progressBar.setVisibility(View.GONE);
			}
		}

		/**
		 * 加载点赞
		 * 
		 * 
		 */
		static class LoadLikeHandler extends Handler {
			private WeakReference<LikeFragment> likeFragment = null;
			private LikeFragment theLikeFragment = null;

			public LoadLikeHandler(LikeFragment likeFragment) {
				this.likeFragment = new WeakReference<LikeFragment>(
						likeFragment);
			}

			/**
			 * On code 1, msg.obj is an Integer added to the page size, and the list is rebuilt
			 * from row 0 with that many rows; for example, offset 50 with obj 30 reloads up to 80.
			 * Code -100 shows a network error, and other codes only hide the bar. The offset field
			 * itself is not changed here.
			 */
			@Override
			public void handleMessage(Message msg) {
				theLikeFragment = (LikeFragment) this.likeFragment
						.get();
				if (theLikeFragment == null
						|| theLikeFragment.getActivity() == null
						|| theLikeFragment.getActivity().isFinishing()) {
					return;
				}

				if (msg.what == 1) {// 同步成功
					// Starting at 0 replaces both parallel lists instead of appending, so rows
					// already shown are not duplicated.
					theLikeFragment.loadLikeList(0,
							theLikeFragment.offset
									+ (Integer) msg.obj,
							theLikeFragment.getActivity());
					theLikeFragment.likeAdapter.notifyDataSetChanged();
				} else if (msg.what == -100) {
					Toast.makeText(theLikeFragment.getActivity(), "网络错误，请重试",
							Toast.LENGTH_LONG).show();
				}
				progressBar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 评论选项卡
	 * 
	 * 
	 */
	public static class CommentFragment extends Fragment {
		private ListView listView = null;// 列表视图
		private TextView notFoundTextView = null;// 无数据时显示
		private ImageView moreImageView = null;// 更多图标
		private ImageView sendImageView = null;// 发表评论/确认修改
		/**
		 * Package-visible so the activity's back handling can see an unsent draft.
		 */
		EditText contentEditText = null;// 评论内容
		/**
		 * Also read by the activity's back handling, which closes it before anything else.
		 */
		GridView emotionGridView = null;//表情
		/**
		 * Used by the emotion toggle to show or hide the soft keyboard.
		 */
		InputMethodManager inputMethodManager = null;
		/**
		 * commentList and userList are parallel in the same way as in LikeFragment: position i in
		 * both describes the same comment.
		 */
		List<ShareComment> commentList = new ArrayList<ShareComment>();// 评论数据
		List<Map<String, String>> userList = new ArrayList<Map<String, String>>();// 用户信息（头像、昵称）
		int atUserPrimid = 0;// 被艾特用户原始ID，默认0，单击回复时赋值，发表评论后置0
		DeleteHandler deleteHandler = new DeleteHandler(this);// 删除评论Handler
		private InitCommentHandler initCommentHandler = new InitCommentHandler(this);// 初始化评论数据
		CommentHandler commentHandler = new CommentHandler(this);// 评论
		LoadCommentHandler loadCommentHandler = new LoadCommentHandler(this);// 加载评论Handler
		private CommentAdapter commentAdapter = new CommentAdapter();// 列表适配器
		/**
		 * A row count per load, not a start position.
		 */
		int offset = 50;// 每次加载数据数
		boolean isSyncAll = false;// 是否全同步过
		/**
		 * Set by InitCommentHandler once it starts a sync; while true, further init messages do
		 * nothing.
		 */
		boolean isLoading=false;
		/**
		 * 加载评论
		 * 
		 * @param begin
		 * @param offset
		 * @param context
		 */
		private void loadComment(int begin, int offset, Context context) {
			// Works like loadLikeList but on the comment table: a begin of 0 or less starts new
			// lists, and each returned comment gets a matching name and avatar entry.
			if (begin <= 0) {
				commentList = new ArrayList<ShareComment>();
				userList = new ArrayList<Map<String, String>>();
			}
			// The table is opened with getActivity() rather than the context argument, so this
			// needs the fragment to be attached even though a context is passed in.
			DBShareComment dbShareComment= new DBShareComment(
					Setting.getDB(getActivity()));
			List<ShareComment> shareComments = dbShareComment.getListBySharePrmid(id,begin,offset, 1);
			if (!shareComments.isEmpty()) {
				commentList.addAll(shareComments);// 增加简报评论
				DBUserAccount dbUserAccount = new DBUserAccount(
						Setting.getDB(context));
				DBUserAvatar dbUserAvatar = new DBUserAvatar(
						Setting.getDB(context));
				for (ShareComment shareComment : shareComments) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("name", dbUserAccount.getInfoArrByPrimid(shareComment.userprimid).username);//从数据库中获取昵称
					map.put("avatar", dbUserAvatar.getAvatar(shareComment.userprimid, 1, getActivity()));//从数据库中获取头像路径
					userList.add(map);

				}
			}
		}

		/**
		 * Binds the list, the input and the emotion grid, and wires the emotion toggle plus the
		 * send and scroll listeners. It then posts the first load.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(
					R.layout.fragment_sharedetail_comment, container, false);
			listView = (ListView) rootView
					.findViewById(R.id.sharedetailcomment_fragment_list);
			notFoundTextView = (TextView) rootView
					.findViewById(R.id.sharedetailcomment_fragment_notfound);
			moreImageView = (ImageView) rootView
					.findViewById(R.id.sharedetailcomment_fragment_more);
			sendImageView = (ImageView) rootView
					.findViewById(R.id.sharedetailcomment_fragment_send);
			contentEditText = (EditText) rootView
					.findViewById(R.id.sharedetailcomment_fragment_content);
			emotionGridView= (GridView) rootView.findViewById(R.id.sharedetailcomment_fragment_emotion_list);
			// Fetched on each view creation.
			inputMethodManager= (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);// 软键盘控制
			emotionGridView.setAdapter(new EmotionAdapter());
			// 表情
			moreImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The grid and the soft keyboard are not shown together: showing one hides the
					// other. Showing the keyboard first moves focus to the input; showing the grid
					// clears focus and hides the keyboard.
					if (emotionGridView.getVisibility()==View.VISIBLE) {
						contentEditText.requestFocus();//获取输入焦点
						inputMethodManager.showSoftInput(contentEditText, InputMethodManager.SHOW_FORCED);//显示软键盘
						emotionGridView.setVisibility(View.GONE);
					}else {
						contentEditText.clearFocus();//失去输入焦点	 
						inputMethodManager.hideSoftInputFromWindow(contentEditText.getWindowToken(), 0);
						emotionGridView.setVisibility(View.VISIBLE);
					}
				}
			});
			listView.setAdapter(commentAdapter);
			listView.setEmptyView(notFoundTextView);
			// 发表评论
			sendImageView.setOnClickListener(new ShareDetailSendCommentListener(this));
			// 滑屏
			listView.setOnScrollListener(new ShareDetailCommentScrollListener(this));
			initCommentHandler.obtainMessage().sendToTarget();// 加载评论
			return rootView;
		}

		
		/**
		 * 表情列表适配器
		 * 
		 * 
		 */
		class EmotionAdapter extends BaseAdapter {
			final CommentFragment fragment = CommentFragment.this;
			private ImageView emotionImageView = null;
			List<Emotion> emotionList = new ArrayList<Emotion>();

			/**
			 * Takes the emotion list from Setting once. Grid positions given to the listeners are
			 * indexes into this list.
			 */
			public EmotionAdapter() {
				emotionList = Setting.getEmotions();
			}

			@Override
			public int getCount() {
				return emotionList.size();
			}

			@Override
			public Object getItem(int position) {
				return emotionList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			/**
			 * Reuses the cell view when given, loads the emotion image, and gives the cell a tap
			 * listener and a long-press listener that both carry its position.
			 */
			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				if (convertView == null) {
					convertView = getActivity().getLayoutInflater().inflate(
							R.layout.layout_emotion, parent, false);
				}
				emotionImageView = (ImageView) convertView.findViewById(R.id.emotion_layout_photo);
				Setting.imageLoader.displayImage("drawable://" + emotionList.get(position).r, emotionImageView, Setting.displayImageOptionsWithoutDefault);
				// 单击
				emotionImageView.setOnClickListener(new EmotionInsertListener(this, position));
				// 长按
				emotionImageView.setOnLongClickListener(new ShareDetailEmotionLongClickListener(this, position));
				return convertView;
			}
		}
		
		/**
		 * 评论列表适配器
		 * 
		 * 
		 */
		class CommentAdapter extends BaseAdapter {
			final CommentFragment fragment = CommentFragment.this;
			ImageView avatarImageView = null;
			private TextView nameTextView = null;
			private TextView contentTextView = null;
			private TextView timeTextView = null;
			private TextView moreTextView = null;

			@Override
			public int getCount() {
				return commentList.size();
			}

			@Override
			public Object getItem(int position) {
				return commentList.get(position);
			}
			@Override
			public long getItemId(int position) {
				return position;
			}
			/**
			 * Every row reports itself disabled, so the list handles no row taps or selection
			 * itself. Taps go only to the avatar, name and action views inside each row.
			 */
			@Override
			public boolean areAllItemsEnabled() {
				return false;
			}

			@Override
			public boolean isEnabled(int position) {
				return false;
			}

			/**
			 * Binds the avatar, name, content and short time from the two parallel lists, then
			 * labels the action view by who wrote what. It shows 删除 for the user's own comment, 更多
			 * for someone else's comment on the user's own share, and 回复 otherwise. The action
			 * listener receives this adapter and the row position.
			 */
			@Override
			public View getView(final int position, View convertView,ViewGroup parent) {
				if (convertView == null) {
					convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_share_comment, parent,false);
				}
				avatarImageView = (ImageView) convertView.findViewById(R.id.sharecomment_layout_avatar);
				nameTextView = (TextView) convertView.findViewById(R.id.sharecomment_layout_name);
				contentTextView = (TextView) convertView.findViewById(R.id.sharecomment_layout_content);
				timeTextView = (TextView) convertView.findViewById(R.id.sharecomment_layout_time);
				moreTextView = (TextView) convertView.findViewById(R.id.sharecomment_layout_more);
				Setting.imageLoader.displayImage(userList.get(position).get("avatar").toString(), avatarImageView, Setting.displayImageOptions);
				nameTextView.setText(userList.get(position).get("name").toString());
				contentTextView.setText(ChatEmotion.formatWithEmotion(commentList.get(position).content,
								Setting.getEmotions(), getActivity(),Setting.getEmotionSize(getActivity())));
				timeTextView.setText(Functions.getShortDateTimeString(commentList.get(position).createtime));
				// 用户头像
				avatarImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),ProfileActivity.class);
						intent.putExtra("id", commentList.get(position).userprimid);
						startActivity(intent);
					}
				});
				// 用户昵称
				nameTextView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						avatarImageView.performClick();
					}
				});
				// Ownership is decided by comparing ids with the signed-in user's hid, checking
				// the comment's author before the share's author.
				if (commentList.get(position).userprimid == Setting.userAccount.hid) {// 自己的评论
					moreTextView.setText("删除");
				} else if (share.userprimid == Setting.userAccount.hid && commentList.get(position).userprimid != Setting.userAccount.hid) {// 自己的简报，别人评论
					moreTextView.setText("更多");
				} else {
					moreTextView.setText("回复");
				}
				moreTextView.setOnClickListener(new ShareDetailCommentItemClickListener(this, position));
				return convertView;
			}
		}

		/**
		 * 评论
		 * 
		 * 
		 */
		static class CommentHandler extends Handler {
			private WeakReference<CommentFragment> commentFragment = null;
			private CommentFragment theCommentFragment = null;

			public CommentHandler(CommentFragment commentFragment) {
				this.commentFragment = new WeakReference<CommentFragment>(commentFragment);
			}

			/**
			 * On code 1 it clears the draft, resets the hint, refreshes the header and posts a
			 * reload. Code -100 and other failures only show a toast and keep the draft for
			 * another try. The bar is hidden in every case that passes the fragment check.
			 */
			@Override
			public void handleMessage(Message msg) {
				theCommentFragment = (CommentFragment) this.commentFragment.get();
				if (theCommentFragment == null
						|| theCommentFragment.getActivity() == null
						|| theCommentFragment.getActivity().isFinishing()) {
					return;
				}
				if (msg.what == 1) {// 评论成功
					Toast.makeText(theCommentFragment.getActivity(), "评论成功",Toast.LENGTH_LONG).show();
					// Emptying the text also means the back key no longer warns about an unsent
					// comment.
					theCommentFragment.contentEditText.setText("");
					theCommentFragment.contentEditText.setHint("评论内容");
					// The header refresh is posted before the list reload, and both run later on
					// the main looper in that order.
					initHandler.obtainMessage().sendToTarget();// 更新评论数量
					theCommentFragment.initCommentHandler.obtainMessage().sendToTarget();// 刷新评论
				} else if (msg.what == -100) {
					Toast.makeText(theCommentFragment.getActivity(), "网络错误，请重试",Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(theCommentFragment.getActivity(), "评论失败，请重试",Toast.LENGTH_LONG).show();
				}
				progressBar.setVisibility(View.GONE);
			}
		}

		/**
		 * 删除评论
		 * 
		 * 
		 */
		static class DeleteHandler extends Handler {
			private WeakReference<CommentFragment> commentFragment = null;
			private CommentFragment theCommentFragment = null;

			public DeleteHandler(CommentFragment commentFragment) {
				this.commentFragment = new WeakReference<CommentFragment>(commentFragment);
			}

			/**
			 * On success the header is refreshed and the list rebuilt from row 0 with one row
			 * fewer than is currently shown. Failures only show a toast, and the bar is hidden
			 * either way.
			 */
			@Override
			public void handleMessage(Message msg) {
				theCommentFragment = (CommentFragment) this.commentFragment.get();
				if (theCommentFragment == null
						|| theCommentFragment.getActivity() == null
						|| theCommentFragment.getActivity().isFinishing()) {
					return;
				}
				if (msg.what == 1) {// 删除成功
					initHandler.obtainMessage().sendToTarget();// 更新评论数量
					// Example: with 12 comments listed, this reloads up to 11 from row 0, so the
					// list shrinks by the one deleted.
					theCommentFragment.loadComment(0,theCommentFragment.commentList.size() - 1,theCommentFragment.getActivity());// 重新加载，数量减一
					theCommentFragment.commentAdapter.notifyDataSetChanged();// 更新评论
					Toast.makeText(theCommentFragment.getActivity(), "成功删除评论",Toast.LENGTH_LONG).show();
				} else if (msg.what == -100) {
					Toast.makeText(theCommentFragment.getActivity(), "网络错误，请重试",Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(theCommentFragment.getActivity(), "删除评论失败，请重试",Toast.LENGTH_LONG).show();
				}
				progressBar.setVisibility(View.GONE);
			}
		}

		/**
		 * 初始化评论
		 * 
		 * 
		 */
		static class InitCommentHandler extends Handler {
			private WeakReference<CommentFragment> commentFragment = null;
			CommentFragment theCommentFragment = null;

			public InitCommentHandler(CommentFragment commentFragment) {
				this.commentFragment = new WeakReference<CommentFragment>(commentFragment);
			}

			/**
			 * Same pattern as InitLikeHandler, but the stored page is loaded and shown before
			 * isLoading is set. The callback is registered before syncShareComment starts.
			 */
			@Override
			public void handleMessage(Message msg) {
				theCommentFragment = (CommentFragment) this.commentFragment.get();
				if (theCommentFragment == null|| theCommentFragment.getActivity() == null|| theCommentFragment.getActivity().isFinishing()) {
					return;
				}

				// Repeated init posts, such as the one CommentHandler sends after a new comment,
				// do nothing while a sync is running.
				if (theCommentFragment.isLoading==false) {// 加载评论前处理
					theCommentFragment.loadComment(0, theCommentFragment.offset, theCommentFragment.getActivity());
					theCommentFragment.commentAdapter.notifyDataSetChanged();// 更新评论
					progressBar.setVisibility(View.VISIBLE);
					theCommentFragment.isSyncAll = false;
					theCommentFragment.isLoading=true;
					SyncShare syncShare = new SyncShare();
					syncShare.setOnSynShareCommentCallBack(new InitCommentCallBack(this));
					syncShare.syncShareComment(id,share.userprimid, "", "", 0,theCommentFragment.offset, theCommentFragment.getActivity());
				} 
			}
		}

		/**
		 * 加载评论Handler
		 * 
		 * 
		 */
		static class LoadCommentHandler extends Handler {
			private WeakReference<CommentFragment> commentFragment = null;
			private CommentFragment theCommentFragment = null;

			public LoadCommentHandler(CommentFragment commentFragment) {
				this.commentFragment = new WeakReference<CommentFragment>(commentFragment);
			}

			/**
			 * On code 1, msg.obj must be an Integer, and the list is rebuilt from row 0 with the
			 * page size plus that value; for example, 50 + 20 reloads up to 70. Code -100 shows a
			 * network error, and any other code only hides the bar.
			 */
			@Override
			public void handleMessage(Message msg) {
				theCommentFragment = (CommentFragment) this.commentFragment.get();
				if (theCommentFragment == null|| theCommentFragment.getActivity() == null|| theCommentFragment.getActivity().isFinishing()) {
					return;
				}
				if (msg.what == 1) {// 同步成功
					// Starting at 0 replaces both parallel lists, so comments already shown are
					// loaded again rather than appended twice.
					theCommentFragment.loadComment(0,theCommentFragment.offset+(Integer)msg.obj, theCommentFragment.getActivity());
					theCommentFragment.commentAdapter.notifyDataSetChanged();
				} else if (msg.what == -100) {
					Toast.makeText(theCommentFragment.getActivity(), "网络错误，请重试",Toast.LENGTH_LONG).show();
				}
				progressBar.setVisibility(View.GONE);
			}
		}
	}
}

/*
 * Shows one secret, read locally by the "id" extra, as a header above four pages: detail text with
 * photos, comments, likes and exposures. The pages share static fields: id, secretDescription, the
 * author's and the viewer's per-secret rows, the progress bar, initHandler and the page size
 * offset. onCreate must set id and secretDescription before any fragment or handler reads them,
 * and it finishes without building views when the record's primid is not positive. Each list first
 * shows local rows, then syncs from the server; results reach the UI through weakly referenced
 * Handlers, and success on a page posts to initHandler to redraw the header.
 */
package cn.dratalia.bigxu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import cn.dratalia.base.SecretPage;
import cn.dratalia.data.DBSecretDescription;
import cn.dratalia.data.DBSecretDescriptionComment;
import cn.dratalia.data.DBSecretDescriptionUser;
import cn.dratalia.data.DBSecretPhoto;
import cn.dratalia.data.DBSecretUserInfo;
import cn.dratalia.data.Emotion;
import cn.dratalia.data.SecretDescription;
import cn.dratalia.data.SecretDescriptionComment;
import cn.dratalia.data.SecretDescriptionUser;
import cn.dratalia.data.SecretPhoto;
import cn.dratalia.data.SecretUserInfo;
import cn.dratalia.lib.ChatEmotion;
import cn.dratalia.lib.DisplayUtil;
import cn.dratalia.lib.Functions;
import cn.dratalia.lib.TabFragmentPagerAdapter;
import cn.dratalia.setting.Setting;
import cn.dratalia.sync.SyncSecret;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SecretDetailActivity extends ActionBarActivity {
	
	/**
	 * The secret's primid, set from the "id" extra in each onCreate. Because it is static, a newer
	 * instance of this activity overwrites it for an older one, and every fragment, handler and
	 * the delete thread read it from here.
	 */
	static int id=0;
	/**
	 * The secret being shown. Its invisible flag decides, in getSecretName and getSecretAvatar,
	 * which identity every row shows. Its counts label the header tabs, and photonums picks the
	 * photo layout in DetailFragment.
	 */
	static SecretDescription secretDescription = new SecretDescription();
	/**
	 * Profile of the secret's author, reloaded by InitHandler on each header refresh; the header
	 * uses it when invisible is 1.
	 */
	private static SecretUserInfo secretUserInfo = new SecretUserInfo();
	/**
	 * The author's per-secret row, reloaded by InitHandler; the header's name and avatar come from
	 * it when invisible is not 1.
	 */
	private static SecretDescriptionUser secretDescriptionUser = new SecretDescriptionUser();
	/**
	 * The viewer's per-secret row. A primid above 0 shows the delete label and lets the delete
	 * listener act, and liketime and exposuretime set the like and exposure icons. When the viewer
	 * wrote the secret, this is the same object as secretDescriptionUser.
	 */
	static SecretDescriptionUser mySecretDescriptionUser = new SecretDescriptionUser();
	/**
	 * Static so that the static fragment handlers can hide it after a load or action. onDestroy
	 * nulls it only while it still belongs to the instance being destroyed.
	 */
	static ProgressBar progressBar = null;
	/**
	 * Header refresher. The comment, like, exposure and comment-delete result handlers post what 1
	 * to it on success, so the viewer's and author's rows are reread and the header is redrawn.
	 */
	private static InitHandler initHandler = null;
	/**
	 * Page size 50. It is the count for each first local read and each server sync, and the
	 * Load*ListHandlers add it to msg.obj, so obj 0 reloads 50 rows.
	 */
	static int offset = 50;
	
	/**
	 * Picks the display name for any row: the real profile name when the shown secret's invisible
	 * is 1, otherwise the per-secret name. The flag comes from the static secret, not from the
	 * row, so the same rule applies to the author, commenters, likers and exposers alike.
	 */
	public static String getSecretName(SecretDescriptionUser secretDescriptionUser,SecretUserInfo secretUserInfo){
		String name = "";
		if(SecretDetailActivity.secretDescription.invisible==1)
			name = secretUserInfo.name;
		else
			name = secretDescriptionUser.name;
		return name;
	}

	/**
	 * Makes the same choice for the avatar URI: the profile's avatarpath when invisible is 1,
	 * otherwise the per-secret bluravatar. An empty result falls back to a built-in drawable URI,
	 * chosen by the profile's gender in the first case and fixed in the second.
	 */
	public static String getSecretAvatar(SecretDescriptionUser secretDescriptionUser,SecretUserInfo secretUserInfo){
		String avatar = "";
		if(SecretDetailActivity.secretDescription.invisible==1)
			avatar = secretUserInfo.avatarpath;
		else
			avatar = secretDescriptionUser.bluravatar;
		// The fallback is used only for an empty string. For example, invisible 0 with bluravatar
		// "" returns the single non-profile default, and invisible 1 with gender 2 returns the
		// second profile default, as does any gender other than 1.
		if(avatar.equals("")){
			if(SecretDetailActivity.secretDescription.invisible==1){
				if(secretUserInfo.gender==1)
					avatar = "drawable://2130837649";
				else
					avatar = "drawable://2130837650";
			}else{
				avatar = "drawable://2130837603";
			}
		}
		return avatar;
	}
	
	/**
	 * 初始化私语头部信息的Handler
	 */
	private static class InitHandler extends Handler {
		private WeakReference<SecretDetailActivity> secretDetailActivity = null;
		private SecretDetailActivity theSecretDetailActivity = null;

		public InitHandler(SecretDetailActivity activity) {
			secretDetailActivity = new WeakReference<SecretDetailActivity>(activity);
		}

		/**
		 * Runs on the main thread for what 0 from onCreate and what 1 from the result handlers
		 * alike, since msg.what is not read. It rereads the author's and viewer's rows and the
		 * author's profile from the database, then redraws the avatar, name, time, tab labels and
		 * delete label. secretDescription itself is not reread here, so the counts shown are
		 * whatever that object currently holds.
		 */
		@Override
		public void handleMessage(Message msg) {
			// A strong reference is held only while this message runs. It is set back to null on
			// both exits, so a handler that outlives the activity does not keep it alive.
			theSecretDetailActivity = secretDetailActivity.get();
			if (theSecretDetailActivity == null || theSecretDetailActivity.isFinishing()) {
				theSecretDetailActivity = null;
				return;
			}
			DBSecretDescriptionUser dbSecretDescriptionUser = new DBSecretDescriptionUser(Setting.getDB(theSecretDetailActivity));
			// The author's user primid goes first and the secret id second, the same argument
			// order every call to this lookup in the file uses.
			SecretDetailActivity.secretDescriptionUser = dbSecretDescriptionUser.getInfoArrBySecretPrimidAndUserPrimid(SecretDetailActivity.secretDescription.userprimid, SecretDetailActivity.id);
			// When the viewer is the author, the row just loaded is reused instead of queried
			// again, so both static fields point to one object.
			if(SecretDetailActivity.secretDescription.userprimid != Setting.userAccount.hid)
				SecretDetailActivity.mySecretDescriptionUser = dbSecretDescriptionUser.getInfoArrBySecretPrimidAndUserPrimid(Setting.userAccount.hid, SecretDetailActivity.id);
			else
				SecretDetailActivity.mySecretDescriptionUser = SecretDetailActivity.secretDescriptionUser;
			DBSecretUserInfo dbSecretUserInfo = new DBSecretUserInfo(Setting.getDB(theSecretDetailActivity));
			SecretDetailActivity.secretUserInfo = dbSecretUserInfo.getInfoArrByUserPrimid(SecretDetailActivity.secretDescription.userprimid);
			Setting.imageLoader.displayImage(SecretDetailActivity.getSecretAvatar(SecretDetailActivity.secretDescriptionUser, SecretDetailActivity.secretUserInfo), theSecretDetailActivity.avatarImageView, Setting.displayImageOptionsForTopAvatar);
			theSecretDetailActivity.nameTextView.setText(SecretDetailActivity.getSecretName(SecretDetailActivity.secretDescriptionUser, SecretDetailActivity.secretUserInfo));
			theSecretDetailActivity.timeTextView.setText(Functions.getShortDateTimeString(SecretDetailActivity.secretDescription.createtime));
			// The count is appended only when positive: commentnums 3 gives the label followed by
			// 3, and 0 gives the bare label. Likes and exposures follow the same rule below.
			if(SecretDetailActivity.secretDescription.commentnums>0)
				theSecretDetailActivity.commentTextView.setText("评论"+SecretDetailActivity.secretDescription.commentnums);
			else
				theSecretDetailActivity.commentTextView.setText("评论");
			if(SecretDetailActivity.secretDescription.likenums>0)
				theSecretDetailActivity.likeTextView.setText("赞"+SecretDetailActivity.secretDescription.likenums);
			else
				theSecretDetailActivity.likeTextView.setText("赞");
			if(SecretDetailActivity.secretDescription.exposurenums>0)
				theSecretDetailActivity.exposureTextView.setText("曝光"+SecretDetailActivity.secretDescription.exposurenums);
			else
				theSecretDetailActivity.exposureTextView.setText("曝光");
			// Delete is offered only when the viewer has a stored row for this secret; the delete
			// listener checks the same condition before it acts.
			if (SecretDetailActivity.mySecretDescriptionUser.primid>0)
				theSecretDetailActivity.deleteTextView.setVisibility(View.VISIBLE);
			else
				theSecretDetailActivity.deleteTextView.setVisibility(View.GONE);
			theSecretDetailActivity = null;
		}
	};
	
	/**
	 * Bound in onCreate. Its page indices 0 to 3 are fixed by the order in which the fragments are
	 * added to the adapter there.
	 */
	private ViewPager viewPager = null;
	private TabFragmentPagerAdapter tabFragmentPagerAdapter = null;
	/**
	 * The four page fragments are created together with the activity. onKeyDown can therefore read
	 * the comment fragment's fields even before its view exists, when those fields are still null.
	 */
	private CommentFragment commentFragment = new CommentFragment();
	private LikeFragment likeFragment = new LikeFragment();
	private ExposureFragment exposureFragment = new ExposureFragment();
	private DetailFragment detailFragment = new DetailFragment();
	
	/**
	 * Colours the current tab label black (0,0,0) and the other three grey (153,153,153).
	 * Positions 1, 2 and 3 select the comment, like and exposure labels; any other value, 0
	 * included, highlights the detail label.
	 */
	private void updateTab(int position, boolean setPage){
		if(position==1){
			detailTextView.setTextColor(Color.rgb(153, 153, 153));
			commentTextView.setTextColor(Color.rgb(0, 0, 0));
			likeTextView.setTextColor(Color.rgb(153, 153, 153));
			exposureTextView.setTextColor(Color.rgb(153, 153, 153));
		}else if(position==2){
			detailTextView.setTextColor(Color.rgb(153, 153, 153));
			commentTextView.setTextColor(Color.rgb(153, 153, 153));
			likeTextView.setTextColor(Color.rgb(0, 0, 0));
			exposureTextView.setTextColor(Color.rgb(153, 153, 153));
		}else if(position==3){
			detailTextView.setTextColor(Color.rgb(153, 153, 153));
			commentTextView.setTextColor(Color.rgb(153, 153, 153));
			likeTextView.setTextColor(Color.rgb(153, 153, 153));
			exposureTextView.setTextColor(Color.rgb(0, 0, 0));
		}else{
			detailTextView.setTextColor(Color.rgb(0, 0, 0));
			commentTextView.setTextColor(Color.rgb(153, 153, 153));
			likeTextView.setTextColor(Color.rgb(153, 153, 153));
			exposureTextView.setTextColor(Color.rgb(153, 153, 153));
		}
		// setPage is false when called from onPageSelected, where the pager has already moved. It
		// is true from the label clicks and from onCreate, which need the pager moved.
		if(setPage==true)
			this.viewPager.setCurrentItem(position);
	}
	
	private ImageView avatarImageView = null;
	private TextView nameTextView = null;
	private TextView timeTextView = null;
	private TextView detailTextView = null;
	private TextView commentTextView = null;
	private TextView likeTextView = null;
	private TextView exposureTextView = null;
	/**
	 * Shown or hidden by InitHandler according to mySecretDescriptionUser.primid.
	 */
	private TextView deleteTextView = null;
	
	/**
	 * Built on the main thread together with the activity, so messages sent from the delete worker
	 * thread are handled on the main looper.
	 */
	private DeleteHandler deleteHandler = new DeleteHandler(this);
	
	/**
	 * 删除私语结果的Handler
	 */
	private static class DeleteHandler extends Handler {
		private WeakReference<SecretDetailActivity> secretDetailActivity = null;
		private SecretDetailActivity theSecretDetailActivity = null;

		public DeleteHandler(SecretDetailActivity activity) {
			secretDetailActivity = new WeakReference<SecretDetailActivity>(activity);
		}

		/**
		 * Maps msg.what, which is the server's delete result, to feedback. 1 toasts success and
		 * finishes the activity; -2 shows the rule that a secret cannot be deleted or withdrawn
		 * within 24 hours of exposure; -100 reports a network error; any other value reports a
		 * generic failure. For 1, the worker thread has already removed the local rows before this
		 * message arrives.
		 */
		@Override
		public void handleMessage(Message msg) {
			theSecretDetailActivity = secretDetailActivity.get();
			if (theSecretDetailActivity == null || theSecretDetailActivity.isFinishing())
				return;

			if (msg.what == 1) {
				Toast.makeText(theSecretDetailActivity, "成功删除私语", Toast.LENGTH_LONG).show();
				theSecretDetailActivity.finish();
			} else if (msg.what == -2) {
				Toast.makeText(theSecretDetailActivity, "私语曝光24小时内不能删除、取消", Toast.LENGTH_LONG).show();
			} else if (msg.what == -100) {
				Toast.makeText(theSecretDetailActivity, "网络错误，请重试", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(theSecretDetailActivity, "删除失败", Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Time of the last draft-discard warning. A second back press within 2000 ms of it leaves the
	 * screen.
	 */
	private long lastBackTime = 0;
	/**
	 * A back press runs three steps in order. An open emotion grid on the comment page is closed
	 * and the key is consumed. A non-empty comment draft needs a second press within 2 s.
	 * Otherwise RESULT_OK is set and super handles the key. With a draft, presses at 0 ms and 1500
	 * ms exit, while presses at 0 ms and 2500 ms warn twice.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The page check is evaluated first, so emotionGridView is read only while the comment
			// page is current.
			if(viewPager.getCurrentItem()==1 && commentFragment.emotionGridView.getVisibility()==View.VISIBLE){
				commentFragment.emotionGridView.setVisibility(View.GONE);
				return true;
			}
			// contentEditText stays null until the comment fragment has built its view, so a
			// comment page that was never opened cannot block leaving.
			if (System.currentTimeMillis() - lastBackTime > 2000 && commentFragment.contentEditText!=null && commentFragment.contentEditText.getText().toString().length()>0) {
				Vibrator vibrator = (Vibrator) SecretDetailActivity.this.getSystemService(Service.VIBRATOR_SERVICE);
				vibrator.vibrate(100);
				Toast.makeText(SecretDetailActivity.this, "再按一次，将放弃并退出评论", Toast.LENGTH_LONG).show();
				lastBackTime = System.currentTimeMillis();
				// Moves to the comment page so the user sees the draft the warning refers to.
				viewPager.setCurrentItem(1);
				return true;
			}

			// A result is set on every back press that reaches this point; the intent carries no
			// extras.
			Intent intent = new Intent(this, SecretActivity.class);
			SecretDetailActivity.this.setResult(Activity.RESULT_OK, intent);
		}
		return super.onKeyDown(keyCode, e);
	}
	
	/**
	 * 读取私语并初始化各个标签页
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_secret_detail);
		getSupportActionBar().hide();
		Intent intent = this.getIntent();
		// A missing extra gives 0, and the primid check below then decides whether the screen is
		// built.
		id = intent.getIntExtra("id", 0);
		DBSecretDescription dbSecretDescription = new DBSecretDescription(Setting.getDB(this));
		// Replaces the static record before any fragment is attached, because every page and
		// handler reads secretDescription.
		secretDescription = dbSecretDescription.getInfoArrByPrimid(id);
		// A record whose primid is not positive counts as an invalid visit. The activity toasts
		// and finishes without binding views, so no page or handler is set up for it.
		if(secretDescription.primid<=0){
			Toast.makeText(this, "不合法访问", Toast.LENGTH_LONG).show();
			finish();
		}else{
			avatarImageView = (ImageView)this.findViewById(R.id.secretdetail_activity_avatar);
			nameTextView = (TextView)this.findViewById(R.id.secretdetail_activity_name);
			timeTextView = (TextView)this.findViewById(R.id.secretdetail_activity_time);
			detailTextView = (TextView)this.findViewById(R.id.secretdetail_activity_secret);
			commentTextView = (TextView)this.findViewById(R.id.secretdetail_activity_comment);
			likeTextView = (TextView)this.findViewById(R.id.secretdetail_activity_like);
			deleteTextView = (TextView)this.findViewById(R.id.secretdetail_activity_delete);
			exposureTextView = (TextView)this.findViewById(R.id.secretdetail_activity_exposure);
			viewPager = (ViewPager)this.findViewById(R.id.secretdetail_activity_viewpager);
			progressBar = (ProgressBar)this.findViewById(R.id.secretdetail_activity_progress);
			
			// Created before the listeners but posted to last, so the header is filled on a later
			// loop turn, after all views are bound.
			initHandler = new InitHandler(this);
			
			// The order in which pages are added fixes the indices used everywhere: 0 detail, 1
			// comment, 2 like, 3 exposure. updateTab and the page checks in onKeyDown rely on it.
			tabFragmentPagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
			tabFragmentPagerAdapter.getFragments().add(detailFragment);
			tabFragmentPagerAdapter.getFragments().add(commentFragment);
			tabFragmentPagerAdapter.getFragments().add(likeFragment);
			tabFragmentPagerAdapter.getFragments().add(exposureFragment);
			this.viewPager.setAdapter(tabFragmentPagerAdapter);
			// Keeps the label colours in step when the user swipes between pages instead of
			// tapping a label.
			this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int position) {
					updateTab(position,false);
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
			detailTextView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					updateTab(0,true);
				}
			});
			commentTextView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					updateTab(1,true);
				}
			});
			likeTextView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					updateTab(2,true);
				}
			});
			exposureTextView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					updateTab(3,true);
				}
			});
			// Deletion takes two taps. The first tap, or any tap more than 2000 ms after the
			// previous one, vibrates and prompts; a second tap within 2000 ms starts the request.
			// Taps do nothing while mySecretDescriptionUser.primid is not positive.
			deleteTextView.setOnClickListener(new View.OnClickListener() {
				private long lastClickTime = 0;
				public void onClick(View view) {
					if (mySecretDescriptionUser.primid > 0) {
						if (System.currentTimeMillis() - lastClickTime > 2000) {
							Vibrator vibrator = (Vibrator) SecretDetailActivity.this.getSystemService(Service.VIBRATOR_SERVICE);
							vibrator.vibrate(100);
							Toast.makeText(SecretDetailActivity.this, "再点一次删除私语", Toast.LENGTH_LONG).show();
							lastClickTime = System.currentTimeMillis();
							return;
						}
						// Reset so that a tap right after a delete has started prompts again
						// instead of sending a second request.
						lastClickTime = 0;
						// The network call runs off the main thread, and its outcome returns
						// through deleteHandler.
						new Thread(new Runnable() {
							public void run() {
								SecretPage secretPage = new SecretPage();
								String result = secretPage.deleteSecret(id);
								// A reply that is not JSON goes straight to -100 without parsing.
								if (Functions.isJson(result)) {
									try {
										JSONTokener JsonParser = new JSONTokener(result);
										JSONObject jsonObject = (JSONObject) JsonParser.nextValue();
										int deleteResult = jsonObject.getInt("result");
										// On success the local copy is removed in this order: the
										// per-secret user rows, then photos and comments (each
										// only when its count is positive), then the secret
										// record. All of this happens on the worker thread before
										// the handler finishes the activity.
										if (deleteResult == 1) {
											DBSecretDescriptionUser dbSecretDescriptionUser = new DBSecretDescriptionUser(Setting.getDB(SecretDetailActivity.this));
											dbSecretDescriptionUser.deleteBySecretPrimid(id);
											if (secretDescription.photonums > 0) {
												DBSecretPhoto dbSecretPhoto = new DBSecretPhoto(Setting.getDB(SecretDetailActivity.this));
												dbSecretPhoto.deleteBySecretPrimid(id);
											}
											if (secretDescription.commentnums > 0) {
												DBSecretDescriptionComment dbSecretDescriptionComment = new DBSecretDescriptionComment(Setting.getDB(SecretDetailActivity.this));
												dbSecretDescriptionComment.deleteBySecretPrimid(id);
											}
											DBSecretDescription dbSecretDescription = new DBSecretDescription(Setting.getDB(SecretDetailActivity.this));
											dbSecretDescription.deleteByPrimid(id);
										}
										// The server's result value becomes msg.what, so
										// DeleteHandler sees the server's codes, or -100 for a
										// reply that is not JSON or that lacks an integer
										// "result".
										deleteHandler.obtainMessage(deleteResult).sendToTarget();
									} catch (JSONException e) {
										e.printStackTrace();
										deleteHandler.obtainMessage(-100).sendToTarget();
									}
								} else
									deleteHandler.obtainMessage(-100).sendToTarget();
							}
						}).start();
					}
				}
			});
			// When invisible is 1, opens the author's profile. Otherwise it opens a secret chat
			// with the author, keyed by the author's id and the secret's primid, unless the viewer
			// is the author, in which case the tap does nothing.
			avatarImageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					if (secretDescription.invisible == 1) {
						Intent intent = new Intent(SecretDetailActivity.this, ProfileActivity.class);
						intent.putExtra("id", secretDescription.userprimid);
						SecretDetailActivity.this.startActivity(intent);
					} else if (secretDescription.userprimid != Setting.userAccount.hid) {
						Intent intent = new Intent(SecretDetailActivity.this, SecretChatActivity.class);
						intent.putExtra("id", secretDescription.userprimid);
						intent.putExtra("sdid", secretDescription.primid);
						SecretDetailActivity.this.startActivity(intent);
					}
				}
			});
			// The name shares the avatar's behaviour by delegating its click.
			nameTextView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					avatarImageView.performClick();
				}
			});
			// Opens the page given by the "tab" extra, 0 (detail) by default, and colours the
			// labels to match.
			this.updateTab(intent.getIntExtra("tab", 0),true);
			// InitHandler does not read what, so 0 here triggers the same refresh as the later
			// what 1 messages.
			initHandler.obtainMessage(0).sendToTarget();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Compares against this instance's own view, so a newer instance that has already replaced
		// the static bar keeps its own bar.
		if (progressBar != null && progressBar == this.findViewById(R.id.secretdetail_activity_progress))
			progressBar = null;
	}
	
	//评论
	public static class CommentFragment extends Fragment {
		/**
		 * Package-private because onKeyDown reads the draft and the emotion grid directly.
		 */
		EditText contentEditText = null;
		GridView emotionGridView = null;
		private ImageView sendImageView = null;
		private ImageView moreImageView = null;
		InputMethodManager inputMethodManager = null;
		/**
		 * One of three parallel lists: index i in each belongs to the same comment. loadComment
		 * appends to all three in step, and CommentAdapter reads all three with one position.
		 */
		List<SecretUserInfo> secretUserInfos = new ArrayList<SecretUserInfo>();
		List<SecretDescriptionComment> secretDescriptionComments = new ArrayList<SecretDescriptionComment>();
		List<SecretDescriptionUser> secretDescriptionUsers = new ArrayList<SecretDescriptionUser>();
		private ListView listView = null;
		private TextView notFoundTextView = null;
		/**
		 * The adapter and the handlers are created with the fragment on the main thread, so
		 * results posted from sync threads are handled there.
		 */
		private CommentAdapter commentAdapter = new CommentAdapter();
		private InitCommentListHandler initCommentListHandler = new InitCommentListHandler(this);
		CommentHandler commentHandler = new CommentHandler(this);
		LoadListHandler loadListHandler = new LoadListHandler(this);
		DeleteCommentHandler deleteCommentHandler = new DeleteCommentHandler(this);
		/**
		 * Set by InitCommentListHandler and cleared by CommentSyncCallBack, so only one initial
		 * load runs at a time; an init message that arrives while it is set is dropped.
		 */
		boolean isLoading = false;
		/**
		 * Set to true by CommentSyncCallBack when a successful sync returns fewer than offset
		 * comments.
		 */
		boolean isSyncAll = false;
		/**
		 * Reset to 0, together with the draft and the hint, after a successful post.
		 */
		int atUserPrimid = 0;
		
		/**
		 * Rereads the comments of the current secret. first <= 0 swaps in new empty lists, which
		 * the adapter picks up because it reads the fields on every call. The query is given 0,
		 * count and 1 whatever first is. Each comment adds the commenter's profile and per-secret
		 * row, so count 100 means up to 100 comments plus 200 lookups, all on the calling thread.
		 */
		private void loadComment(int first, int count){
			if(first<=0){
				secretDescriptionComments = new ArrayList<SecretDescriptionComment>();
				secretUserInfos = new ArrayList<SecretUserInfo>();
				secretDescriptionUsers = new ArrayList<SecretDescriptionUser>();
			}
			DBSecretDescriptionComment dbSecretDescriptionComment = new DBSecretDescriptionComment(Setting.getDB(getActivity()));
			List<SecretDescriptionComment> secretDescriptionCommentList = dbSecretDescriptionComment.getListBySecretPrimid(id, 0, count, 1);
			if (!secretDescriptionCommentList.isEmpty()) {
				secretDescriptionComments.addAll(secretDescriptionCommentList);
				DBSecretUserInfo dbSecretUserInfo = new DBSecretUserInfo(Setting.getDB(getActivity()));
				DBSecretDescriptionUser dbSecretDescriptionUser = new DBSecretDescriptionUser(Setting.getDB(getActivity()));
				for (SecretDescriptionComment secretDescriptionComment : secretDescriptionCommentList) {
					secretUserInfos.add(dbSecretUserInfo.getInfoArrByUserPrimid(secretDescriptionComment.userprimid));
					secretDescriptionUsers.add(dbSecretDescriptionUser.getInfoArrBySecretPrimidAndUserPrimid(secretDescriptionComment.userprimid, id));
				}
			}
		}
		
		/**
		 * Binds the views and wires the list's adapter, empty view and scroll listener, the
		 * emotion grid and the send button. It then posts to InitCommentListHandler so the first
		 * load runs after the view has been returned.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_secretdetail_comment, container, false);
			contentEditText = (EditText)rootView.findViewById(R.id.secretdetailcomment_fragment_content);
			emotionGridView = (GridView)rootView.findViewById(R.id.secretdetailcomment_fragment_emotion_list);
			sendImageView = (ImageView)rootView.findViewById(R.id.secretdetailcomment_fragment_send);
			moreImageView = (ImageView)rootView.findViewById(R.id.secretdetailcomment_fragment_more);
			inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			listView = (ListView)rootView.findViewById(R.id.secretdetailcomment_fragment_list);
			notFoundTextView = (TextView)rootView.findViewById(R.id.secretdetailcomment_fragment_notfound);
			listView.setAdapter(commentAdapter);
			listView.setEmptyView(notFoundTextView);
			listView.setOnScrollListener(new CommentScrollListener(this));
			
			emotionGridView.setAdapter(new EmotionAdapter());
			// The grid and the keyboard alternate: showing the grid hides the soft keyboard, and
			// hiding the grid shows the keyboard for the draft field.
			moreImageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					if (emotionGridView.getVisibility() == View.GONE) {
						emotionGridView.setVisibility(View.VISIBLE);
						inputMethodManager.hideSoftInputFromWindow(contentEditText.getWindowToken(), 0);
					} else {
						emotionGridView.setVisibility(View.GONE);
						inputMethodManager.showSoftInput(contentEditText, 0);
					}
				}
			});
			sendImageView.setOnClickListener(new SendCommentListener(this));
			
			initCommentListHandler.obtainMessage().sendToTarget();
			return rootView;
		}
		
		/**
		 * Grid of the emotions from Setting.getEmotions(), fetched once when the adapter is built.
		 * Each cell loads the drawable resource named by the emotion's r value and hands its click
		 * and long click to listeners that receive this adapter and the cell's position.
		 */
		class EmotionAdapter extends BaseAdapter{
			/**
			 * Exposes the owning fragment to the click listeners, which receive the adapter rather
			 * than the fragment.
			 */
			final CommentFragment fragment = CommentFragment.this;
			private ImageView emotionImageView = null;
			List<Emotion> emotionList = new ArrayList<Emotion>();
			public EmotionAdapter() {
				this.emotionList = Setting.getEmotions();
			}
			@Override
			public int getCount() {
				return emotionList.size();
			}
			@Override
			public Object getItem(int position) {
				return this.emotionList.get(position);
			}
			@Override
			public long getItemId(int position) {
				return position;
			}
			@Override
			public View getView(final int position, View view, ViewGroup parent) {
				if(view==null){
					view = getActivity().getLayoutInflater().inflate(R.layout.layout_emotion,parent,false);
				}
				// A field rather than a local, so it only ever holds the image of the most
				// recently bound cell.
				emotionImageView = (ImageView)view.findViewById(R.id.emotion_layout_photo);
				Setting.imageLoader.displayImage("drawable://" + emotionList.get(position).r, emotionImageView, Setting.displayImageOptionsWithoutDefault);
				
				emotionImageView.setOnClickListener(new SecretDetailEmotionClickListener(this, position));

				emotionImageView.setOnLongClickListener(new SecretDetailEmotionLongClickListener(this, position));
				return view;
			}
		}
		
		/**
		 * Lists the comments, one row per index of the three parallel lists.
		 */
		class CommentAdapter extends BaseAdapter{
			final CommentFragment fragment = CommentFragment.this;
			/**
			 * Package-private and reassigned for each row, so after a layout pass it refers to the
			 * last row bound.
			 */
			ImageView avatarImageView = null;
			private TextView nameTextView = null;
			private TextView contentTextView = null;
			private TextView timeTextView = null;
			private TextView moreTextView = null;
			@Override
			public int getCount() {
				return secretDescriptionComments.size();
			}
			@Override
			public Object getItem(int position) {
				return secretDescriptionComments.get(position);
			}
			@Override
			public long getItemId(int position) {
				return position;
			}
			@Override
			public View getView(final int position, View view, ViewGroup parent) {
				if(view==null){
					view = getActivity().getLayoutInflater().inflate(R.layout.layout_secret_comment,parent,false);
				}
				avatarImageView = (ImageView)view.findViewById(R.id.secretcomment_layout_avatar);
				nameTextView = (TextView)view.findViewById(R.id.secretcomment_layout_name);
				timeTextView = (TextView)view.findViewById(R.id.secretcomment_layout_time);
				contentTextView = (TextView)view.findViewById(R.id.secretcomment_layout_content);
				moreTextView = (TextView)view.findViewById(R.id.secretcomment_layout_more);
				// The identity comes from the commenter's per-secret row and profile; which of the
				// two is used follows the shown secret's invisible flag.
				Setting.imageLoader.displayImage(getSecretAvatar(secretDescriptionUsers.get(position), secretUserInfos.get(position)), avatarImageView, Setting.displayImageOptionsWithoutDefault);
				nameTextView.setText(getSecretName(secretDescriptionUsers.get(position), secretUserInfos.get(position)));
				// The comment text goes through the emotion formatter, so emotion codes render as
				// images at the configured size.
				contentTextView.setText(ChatEmotion.formatWithEmotion(secretDescriptionComments.get(position).content, Setting.getEmotions(), getActivity(), Setting.getEmotionSize(getActivity())));
				timeTextView.setText(Functions.getShortDateTimeString(secretDescriptionComments.get(position).createtime));
				
				// The action label follows who wrote the comment and who owns the secret. The
				// viewer's own comment gets delete; another user's comment on the viewer's secret
				// gets more; anything else gets reply. CommentItemClickListener branches on
				// the same conditions in the same order.
				if (secretDescriptionComments.get(position).userprimid == Setting.userAccount.hid)
					moreTextView.setText("删除");
				else if (secretDescription.userprimid == Setting.userAccount.hid && secretDescriptionComments.get(position).userprimid != Setting.userAccount.hid)
					moreTextView.setText("更多");
				else
					moreTextView.setText("回复");
				// The action label's listener gets the adapter and the row position; the avatar
				// and the name share one listener class.
				moreTextView.setOnClickListener(new CommentItemClickListener(this, position));
				avatarImageView.setOnClickListener(new CommentUserClickListener(this, position));
				nameTextView.setOnClickListener(new CommentUserClickListener(this, position));
				return view;
			}
		}
		
		/**
		 * 评论头像点击
		 * 
		 */
		class CommentItemAvatarClickListener implements View.OnClickListener {
			/**
			 * Row index into secretDescriptionUsers and secretUserInfos, fixed when the listener
			 * is built.
			 */
			int position = 0;

			public CommentItemAvatarClickListener(int position) {
				this.position = position;
			}

			/**
			 * The viewer's own row opens the viewer's profile. Any other row opens a chat
			 * addressed by the imuserid from the profile list at the same position.
			 */
			public void onClick(View view) {
				if (secretDescriptionUsers.get(this.position).userprimid == Setting.userAccount.hid) {
					Intent intent = new Intent(getActivity(), ProfileActivity.class);
					intent.putExtra("id", secretDescriptionUsers.get(this.position).userprimid);
					getActivity().startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(), ChatActivity.class);
					intent.putExtra("imuserid", secretUserInfos.get(this.position).imuserid);
					getActivity().startActivity(intent);
				}
			}
		}
		
		
		/**
		 * 评论名字点击，等同点击头像
		 * 
		 */
		class CommentItemNameClickListener implements View.OnClickListener {
			/**
			 * Clicks commentAdapter.avatarImageView, which is the avatar of whichever row getView
			 * bound last.
			 */
			public void onClick(View view) {
				commentAdapter.avatarImageView.performClick();
			}
		}
		
		/**
		 * 发表评论结果句柄
		 * 
		 */
		@SuppressLint("HandlerLeak")
		static class CommentHandler extends Handler {
			private WeakReference<CommentFragment> commentFragment = null;
			private CommentFragment theCommentFragment = null;

			public CommentHandler(CommentFragment fragment) {
				commentFragment = new WeakReference<CommentFragment>(fragment);
			}

			/**
			 * Result of posting a comment. On 1 it refreshes the header, reruns the list init,
			 * empties the draft, restores the hint and clears the @ target. -100 toasts a network
			 * error, and any other value toasts a failure. The progress bar is hidden in every
			 * case; the list rerun is skipped while a previous load still holds isLoading.
			 */
			@Override
			public void handleMessage(Message msg) {
				theCommentFragment = commentFragment.get();
				if (theCommentFragment == null || theCommentFragment.getActivity() == null || theCommentFragment.getActivity().isFinishing())
					return;
				if (msg.what == 1) {
					SecretDetailActivity.initHandler.obtainMessage(1).sendToTarget();
					theCommentFragment.initCommentListHandler.obtainMessage().sendToTarget();
					theCommentFragment.contentEditText.setText("");
					theCommentFragment.contentEditText.setHint("评论内容");
					theCommentFragment.atUserPrimid = 0;
				} else if (msg.what == -100) {
					Toast.makeText(theCommentFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(theCommentFragment.getActivity(), "评论失败", Toast.LENGTH_LONG).show();
				}
				SecretDetailActivity.progressBar.setVisibility(View.GONE);
			}
		};
		
		/**
		 * 加载评论列表句柄
		 * 
		 */
		@SuppressLint("HandlerLeak")
		static class LoadListHandler extends Handler {
			private WeakReference<CommentFragment> commentFragment = null;
			private CommentFragment theCommentFragment = null;

			public LoadListHandler(CommentFragment fragment) {
				this.commentFragment = new WeakReference<CommentFragment>(fragment);
			}

			/**
			 * Refreshes the comment list after a sync, and msg.obj must be an Integer. Result 1
			 * reloads obj + offset rows, so obj 0 reloads 50. -100 toasts a network error, and any
			 * other result only hides the progress bar.
			 */
			@Override
			public void handleMessage(Message msg) {
				this.theCommentFragment = this.commentFragment.get();
				if (this.theCommentFragment == null || this.theCommentFragment.getActivity() == null || this.theCommentFragment.getActivity().isFinishing())
					return;
				if (msg.what == 1) {
					this.theCommentFragment.loadComment(0, (Integer) msg.obj + SecretDetailActivity.offset);
					this.theCommentFragment.commentAdapter.notifyDataSetChanged();
				} else if (msg.what == -100) {
					Toast.makeText(this.theCommentFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
				}
				SecretDetailActivity.progressBar.setVisibility(View.GONE);
			}
		};
		
		/**
		 * 删除评论句柄
		 * 
		 */
		@SuppressLint("HandlerLeak")
		static class DeleteCommentHandler extends Handler {
			private WeakReference<CommentFragment> commentFragment = null;
			private CommentFragment theCommentFragment = null;

			public DeleteCommentHandler(CommentFragment fragment) {
				commentFragment = new WeakReference<CommentFragment>(fragment);
			}

			/**
			 * Result of deleting a comment. On 1 it reloads one row fewer than currently shown (12
			 * shown reads 11), then refreshes the header. -100 reports a network error, -2 the
			 * rule that comments cannot be deleted within 24 hours of exposure, and anything else
			 * a failure. The bar is hidden afterwards.
			 */
			@Override
			public void handleMessage(Message msg) {
				theCommentFragment = commentFragment.get();
				if (theCommentFragment == null || theCommentFragment.getActivity() == null || theCommentFragment.getActivity().isFinishing())
					return;
				if (msg.what == 1) {
					theCommentFragment.loadComment(0, theCommentFragment.secretDescriptionComments.size() - 1);
					theCommentFragment.commentAdapter.notifyDataSetChanged();
					SecretDetailActivity.initHandler.obtainMessage(1).sendToTarget();
				} else if (msg.what == -100) {
					Toast.makeText(theCommentFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
				} else if (msg.what == -2) {
					Toast.makeText(theCommentFragment.getActivity(), "私语曝光24小时内不能删除评论", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(theCommentFragment.getActivity(), "删除评论失败", Toast.LENGTH_LONG).show();
				}

				SecretDetailActivity.progressBar.setVisibility(View.GONE);
			}
		};
		
		/**
		 * 初始化列表句柄
		 * 
		 */
		@SuppressLint("HandlerLeak")
		static class InitCommentListHandler extends Handler {
			private WeakReference<CommentFragment> commentFragment = null;
			/**
			 * Package-private so that CommentSyncCallBack can reach the fragment through it; it
			 * keeps the strong reference left by the last message.
			 */
			CommentFragment theCommentFragment = null;

			public InitCommentListHandler(CommentFragment fragment) {
				this.commentFragment = new WeakReference<CommentFragment>(fragment);
			}

			/**
			 * First load of the comment page, skipped while isLoading is set. It shows the bar,
			 * reads and shows the first offset comments stored locally, then syncs the first page
			 * from the server for this secret and its author. theCommentFragment is left set
			 * because the callback reaches the fragment through it.
			 */
			@Override
			public void handleMessage(Message msg) {
				theCommentFragment = this.commentFragment.get();
				if (theCommentFragment == null || theCommentFragment.getActivity() == null || theCommentFragment.getActivity().isFinishing())
					return;
				if (!theCommentFragment.isLoading) {
					theCommentFragment.isLoading = true;
					SecretDetailActivity.progressBar.setVisibility(View.VISIBLE);
					theCommentFragment.loadComment(0, SecretDetailActivity.offset);
					theCommentFragment.commentAdapter.notifyDataSetChanged();
					SyncSecret syncSecret = new SyncSecret();
					syncSecret.setOnSyncSecretCommentCallBack(new CommentSyncCallBack(this));
					// Arguments: the secret's primid, the author's primid, two empty strings,
					// start 0, count offset, and the activity as context.
					syncSecret.syncSecretComment(id, secretDescription.userprimid, "", "", 0, SecretDetailActivity.offset, theCommentFragment.getActivity());
				}
			}
		};
		
		/**
		 * Reaches the fragment through the handler's last resolved reference, not a weak reference
		 * of its own. Runs on the sync thread, so the reread of the first page goes through
		 * loadListHandler. isLoading is cleared on every result.
		 */
		static class CommentSyncCallBack implements SyncSecret.SyncSecretCommentCallBack{
			private InitCommentListHandler initCommentListHandler;
			public CommentSyncCallBack(InitCommentListHandler initCommentListHandler) {
				this.initCommentListHandler = initCommentListHandler;
			}
			@Override
			public void onSyncSecretCommentCallBack(int result, List<SecretDescriptionComment> secretDescriptionComments) {
				// For example, 20 comments with result 1 set isSyncAll, since 20 < 50; exactly 50
				// leave it false.
				if (result == 1 && secretDescriptionComments.size() < SecretDetailActivity.offset)
					initCommentListHandler.theCommentFragment.isSyncAll = true;
				// obj is a boxed 0, so LoadListHandler reloads 0 + offset rows; the result code is
				// passed through unchanged.
				initCommentListHandler.theCommentFragment.loadListHandler.obtainMessage(result, 0).sendToTarget();
				// Cleared only after the reload message is queued, so a new init cannot start
				// before that message is sent.
				initCommentListHandler.theCommentFragment.isLoading = false;
			}
		}
	}

	//详情
	public static class DetailFragment extends Fragment {
		private LinearLayout photoLinearLayout = null;
		private TextView contentTextView = null;
		/**
		 * Created with the fragment on the main thread, so its layout work runs there.
		 */
		private InitDetailHandler initDetailHandler = new InitDetailHandler(this);
		
		/**
		 * Binds the photo container and the text view, then posts to InitDetailHandler so the
		 * photos are laid out after the view exists.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_secret_detail, container, false);
			this.photoLinearLayout = (LinearLayout)rootView.findViewById(R.id.secretdetail_fragment_photo);
			this.contentTextView = (TextView)rootView.findViewById(R.id.secretdetail_fragment_detail);
			this.initDetailHandler.obtainMessage().sendToTarget();
			return rootView;
		}
		
		/**
		 * 初始化详情（图片与内容）句柄
		 * 
		 */
		@SuppressLint("HandlerLeak")
		static class InitDetailHandler extends Handler {
			private WeakReference<DetailFragment> detailFragment = null;
			private DetailFragment theDetailFragment = null;
			/**
			 * Screen width minus a 20dp margin converted to pixels; every tile size below derives
			 * from it.
			 */
			private int imgFrameWidth = 0;
			/**
			 * Two tiles and one 4px gap across the frame; with a 1020px frame, (1020 - 4) / 2 =
			 * 508.
			 */
			private int imgHalfWidth = 0;
			/**
			 * Three tiles and two 4px gaps: (1020 - 8) / 3 = 337, since integer division drops the
			 * remainder.
			 */
			private int imgSmallFrameWidth = 0;
			/**
			 * Two thirds of the frame after one 4px gap: (1020 - 4) * 2 / 3 = 677. One mid tile, a
			 * gap and one small tile then take 677 + 4 + 337 = 1018, within 1020.
			 */
			private int imgMidFrameWidth = 0;

			public InitDetailHandler(DetailFragment fragment) {
				this.detailFragment = new WeakReference<DetailFragment>(fragment);
			}

			/**
			 * Opens the photo viewer with three parallel lists, one entry per photo: the path, the
			 * encodepath as the thumbnail, and the same name repeated. "default" is the index to
			 * show first.
			 */
			final void viewPhoto(List<SecretPhoto> secretPhotos, String sname, int pindex) {
				Intent intent = new Intent(theDetailFragment.getActivity(), ViewPhotoActivity.class);
				ArrayList<String> spaths = new ArrayList<String>();
				ArrayList<String> stpaths = new ArrayList<String>();
				ArrayList<String> sname1 = new ArrayList<String>();
				for (SecretPhoto secretPhoto : secretPhotos) {
					spaths.add(secretPhoto.path);
					stpaths.add(secretPhoto.encodepath);
					sname1.add(sname);
				}
				intent.putStringArrayListExtra("path", spaths);
				intent.putStringArrayListExtra("thumb", stpaths);
				intent.putStringArrayListExtra("name", sname1);
				intent.putExtra("default", pindex);
				theDetailFragment.startActivity(intent);
			}

			/**
			 * 图片点击，打开大图浏览
			 * 
			 */
			class PhotoClickListener implements View.OnClickListener {
				/**
				 * The whole list is kept so the viewer can page through every photo, not only the
				 * one clicked.
				 */
				private List<SecretPhoto> secretPhotos = null;
				private int position = 0;

				public PhotoClickListener(List<SecretPhoto> secretPhotos, int position) {
					this.secretPhotos = secretPhotos;
					this.position = position;
				}

				/**
				 * The secret's content is passed as the name shown with each photo.
				 */
				public void onClick(View view) {
					viewPhoto(this.secretPhotos, SecretDetailActivity.secretDescription.content, this.position);
				}
			}

			/**
			 * Lays out the photos, then sets the text. Only when photonums > 0 does it measure the
			 * screen, read photos from the local store and pick a layout: counts 1 to 8 each have
			 * their own, and 9 or more use the nine-tile layout. Tiles are indexed directly, so
			 * the store must return at least min(photonums, 9) photos.
			 */
			@Override
			public void handleMessage(Message msg) {
				theDetailFragment = this.detailFragment.get();
				if (theDetailFragment == null || theDetailFragment.getActivity() == null || theDetailFragment.getActivity().isFinishing())
					return;
				if(SecretDetailActivity.secretDescription.photonums>0){
					DisplayMetrics displayMetrics = new DisplayMetrics();
					theDetailFragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
					imgFrameWidth = displayMetrics.widthPixels - DisplayUtil.dip2px(theDetailFragment.getActivity(),20);
					imgSmallFrameWidth = (imgFrameWidth - 4 * 2) / 3;
					imgMidFrameWidth = (imgFrameWidth - 4) * 2 / 3;
					imgHalfWidth = (imgFrameWidth - 4) / 2;	
					DBSecretPhoto dbSecretPhoto = new DBSecretPhoto(Setting.getDB(theDetailFragment.getActivity()));
					// Reads up to photonums photos starting at 0. The whole list goes to every
					// tile's click listener, so photos beyond the ninth can still be reached in
					// the viewer.
					List<SecretPhoto> secretPhotos = dbSecretPhoto.getListBySecretPrimid(SecretDetailActivity.secretDescription.primid, 0, SecretDetailActivity.secretDescription.photonums);
					// One photo: full frame width, with the height following the image.
					if (SecretDetailActivity.secretDescription.photonums == 1) {
						View pview = LayoutInflater.from(theDetailFragment.getActivity()).inflate(R.layout.layout_attachment_photo1, null);
						ImageView photoImageView = (ImageView) pview.findViewById(R.id.attachment_layout_photo1);
						Setting.imageLoader.displayImage(secretPhotos.get(0).encodepath, photoImageView, Setting.displayImageOptionsWithoutDefault);
						photoImageView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
						photoImageView.getLayoutParams().width = imgFrameWidth;
						LinearLayout.LayoutParams playoutParams = new LinearLayout.LayoutParams(imgFrameWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
						// The params built here replace the ones edited just above, so they decide
						// the final size.
						photoImageView.setLayoutParams(playoutParams);
						theDetailFragment.photoLinearLayout.addView(pview);
						photoImageView.setOnClickListener(new PhotoClickListener(secretPhotos, 0));
					} else if (SecretDetailActivity.secretDescription.photonums == 2) {
						View pview = LayoutInflater.from(theDetailFragment.getActivity()).inflate(R.layout.layout_attachment_photo2, null);
						ImageView photoImageView1 = (ImageView) pview.findViewById(R.id.attachment_layout_photo1);
						ImageView photoImageView2 = (ImageView) pview.findViewById(R.id.attachment_layout_photo2);
						Setting.imageLoader.displayImage(secretPhotos.get(0).encodepath, photoImageView1, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(secretPhotos.get(1).encodepath, photoImageView2, Setting.displayImageOptionsWithoutDefault);
						photoImageView1.getLayoutParams().height = imgFrameWidth;
						photoImageView1.getLayoutParams().width = imgFrameWidth;
						RelativeLayout.LayoutParams rlayoutParams = new RelativeLayout.LayoutParams(imgFrameWidth, imgFrameWidth);
						photoImageView1.setLayoutParams(rlayoutParams);
						photoImageView2.getLayoutParams().height = imgSmallFrameWidth;
						photoImageView2.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams playoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						playoutParams.setMargins(4, 4, 0, 0);
						photoImageView2.setLayoutParams(playoutParams);
						theDetailFragment.photoLinearLayout.addView(pview);
						photoImageView1.setOnClickListener(new PhotoClickListener(secretPhotos, 0));
						photoImageView2.setOnClickListener(new PhotoClickListener(secretPhotos, 1));
					} else if (SecretDetailActivity.secretDescription.photonums == 3) {
						View pview = LayoutInflater.from(theDetailFragment.getActivity()).inflate(R.layout.layout_attachment_photo3, null);
						ImageView photoImageView1 = (ImageView) pview.findViewById(R.id.attachment_layout_photo1);
						ImageView photoImageView2 = (ImageView) pview.findViewById(R.id.attachment_layout_photo2);
						ImageView photoImageView3 = (ImageView) pview.findViewById(R.id.attachment_layout_photo3);
						Setting.imageLoader.displayImage(secretPhotos.get(0).encodepath, photoImageView1, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(secretPhotos.get(1).encodepath, photoImageView2, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(secretPhotos.get(2).encodepath, photoImageView3, Setting.displayImageOptionsWithoutDefault);
						photoImageView1.getLayoutParams().height = imgFrameWidth;
						photoImageView1.getLayoutParams().width = imgMidFrameWidth;
						RelativeLayout.LayoutParams rlayoutParams = new RelativeLayout.LayoutParams(imgMidFrameWidth, imgFrameWidth);
						photoImageView1.setLayoutParams(rlayoutParams);
						photoImageView2.getLayoutParams().height = imgHalfWidth;
						photoImageView2.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams playoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgHalfWidth);
						playoutParams.setMargins(4, 0, 0, 0);
						photoImageView2.setLayoutParams(playoutParams);
						photoImageView3.getLayoutParams().height = imgHalfWidth;
						photoImageView3.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams playoutParams1 = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgHalfWidth);
						playoutParams1.setMargins(4, 4, 0, 0);
						photoImageView3.setLayoutParams(playoutParams1);
						theDetailFragment.photoLinearLayout.addView(pview);
						photoImageView1.setOnClickListener(new PhotoClickListener(secretPhotos, 0));
						photoImageView2.setOnClickListener(new PhotoClickListener(secretPhotos, 1));
						photoImageView3.setOnClickListener(new PhotoClickListener(secretPhotos, 2));
					} else if (SecretDetailActivity.secretDescription.photonums == 4) {
						View pview = LayoutInflater.from(theDetailFragment.getActivity()).inflate(R.layout.layout_attachment_photo4, null);
						ImageView photoImageView1 = (ImageView) pview.findViewById(R.id.attachment_layout_photo1);
						ImageView photoImageView2 = (ImageView) pview.findViewById(R.id.attachment_layout_photo2);
						ImageView photoImageView3 = (ImageView) pview.findViewById(R.id.attachment_layout_photo3);
						ImageView photoImageView4 = (ImageView) pview.findViewById(R.id.attachment_layout_photo4);
						Setting.imageLoader.displayImage(secretPhotos.get(0).encodepath, photoImageView1, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(secretPhotos.get(1).encodepath, photoImageView2, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(secretPhotos.get(2).encodepath, photoImageView3, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(secretPhotos.get(3).encodepath, photoImageView4, Setting.displayImageOptionsWithoutDefault);
						photoImageView1.getLayoutParams().height = imgFrameWidth;
						photoImageView1.getLayoutParams().width = imgFrameWidth;
						LinearLayout.LayoutParams playoutParams = new LinearLayout.LayoutParams(imgFrameWidth, imgFrameWidth);
						photoImageView1.setLayoutParams(playoutParams);
						photoImageView2.getLayoutParams().height = imgSmallFrameWidth;
						photoImageView2.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams playoutParams1 = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						playoutParams1.setMargins(4, 0, 0, 0);
						photoImageView2.setLayoutParams(playoutParams1);
						photoImageView3.getLayoutParams().height = imgSmallFrameWidth;
						photoImageView3.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams playoutParams2 = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						playoutParams2.setMargins(4, 4, 0, 0);
						photoImageView3.setLayoutParams(playoutParams2);
						photoImageView4.getLayoutParams().height = imgSmallFrameWidth;
						photoImageView4.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams playoutParams3 = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						playoutParams3.setMargins(4, 4, 0, 0);
						photoImageView4.setLayoutParams(playoutParams3);
						theDetailFragment.photoLinearLayout.addView(pview);
						photoImageView1.setOnClickListener(new PhotoClickListener(secretPhotos, 0));
						photoImageView2.setOnClickListener(new PhotoClickListener(secretPhotos, 1));
						photoImageView3.setOnClickListener(new PhotoClickListener(secretPhotos, 2));
						photoImageView4.setOnClickListener(new PhotoClickListener(secretPhotos, 3));
					} else if (SecretDetailActivity.secretDescription.photonums == 5) {
						View pview = LayoutInflater.from(theDetailFragment.getActivity()).inflate(R.layout.layout_attachment_photo5, null);
						ImageView photoImageView1 = (ImageView) pview.findViewById(R.id.attachment_layout_photo1);
						ImageView photoImageView2 = (ImageView) pview.findViewById(R.id.attachment_layout_photo2);
						ImageView photoImageView3 = (ImageView) pview.findViewById(R.id.attachment_layout_photo3);
						ImageView photoImageView4 = (ImageView) pview.findViewById(R.id.attachment_layout_photo4);
						ImageView photoImageView5 = (ImageView) pview.findViewById(R.id.attachment_layout_photo5);
						Setting.imageLoader.displayImage(secretPhotos.get(0).encodepath, photoImageView1, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(secretPhotos.get(1).encodepath, photoImageView2, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(secretPhotos.get(2).encodepath, photoImageView3, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(secretPhotos.get(3).encodepath, photoImageView4, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(secretPhotos.get(4).encodepath, photoImageView5, Setting.displayImageOptionsWithoutDefault);
						photoImageView1.getLayoutParams().height = imgMidFrameWidth;
						photoImageView1.getLayoutParams().width = imgMidFrameWidth;
						LinearLayout.LayoutParams playoutParams = new LinearLayout.LayoutParams(imgMidFrameWidth, imgMidFrameWidth);
						photoImageView1.setLayoutParams(playoutParams);
						photoImageView2.getLayoutParams().height = imgMidFrameWidth;
						photoImageView2.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams playoutParams1 = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgMidFrameWidth);
						playoutParams1.setMargins(4, 0, 0, 0);
						photoImageView2.setLayoutParams(playoutParams1);
						photoImageView3.getLayoutParams().height = imgSmallFrameWidth;
						photoImageView3.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams playoutParams2 = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						playoutParams2.setMargins(0, 4, 0, 0);
						photoImageView3.setLayoutParams(playoutParams2);
						photoImageView4.getLayoutParams().height = imgSmallFrameWidth;
						photoImageView4.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams playoutParams3 = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						playoutParams3.setMargins(4, 4, 0, 0);
						photoImageView4.setLayoutParams(playoutParams3);
						photoImageView5.getLayoutParams().height = imgSmallFrameWidth;
						photoImageView5.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams playoutParams4 = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						playoutParams4.setMargins(4, 4, 0, 0);
						photoImageView5.setLayoutParams(playoutParams4);
						theDetailFragment.photoLinearLayout.addView(pview);
						photoImageView1.setOnClickListener(new PhotoClickListener(secretPhotos, 0));
						photoImageView2.setOnClickListener(new PhotoClickListener(secretPhotos, 1));
						photoImageView3.setOnClickListener(new PhotoClickListener(secretPhotos, 2));
						photoImageView4.setOnClickListener(new PhotoClickListener(secretPhotos, 3));
						photoImageView5.setOnClickListener(new PhotoClickListener(secretPhotos, 4));
					} else if (SecretDetailActivity.secretDescription.photonums == 6) {
						View pview = LayoutInflater.from(theDetailFragment.getActivity()).inflate(R.layout.layout_attachment_photo6, null);
						ImageView photoImageView1 = (ImageView) pview.findViewById(R.id.attachment_layout_photo1);
						ImageView photoImageView2 = (ImageView) pview.findViewById(R.id.attachment_layout_photo2);
						ImageView photoImageView3 = (ImageView) pview.findViewById(R.id.attachment_layout_photo3);
						ImageView photoImageView4 = (ImageView) pview.findViewById(R.id.attachment_layout_photo4);
						ImageView photoImageView5 = (ImageView) pview.findViewById(R.id.attachment_layout_photo5);
						ImageView photoImageView6 = (ImageView) pview.findViewById(R.id.attachment_layout_photo6);
						Setting.imageLoader.displayImage(secretPhotos.get(0).encodepath, photoImageView1, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(secretPhotos.get(1).encodepath, photoImageView2, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(secretPhotos.get(2).encodepath, photoImageView3, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(secretPhotos.get(3).encodepath, photoImageView4, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(secretPhotos.get(4).encodepath, photoImageView5, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(secretPhotos.get(5).encodepath, photoImageView6, Setting.displayImageOptionsWithoutDefault);
						photoImageView1.getLayoutParams().height = imgMidFrameWidth;
						photoImageView1.getLayoutParams().width = imgMidFrameWidth;
						LinearLayout.LayoutParams playoutParams = new LinearLayout.LayoutParams(imgMidFrameWidth, imgMidFrameWidth);
						photoImageView1.setLayoutParams(playoutParams);
						photoImageView2.getLayoutParams().height = imgSmallFrameWidth;
						photoImageView2.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams playoutParams1 = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						playoutParams1.setMargins(4, 0, 0, 0);
						photoImageView2.setLayoutParams(playoutParams1);
						photoImageView3.getLayoutParams().height = imgSmallFrameWidth;
						photoImageView3.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams playoutParams2 = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						playoutParams2.setMargins(4, 4, 0, 0);
						photoImageView3.setLayoutParams(playoutParams2);
						photoImageView4.getLayoutParams().height = imgSmallFrameWidth;
						photoImageView4.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams playoutParams3 = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						playoutParams3.setMargins(0, 4, 0, 0);
						photoImageView4.setLayoutParams(playoutParams3);
						photoImageView5.getLayoutParams().height = imgSmallFrameWidth;
						photoImageView5.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams playoutParams4 = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						playoutParams4.setMargins(4, 4, 0, 0);
						photoImageView5.setLayoutParams(playoutParams4);
						photoImageView6.getLayoutParams().height = imgSmallFrameWidth;
						photoImageView6.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams playoutParams5 = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						playoutParams5.setMargins(4, 4, 0, 0);
						photoImageView6.setLayoutParams(playoutParams5);
						theDetailFragment.photoLinearLayout.addView(pview);
						photoImageView1.setOnClickListener(new PhotoClickListener(secretPhotos, 0));
						photoImageView2.setOnClickListener(new PhotoClickListener(secretPhotos, 1));
						photoImageView3.setOnClickListener(new PhotoClickListener(secretPhotos, 2));
						photoImageView4.setOnClickListener(new PhotoClickListener(secretPhotos, 3));
						photoImageView5.setOnClickListener(new PhotoClickListener(secretPhotos, 4));
						photoImageView6.setOnClickListener(new PhotoClickListener(secretPhotos, 5));
					} else if (SecretDetailActivity.secretDescription.photonums == 7) {
						View pview = LayoutInflater.from(theDetailFragment.getActivity()).inflate(R.layout.layout_attachment_photo7, null);
						ImageView photoImageView1 = (ImageView) pview.findViewById(R.id.attachment_layout_photo1);
						ImageView photoImageView2 = (ImageView) pview.findViewById(R.id.attachment_layout_photo2);
						ImageView photoImageView3 = (ImageView) pview.findViewById(R.id.attachment_layout_photo3);
						ImageView photoImageView4 = (ImageView) pview.findViewById(R.id.attachment_layout_photo4);
						ImageView photoImageView5 = (ImageView) pview.findViewById(R.id.attachment_layout_photo5);
						ImageView photoImageView6 = (ImageView) pview.findViewById(R.id.attachment_layout_photo6);
						ImageView photoImageView7 = (ImageView) pview.findViewById(R.id.attachment_layout_photo7);
						Setting.imageLoader.displayImage(secretPhotos.get(0).encodepath, photoImageView1, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(secretPhotos.get(1).encodepath, photoImageView2, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(secretPhotos.get(2).encodepath, photoImageView3, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(secretPhotos.get(3).encodepath, photoImageView4, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(secretPhotos.get(4).encodepath, photoImageView5, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(secretPhotos.get(5).encodepath, photoImageView6, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(secretPhotos.get(6).encodepath, photoImageView7, Setting.displayImageOptionsWithoutDefault);
						photoImageView1.getLayoutParams().height = imgSmallFrameWidth;
						photoImageView1.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams playoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						photoImageView1.setLayoutParams(playoutParams);
						photoImageView2.getLayoutParams().height = imgSmallFrameWidth;
						photoImageView2.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams playoutParams1 = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						playoutParams1.setMargins(4, 0, 0, 0);
						photoImageView2.setLayoutParams(playoutParams1);
						photoImageView3.getLayoutParams().height = imgSmallFrameWidth;
						photoImageView3.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams playoutParams2 = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						playoutParams2.setMargins(4, 0, 0, 0);
						photoImageView3.setLayoutParams(playoutParams2);
						photoImageView4.getLayoutParams().height = imgSmallFrameWidth;
						photoImageView4.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams playoutParams3 = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						playoutParams3.setMargins(0, 4, 0, 0);
						photoImageView4.setLayoutParams(playoutParams3);
						photoImageView5.getLayoutParams().height = imgSmallFrameWidth;
						photoImageView5.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams playoutParams4 = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						playoutParams4.setMargins(4, 4, 0, 0);
						photoImageView5.setLayoutParams(playoutParams4);
						photoImageView6.getLayoutParams().height = imgSmallFrameWidth;
						photoImageView6.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams playoutParams5 = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						playoutParams5.setMargins(4, 4, 0, 0);
						photoImageView6.setLayoutParams(playoutParams5);
						photoImageView7.getLayoutParams().height = imgSmallFrameWidth;
						photoImageView7.getLayoutParams().width = imgFrameWidth;
						LinearLayout.LayoutParams playoutParams6 = new LinearLayout.LayoutParams(imgFrameWidth, imgSmallFrameWidth);
						playoutParams6.setMargins(0, 4, 0, 0);
						photoImageView7.setLayoutParams(playoutParams6);
						theDetailFragment.photoLinearLayout.addView(pview);
						photoImageView1.setOnClickListener(new PhotoClickListener(secretPhotos, 0));
						photoImageView2.setOnClickListener(new PhotoClickListener(secretPhotos, 1));
						photoImageView3.setOnClickListener(new PhotoClickListener(secretPhotos, 2));
						photoImageView4.setOnClickListener(new PhotoClickListener(secretPhotos, 3));
						photoImageView5.setOnClickListener(new PhotoClickListener(secretPhotos, 4));
						photoImageView6.setOnClickListener(new PhotoClickListener(secretPhotos, 5));
						photoImageView7.setOnClickListener(new PhotoClickListener(secretPhotos, 6));
					} else if (SecretDetailActivity.secretDescription.photonums == 8) {
						View pview = LayoutInflater.from(theDetailFragment.getActivity()).inflate(R.layout.layout_attachment_photo8, null);
						ImageView photoImageView1 = (ImageView) pview.findViewById(R.id.attachment_layout_photo1);
						ImageView photoImageView2 = (ImageView) pview.findViewById(R.id.attachment_layout_photo2);
						ImageView photoImageView3 = (ImageView) pview.findViewById(R.id.attachment_layout_photo3);
						ImageView photoImageView4 = (ImageView) pview.findViewById(R.id.attachment_layout_photo4);
						ImageView photoImageView5 = (ImageView) pview.findViewById(R.id.attachment_layout_photo5);
						ImageView photoImageView6 = (ImageView) pview.findViewById(R.id.attachment_layout_photo6);
						ImageView photoImageView7 = (ImageView) pview.findViewById(R.id.attachment_layout_photo7);
						ImageView photoImageView8 = (ImageView) pview.findViewById(R.id.attachment_layout_photo8);
						Setting.imageLoader.displayImage(secretPhotos.get(0).encodepath, photoImageView1, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(secretPhotos.get(1).encodepath, photoImageView2, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(secretPhotos.get(2).encodepath, photoImageView3, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(secretPhotos.get(3).encodepath, photoImageView4, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(secretPhotos.get(4).encodepath, photoImageView5, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(secretPhotos.get(5).encodepath, photoImageView6, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(secretPhotos.get(6).encodepath, photoImageView7, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(secretPhotos.get(7).encodepath, photoImageView8, Setting.displayImageOptionsWithoutDefault);
						photoImageView1.getLayoutParams().height = imgSmallFrameWidth;
						photoImageView1.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams playoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						photoImageView1.setLayoutParams(playoutParams);
						photoImageView2.getLayoutParams().height = imgSmallFrameWidth;
						photoImageView2.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams playoutParams1 = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						playoutParams1.setMargins(4, 0, 0, 0);
						photoImageView2.setLayoutParams(playoutParams1);
						photoImageView3.getLayoutParams().height = imgSmallFrameWidth;
						photoImageView3.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams playoutParams2 = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						playoutParams2.setMargins(4, 0, 0, 0);
						photoImageView3.setLayoutParams(playoutParams2);
						photoImageView4.getLayoutParams().height = imgSmallFrameWidth;
						photoImageView4.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams playoutParams3 = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						playoutParams3.setMargins(0, 4, 0, 0);
						photoImageView4.setLayoutParams(playoutParams3);
						photoImageView5.getLayoutParams().height = imgSmallFrameWidth;
						photoImageView5.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams playoutParams4 = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						playoutParams4.setMargins(4, 4, 0, 0);
						photoImageView5.setLayoutParams(playoutParams4);
						photoImageView6.getLayoutParams().height = imgSmallFrameWidth;
						photoImageView6.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams playoutParams5 = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						playoutParams5.setMargins(4, 4, 0, 0);
						photoImageView6.setLayoutParams(playoutParams5);
						photoImageView7.getLayoutParams().height = imgSmallFrameWidth;
						photoImageView7.getLayoutParams().width = imgHalfWidth;
						LinearLayout.LayoutParams playoutParams6 = new LinearLayout.LayoutParams(imgHalfWidth, imgSmallFrameWidth);
						playoutParams6.setMargins(0, 4, 0, 0);
						photoImageView7.setLayoutParams(playoutParams6);
						photoImageView8.getLayoutParams().height = imgSmallFrameWidth;
						photoImageView8.getLayoutParams().width = imgHalfWidth;
						LinearLayout.LayoutParams playoutParams7 = new LinearLayout.LayoutParams(imgHalfWidth, imgSmallFrameWidth);
						playoutParams7.setMargins(4, 4, 0, 0);
						photoImageView8.setLayoutParams(playoutParams7);
						theDetailFragment.photoLinearLayout.addView(pview);
						photoImageView1.setOnClickListener(new PhotoClickListener(secretPhotos, 0));
						photoImageView2.setOnClickListener(new PhotoClickListener(secretPhotos, 1));
						photoImageView3.setOnClickListener(new PhotoClickListener(secretPhotos, 2));
						photoImageView4.setOnClickListener(new PhotoClickListener(secretPhotos, 3));
						photoImageView5.setOnClickListener(new PhotoClickListener(secretPhotos, 4));
						photoImageView6.setOnClickListener(new PhotoClickListener(secretPhotos, 5));
						photoImageView7.setOnClickListener(new PhotoClickListener(secretPhotos, 6));
						photoImageView8.setOnClickListener(new PhotoClickListener(secretPhotos, 7));
					} else if (SecretDetailActivity.secretDescription.photonums >= 9) {
						View pview = LayoutInflater.from(theDetailFragment.getActivity()).inflate(R.layout.layout_attachment_photo9, null);
						ImageView photoImageView1 = (ImageView) pview.findViewById(R.id.attachment_layout_photo1);
						ImageView photoImageView2 = (ImageView) pview.findViewById(R.id.attachment_layout_photo2);
						ImageView photoImageView3 = (ImageView) pview.findViewById(R.id.attachment_layout_photo3);
						ImageView photoImageView4 = (ImageView) pview.findViewById(R.id.attachment_layout_photo4);
						ImageView photoImageView5 = (ImageView) pview.findViewById(R.id.attachment_layout_photo5);
						ImageView photoImageView6 = (ImageView) pview.findViewById(R.id.attachment_layout_photo6);
						ImageView photoImageView7 = (ImageView) pview.findViewById(R.id.attachment_layout_photo7);
						ImageView photoImageView8 = (ImageView) pview.findViewById(R.id.attachment_layout_photo8);
						ImageView photoImageView9 = (ImageView) pview.findViewById(R.id.attachment_layout_photo9);
						Setting.imageLoader.displayImage(secretPhotos.get(0).encodepath, photoImageView1, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(secretPhotos.get(1).encodepath, photoImageView2, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(secretPhotos.get(2).encodepath, photoImageView3, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(secretPhotos.get(3).encodepath, photoImageView4, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(secretPhotos.get(4).encodepath, photoImageView5, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(secretPhotos.get(5).encodepath, photoImageView6, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(secretPhotos.get(6).encodepath, photoImageView7, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(secretPhotos.get(7).encodepath, photoImageView8, Setting.displayImageOptionsWithoutDefault);
						Setting.imageLoader.displayImage(secretPhotos.get(8).encodepath, photoImageView9, Setting.displayImageOptionsWithoutDefault);
						photoImageView1.getLayoutParams().height = imgSmallFrameWidth;
						photoImageView1.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams playoutParams = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						photoImageView1.setLayoutParams(playoutParams);
						photoImageView2.getLayoutParams().height = imgSmallFrameWidth;
						photoImageView2.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams playoutParams1 = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						playoutParams1.setMargins(4, 0, 0, 0);
						photoImageView2.setLayoutParams(playoutParams1);
						photoImageView3.getLayoutParams().height = imgSmallFrameWidth;
						photoImageView3.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams playoutParams2 = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						playoutParams2.setMargins(4, 0, 0, 0);
						photoImageView3.setLayoutParams(playoutParams2);
						photoImageView4.getLayoutParams().height = imgSmallFrameWidth;
						photoImageView4.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams playoutParams3 = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						playoutParams3.setMargins(0, 4, 0, 0);
						photoImageView4.setLayoutParams(playoutParams3);
						photoImageView5.getLayoutParams().height = imgSmallFrameWidth;
						photoImageView5.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams playoutParams4 = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						playoutParams4.setMargins(4, 4, 0, 0);
						photoImageView5.setLayoutParams(playoutParams4);
						photoImageView6.getLayoutParams().height = imgSmallFrameWidth;
						photoImageView6.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams playoutParams5 = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						playoutParams5.setMargins(4, 4, 0, 0);
						photoImageView6.setLayoutParams(playoutParams5);
						photoImageView7.getLayoutParams().height = imgSmallFrameWidth;
						photoImageView7.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams playoutParams6 = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						playoutParams6.setMargins(0, 4, 0, 0);
						photoImageView7.setLayoutParams(playoutParams6);
						photoImageView8.getLayoutParams().height = imgSmallFrameWidth;
						photoImageView8.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams playoutParams7 = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						playoutParams7.setMargins(4, 4, 0, 0);
						photoImageView8.setLayoutParams(playoutParams7);
						photoImageView9.getLayoutParams().height = imgSmallFrameWidth;
						photoImageView9.getLayoutParams().width = imgSmallFrameWidth;
						LinearLayout.LayoutParams playoutParams8 = new LinearLayout.LayoutParams(imgSmallFrameWidth, imgSmallFrameWidth);
						playoutParams8.setMargins(4, 4, 0, 0);
						photoImageView9.setLayoutParams(playoutParams8);
						theDetailFragment.photoLinearLayout.addView(pview);
						photoImageView1.setOnClickListener(new PhotoClickListener(secretPhotos, 0));
						photoImageView2.setOnClickListener(new PhotoClickListener(secretPhotos, 1));
						photoImageView3.setOnClickListener(new PhotoClickListener(secretPhotos, 2));
						photoImageView4.setOnClickListener(new PhotoClickListener(secretPhotos, 3));
						photoImageView5.setOnClickListener(new PhotoClickListener(secretPhotos, 4));
						photoImageView6.setOnClickListener(new PhotoClickListener(secretPhotos, 5));
						photoImageView7.setOnClickListener(new PhotoClickListener(secretPhotos, 6));
						photoImageView8.setOnClickListener(new PhotoClickListener(secretPhotos, 7));
						photoImageView9.setOnClickListener(new PhotoClickListener(secretPhotos, 8));
					}
				}
				// Runs whether or not photos were laid out; the content goes through the same
				// emotion formatter as the comments.
				theDetailFragment.contentTextView.setText(ChatEmotion.formatWithEmotion(SecretDetailActivity.secretDescription.content, Setting.getEmotions(),theDetailFragment.getActivity(), Setting.getEmotionSize(theDetailFragment.getActivity())));
			}
		};
	}
	
	//赞
	public static class LikeFragment extends Fragment {
		private ListView listView = null;
		private TextView notFoundTextView = null;
		private ImageView likeImageView = null;
		/**
		 * Parallel with secretUserInfos: index i of each describes the same liker.
		 */
		List<SecretDescriptionUser> secretDescriptionUsers = new ArrayList<SecretDescriptionUser>();
		private List<SecretUserInfo> secretUserInfos = new ArrayList<SecretUserInfo>();
		/**
		 * Guards InitLikeListHandler; LikeInitSyncCallback clears it.
		 */
		boolean isLoading = false;
		boolean isSyncAll = false;
		private LikeAdapter likeAdapter = new LikeAdapter();
		private InitLikeListHandler initLikeListHandler = new InitLikeListHandler(this);
		LoadLikeListHandler loadLikeListHandler = new LoadLikeListHandler(this);
		LikeHandler likeHandler = new LikeHandler(this);

		/**
		 * Reads the likers of the current secret, passing first as the start and count as the
		 * limit, and appends to both lists. first <= 0 starts from fresh lists. Each liker adds
		 * one profile lookup. Callers in this file pass first 0 and grow count, so a refresh
		 * rereads from the top.
		 */
		public void loadLikeList(int first, int count) {
			if (first <= 0) {
				secretDescriptionUsers = new ArrayList<SecretDescriptionUser>();
				secretUserInfos = new ArrayList<SecretUserInfo>();
			}
			DBSecretDescriptionUser dbSecretDescriptionUser = new DBSecretDescriptionUser(Setting.getDB(getActivity()));
			List<SecretDescriptionUser> tsecretDescriptionUsers = dbSecretDescriptionUser.getLikeListBySecretPrimid(SecretDetailActivity.id, first, count);
			if (!tsecretDescriptionUsers.isEmpty()) {
				secretDescriptionUsers.addAll(tsecretDescriptionUsers);
				DBSecretUserInfo dbSecretUserInfo = new DBSecretUserInfo(Setting.getDB(getActivity()));
				for (SecretDescriptionUser secretDescriptionUser : tsecretDescriptionUsers) {
					secretUserInfos.add(dbSecretUserInfo.getInfoArrByUserPrimid(secretDescriptionUser.userprimid));
				}
			}
		}
		
		/**
		 * Binds the list, the empty view and the scroll and like-button listeners, then posts the
		 * first load so it runs after the view exists.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_secretdetail_like, container, false);
			this.listView = (ListView)rootView.findViewById(R.id.secretdetaillike_fragment_list);
			this.notFoundTextView = (TextView)rootView.findViewById(R.id.secretdetaillike_fragment_notfound);
			this.likeImageView = (ImageView)rootView.findViewById(R.id.secretdetaillike_fragment_like);
			this.listView.setAdapter(this.likeAdapter);
			this.listView.setEmptyView(this.notFoundTextView);
			this.listView.setOnScrollListener(new LikeScrollListener(this));
			// The like button's listener gets this fragment; its outcome comes back through
			// likeHandler.
			this.likeImageView.setOnClickListener(new SecretDetailLikeClickListener(this));
			this.initLikeListHandler.obtainMessage().sendToTarget();
			return rootView;
		}

		/**
		 * One row per liker, read from the two parallel lists. The avatar and the name lead to the
		 * liker's profile; the whole row to SecretDetailLikeItemClickListener.
		 */
		class LikeAdapter extends BaseAdapter{
			final LikeFragment fragment = LikeFragment.this;
			private LinearLayout linearLayout = null;
			ImageView avatarImageView = null;
			private TextView nameTextView = null;
			@Override
			public int getCount() {
				return secretDescriptionUsers.size();
			}
			@Override
			public Object getItem(int position) {
				return secretDescriptionUsers.get(position);
			}
			@Override
			public long getItemId(int position) {
				return position;
			}
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				if(view==null){
					view = getActivity().getLayoutInflater().inflate(R.layout.layout_secretdetail_like,parent,false);
				}
				avatarImageView = (ImageView)view.findViewById(R.id.secretdetaillike_layout_avatar);
				linearLayout = (LinearLayout)view.findViewById(R.id.secretdetaillike_layout_outline);
				nameTextView = (TextView)view.findViewById(R.id.secretdetaillike_layout_name);
				// Uses Setting.displayImageOptions here, whereas comment rows use
				// displayImageOptionsWithoutDefault.
				Setting.imageLoader.displayImage(getSecretAvatar(secretDescriptionUsers.get(position), secretUserInfos.get(position)), avatarImageView, Setting.displayImageOptions);
				nameTextView.setText(getSecretName(secretDescriptionUsers.get(position), secretUserInfos.get(position)));
				// The avatar and the name each get their own LikeItemAvatarClickListener for this
				// row, while the whole row goes to SecretDetailLikeItemClickListener.
				avatarImageView.setOnClickListener(new LikeItemAvatarClickListener(position));
				nameTextView.setOnClickListener(new LikeItemAvatarClickListener(position));
				linearLayout.setOnClickListener(new SecretDetailLikeItemClickListener(this, position));
				return view;
			}
		}
		
		/**
		 * 名字点击，等同点击头像
		 * 
		 */
		class LikeItemNameClickListener implements View.OnClickListener {
			/**
			 * Clicks the avatar of whichever row the adapter bound last.
			 */
			public void onClick(View view) {
				likeAdapter.avatarImageView.performClick();
			}
		}
		
		/**
		 * 头像点击
		 * 
		 */
		class LikeItemAvatarClickListener implements View.OnClickListener {
			int position = 0;
			public LikeItemAvatarClickListener(int position) {
				this.position = position;
			}
			/**
			 * Opens the profile of the liker at this position.
			 */
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), ProfileActivity.class);
				intent.putExtra("id", secretDescriptionUsers.get(this.position).userprimid);
				getActivity().startActivity(intent);
			}
		}
		
		/**
		 * 条目点击
		 * 
		 */
		class LikeItemClickListener implements View.OnClickListener {
			int position = 0;
			public LikeItemClickListener(int position) {
				this.position = position;
			}
			/**
			 * Same action as the avatar listener: the liker's profile.
			 */
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), ProfileActivity.class);
				intent.putExtra("id", secretDescriptionUsers.get(this.position).userprimid);
				getActivity().startActivity(intent);
			}
		}
		
		/**
		 * 初始化列表句柄
		 * 
		 */
		@SuppressLint("HandlerLeak")
		static class InitLikeListHandler extends Handler {
			/**
			 * Shows the locally stored first page, sets the like icon from the viewer's liketime,
			 * then asks the server for the first page. It skips the run while isLoading is set,
			 * and LikeInitSyncCallback clears the flag.
			 */
			private WeakReference<LikeFragment> likeFragment = null;
			/**
			 * Package-private so that LikeInitSyncCallback can reach the fragment through this
			 * handler.
			 */
			LikeFragment theLikeFragment = null;

			public InitLikeListHandler(LikeFragment fragment) {
				this.likeFragment = new WeakReference<LikeFragment>(fragment);
			}

			@Override
			public void handleMessage(Message msg) {
				theLikeFragment = likeFragment.get();
				if (theLikeFragment == null || theLikeFragment.getActivity() == null || theLikeFragment.getActivity().isFinishing())
					return;
				if (theLikeFragment.isLoading)
					return;
				theLikeFragment.isLoading = true;
				theLikeFragment.loadLikeList(0, SecretDetailActivity.offset);
				theLikeFragment.likeAdapter.notifyDataSetChanged();
				// A zero date or an empty liketime means the viewer has not liked, so the plain
				// icon is shown; any other value shows the clicked icon. It reads
				// mySecretDescriptionUser as last loaded by InitHandler.
				if (mySecretDescriptionUser.liketime.equals("0000-00-00 00:00:00") || mySecretDescriptionUser.liketime.equals(""))
					theLikeFragment.likeImageView.setImageResource(R.drawable.like);
				else
					theLikeFragment.likeImageView.setImageResource(R.drawable.like_click);
				SyncSecret syncSecret = new SyncSecret();
				syncSecret.setOnSyncSecretDescriptionUserListBySecretPrimidCallBack(new LikeInitSyncCallback(this));
				// Arguments: the secret's primid, the author's primid, start 0, count offset, and
				// the activity. The exposure page makes the same call with a different callback.
				syncSecret.syncSecretDescriptionUserListBySecretPrimid(id, secretDescription.userprimid, 0, SecretDetailActivity.offset, theLikeFragment.getActivity());
			}
		};
		
		
		/**
		 * 加载列表句柄
		 * 
		 */
		@SuppressLint("HandlerLeak")
		static class LoadLikeListHandler extends Handler {
			private WeakReference<LikeFragment> likeFragment = null;
			private LikeFragment theLikeFragment = null;

			public LoadLikeListHandler(LikeFragment fragment) {
				this.likeFragment = new WeakReference<LikeFragment>(fragment);
			}

			/**
			 * Refreshes the like list, and msg.obj must be an Integer. Result 1 reloads obj +
			 * offset likers from the top, so obj 0 reloads 50. -100 toasts a network error, and
			 * any other result only hides the bar.
			 */
			@Override
			public void handleMessage(Message msg) {
				this.theLikeFragment = this.likeFragment.get();
				if (this.theLikeFragment == null || this.theLikeFragment.getActivity() == null || this.theLikeFragment.getActivity().isFinishing())
					return;
				if (msg.what == 1) {
					this.theLikeFragment.loadLikeList(0, (Integer) msg.obj + SecretDetailActivity.offset);
					this.theLikeFragment.likeAdapter.notifyDataSetChanged();
				} else if (msg.what == -100) {
					Toast.makeText(this.theLikeFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
				}
				SecretDetailActivity.progressBar.setVisibility(View.GONE);
			}
		};
		
		/**
		 * Result of a like toggle. On 1 it queues the header refresh and then the list init on the
		 * main looper, in that order, so InitHandler rereads mySecretDescriptionUser before the
		 * init sets the icon from its liketime. -2 is the 24-hour rule on withdrawing after
		 * exposure, -100 a network error, and anything else a failure. The bar is hidden each
		 * time.
		 */
		@SuppressLint("HandlerLeak")
		static class LikeHandler extends Handler {
			private WeakReference<LikeFragment> likeFragment = null;
			private LikeFragment theLikeFragment = null;

			public LikeHandler(LikeFragment fragment) {
				this.likeFragment = new WeakReference<LikeFragment>(fragment);
			}

			@Override
			public void handleMessage(Message msg) {
				theLikeFragment = likeFragment.get();
				if (theLikeFragment == null || theLikeFragment.getActivity() == null || theLikeFragment.getActivity().isFinishing())
					return;
				if (msg.what == 1) {
					SecretDetailActivity.initHandler.obtainMessage(1).sendToTarget();
					// This init is skipped if a previous load still holds isLoading.
					theLikeFragment.initLikeListHandler.obtainMessage(1).sendToTarget();
				} else if (msg.what == -2) {
					Toast.makeText(theLikeFragment.getActivity(), "私语曝光24小时内不能取消", Toast.LENGTH_LONG).show();
				} else if (msg.what == -100) {
					Toast.makeText(theLikeFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(theLikeFragment.getActivity(), "赞失败", Toast.LENGTH_LONG).show();
				}
				SecretDetailActivity.progressBar.setVisibility(View.GONE);
			}
		};
	}

	//曝光
	public static class ExposureFragment extends Fragment {
		private ListView listView = null;
		private TextView notFoundTextView = null;
		private ImageView exposureImageView = null;
		/**
		 * Parallel with secretUserInfos: index i of each describes the same exposer.
		 */
		List<SecretDescriptionUser> secretDescriptionUsers = new ArrayList<SecretDescriptionUser>();
		private List<SecretUserInfo> secretUserInfos = new ArrayList<SecretUserInfo>();
		private ExposureAdapter exposureAdapter = new ExposureAdapter();
		private InitExposureListHandler initExposureListHandler = new InitExposureListHandler(this);
		LoadExposureListHandler loadExposureListHandler = new LoadExposureListHandler(this);
		ExposureHandler exposureHandler = new ExposureHandler(this);
		boolean isLoading = false;
		boolean isSyncAll = false;

		/**
		 * Same steps as loadLikeList, but reads the exposure list; first is passed to the query as
		 * its start, and fresh lists are used when first <= 0.
		 */
		public void loadExposureList(int first, int count) {
			if (first <= 0) {
				secretDescriptionUsers = new ArrayList<SecretDescriptionUser>();
				secretUserInfos = new ArrayList<SecretUserInfo>();
			}
			DBSecretDescriptionUser dbSecretDescriptionUser = new DBSecretDescriptionUser(Setting.getDB(getActivity()));
			List<SecretDescriptionUser> tsecretDescriptionUsers = dbSecretDescriptionUser.getExposureListBySecretPrimid(SecretDetailActivity.id, first, count);
			if (!tsecretDescriptionUsers.isEmpty()) {
				secretDescriptionUsers.addAll(tsecretDescriptionUsers);
				DBSecretUserInfo dbSecretUserInfo = new DBSecretUserInfo(Setting.getDB(getActivity()));
				for (SecretDescriptionUser secretDescriptionUser : tsecretDescriptionUsers) {
					secretUserInfos.add(dbSecretUserInfo.getInfoArrByUserPrimid(secretDescriptionUser.userprimid));
				}
			}
		}
		
		/**
		 * Binds the list, the empty view and the scroll and exposure-button listeners, then posts
		 * the first load so it runs after the view exists.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_secretdetail_exposure, container, false);
			this.listView = (ListView)rootView.findViewById(R.id.secretdetailexposure_fragment_list);
			this.notFoundTextView = (TextView)rootView.findViewById(R.id.secretdetailexposure_fragment_notfound);
			this.exposureImageView = (ImageView)rootView.findViewById(R.id.secretdetailexposure_fragment_exposure);
			this.listView.setAdapter(this.exposureAdapter);
			this.listView.setEmptyView(this.notFoundTextView);
			this.listView.setOnScrollListener(new SecretDetailExposureScrollListener(this));
			// The exposure button's listener gets this fragment; its outcome comes back through
			// exposureHandler.
			this.exposureImageView.setOnClickListener(new SecretDetailExposureClickListener(this));
			this.initExposureListHandler.obtainMessage().sendToTarget();
			return rootView;
		}
		/**
		 * One row per exposer, read from the two parallel lists. The avatar and the name lead to
		 * that user's profile; the whole row to SecretDetailExposureItemClickListener.
		 */
		class ExposureAdapter extends BaseAdapter{
			final ExposureFragment fragment = ExposureFragment.this;
			private LinearLayout linearLayout = null;
			ImageView avatarImageView = null;
			private TextView nameTextView = null;
			@Override
			public int getCount() {
				return secretDescriptionUsers.size();
			}
			@Override
			public Object getItem(int position) {
				return secretDescriptionUsers.get(position);
			}
			@Override
			public long getItemId(int position) {
				return position;
			}
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				if(view==null){
					view = getActivity().getLayoutInflater().inflate(R.layout.layout_secretdetail_exposure,parent,false);
				}
				avatarImageView = (ImageView)view.findViewById(R.id.secretdetailexposure_layout_avatar);
				linearLayout = (LinearLayout)view.findViewById(R.id.secretdetailexposure_layout_outline);
				nameTextView = (TextView)view.findViewById(R.id.secretdetailexposure_layout_name);
				// Uses the same display options as the like rows; the name and avatar follow the
				// shown secret's invisible flag.
				Setting.imageLoader.displayImage(getSecretAvatar(secretDescriptionUsers.get(position), secretUserInfos.get(position)), avatarImageView, Setting.displayImageOptions);
				nameTextView.setText(getSecretName(secretDescriptionUsers.get(position), secretUserInfos.get(position)));
				// The avatar and the name each get a profile listener for this row, while the
				// whole row goes to SecretDetailExposureItemClickListener.
				avatarImageView.setOnClickListener(new ExposureItemAvatarClickListener(position));
				nameTextView.setOnClickListener(new ExposureItemAvatarClickListener(position));
				linearLayout.setOnClickListener(new SecretDetailExposureItemClickListener(this, position));
				return view;
			}
		}
		
		/**
		 * 名字点击，等同点击头像
		 * 
		 */
		class ExposureItemNameClickListener implements View.OnClickListener {
			/**
			 * Clicks the avatar of whichever row the adapter bound last.
			 */
			public void onClick(View view) {
				exposureAdapter.avatarImageView.performClick();
			}
		}
		
		/**
		 * 头像点击
		 * 
		 */
		class ExposureItemAvatarClickListener implements View.OnClickListener {
			int position = 0;

			public ExposureItemAvatarClickListener(int position) {
				this.position = position;
			}

			/**
			 * Opens the profile of the exposer at this position.
			 */
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), ProfileActivity.class);
				intent.putExtra("id", secretDescriptionUsers.get(this.position).userprimid);
				getActivity().startActivity(intent);
			}
		}
		
		/**
		 * 条目点击
		 * 
		 */
		class ExposureItemClickListener implements View.OnClickListener {
			int position = 0;
			public ExposureItemClickListener(int position) {
				this.position = position;
			}
			/**
			 * Same action as the avatar listener: the exposer's profile.
			 */
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), ProfileActivity.class);
				intent.putExtra("id", secretDescriptionUsers.get(this.position).userprimid);
				getActivity().startActivity(intent);
			}
		}
		
		/**
		 * 初始化列表句柄
		 * 
		 */
		@SuppressLint("HandlerLeak")
		static class InitExposureListHandler extends Handler {
			/**
			 * Sets the icon from the viewer's exposuretime, marks loading, reads the first page
			 * locally and asks the server for the first page. There is no isLoading check here.
			 * ExposureInitSyncCallback refreshes the adapter when the sync ends.
			 */
			private WeakReference<ExposureFragment> exposureFragment = null;
			/**
			 * Package-private so that ExposureInitSyncCallback can reach the fragment through this
			 * handler.
			 */
			ExposureFragment theExposureFragment = null;

			public InitExposureListHandler(ExposureFragment fragment) {
				this.exposureFragment = new WeakReference<ExposureFragment>(fragment);
			}

			@Override
			public void handleMessage(Message msg) {
				theExposureFragment = this.exposureFragment.get();
				if (theExposureFragment == null || theExposureFragment.getActivity() == null || theExposureFragment.getActivity().isFinishing())
					return;
				// A zero date or an empty exposuretime shows the plain icon, and any other value
				// the clicked icon, read from the row InitHandler last loaded.
				if (mySecretDescriptionUser.exposuretime.equals("0000-00-00 00:00:00") || mySecretDescriptionUser.exposuretime.equals(""))
					theExposureFragment.exposureImageView.setImageResource(R.drawable.exposure);
				else
					theExposureFragment.exposureImageView.setImageResource(R.drawable.exposure_click);
				theExposureFragment.isLoading = true;
				// Shown here; within this fragment, only LoadExposureListHandler and
				// ExposureHandler hide it.
				SecretDetailActivity.progressBar.setVisibility(View.VISIBLE);
				theExposureFragment.loadExposureList(0, SecretDetailActivity.offset);
				theExposureFragment.exposureAdapter.notifyDataSetChanged();
				SyncSecret syncSecret = new SyncSecret();
				syncSecret.setOnSyncSecretDescriptionUserListBySecretPrimidCallBack(new ExposureInitSyncCallback(this));
				syncSecret.syncSecretDescriptionUserListBySecretPrimid(id, secretDescription.userprimid, 0, SecretDetailActivity.offset, theExposureFragment.getActivity());
			}
		};
		
		
		/**
		 * 加载列表句柄
		 * 
		 */
		@SuppressLint("HandlerLeak")
		static class LoadExposureListHandler extends Handler {
			private WeakReference<ExposureFragment> exposureFragment = null;
			private ExposureFragment theExposureFragment = null;

			public LoadExposureListHandler(ExposureFragment fragment) {
				this.exposureFragment = new WeakReference<ExposureFragment>(fragment);
			}

			/**
			 * Refreshes the exposure list, and msg.obj must be an Integer. Result 1 reloads obj +
			 * offset rows from the top, so obj 0 reloads 50. -100 toasts a network error, and any
			 * other result only hides the bar.
			 */
			@Override
			public void handleMessage(Message msg) {
				this.theExposureFragment = this.exposureFragment.get();
				if (this.theExposureFragment == null || this.theExposureFragment.getActivity() == null || this.theExposureFragment.getActivity().isFinishing())
					return;
				if (msg.what == 1) {
					this.theExposureFragment.loadExposureList(0, (Integer) msg.obj + SecretDetailActivity.offset);
					this.theExposureFragment.exposureAdapter.notifyDataSetChanged();
				} else if (msg.what == -100) {
					Toast.makeText(this.theExposureFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
				}
				SecretDetailActivity.progressBar.setVisibility(View.GONE);
			}
		};
		
		/**
		 * Result of an exposure toggle. On 1 it queues the header refresh before the list init, so
		 * the icon is set from a freshly reread exposuretime. -2 is the 24-hour rule on
		 * withdrawing, -100 a network error, and anything else a failure. The bar is hidden every
		 * time.
		 */
		@SuppressLint("HandlerLeak")
		static class ExposureHandler extends Handler {
			private WeakReference<ExposureFragment> exposureFragment = null;
			private ExposureFragment theExposureFragment = null;

			public ExposureHandler(ExposureFragment fragment) {
				this.exposureFragment = new WeakReference<ExposureFragment>(fragment);
			}

			@Override
			public void handleMessage(Message msg) {
				theExposureFragment = this.exposureFragment.get();
				if (theExposureFragment == null || theExposureFragment.getActivity() == null || theExposureFragment.getActivity().isFinishing())
					return;
				if (msg.what == 1) {
					SecretDetailActivity.initHandler.obtainMessage(1).sendToTarget();
					// Unlike the like page, this init has no isLoading check, so it runs even
					// while an earlier sync is still pending.
					theExposureFragment.initExposureListHandler.obtainMessage(1).sendToTarget();
				} else if (msg.what == -2) {
					Toast.makeText(theExposureFragment.getActivity(), "私语曝光24小时内不能取消", Toast.LENGTH_LONG).show();
				} else if (msg.what == -100) {
					Toast.makeText(theExposureFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(theExposureFragment.getActivity(), "曝光失败", Toast.LENGTH_LONG).show();
				}
				SecretDetailActivity.progressBar.setVisibility(View.GONE);
			}
		};
	}
}

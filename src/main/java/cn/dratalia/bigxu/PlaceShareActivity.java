package cn.dratalia.bigxu;

import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import cn.dratalia.data.DBShare;
import cn.dratalia.data.DBShareComment;
import cn.dratalia.data.DBShareLike;
import cn.dratalia.data.DBSharePhoto;
import cn.dratalia.data.DBUserAccount;
import cn.dratalia.data.Emotion;
import cn.dratalia.data.JSDBPlaceShare;
import cn.dratalia.data.Location;
import cn.dratalia.data.Share;
import cn.dratalia.data.ShareComment;
import cn.dratalia.data.ShareLike;
import cn.dratalia.data.SharePhoto;
import cn.dratalia.data.UserAccount;
import cn.dratalia.lib.Functions;
import cn.dratalia.lib.TabFragmentPagerAdapter;
import cn.dratalia.setting.Setting;
import cn.dratalia.xmpp.BigXuIMService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaceShareActivity extends ActionBarActivity {
  /**
   * One instance shared by every PlaceShareActivity; the static handlers and NewShareHandler reach
   * its initPlaceShareHandler through this field.
   */
  private static PlaceholderFragment placeholderFragment = new PlaceholderFragment();

  static Location location = new Location();


  /**
   * Static so NewFragment and its static NewShareHandler can call the service without holding the
   * activity; it starts as null.
   */
  private static BigXuIMService bigXuIMService = null;


  static String alertNotificationString = "PLACE_SHARE_LOCATION_ALERT";


  static ProgressBar progressBar = null;

  /**
   * Picks the list source in loadPlaceShareList: 1 and any other value both read DBShare (with
   * type 1 or 0), 2 reads shares around the current location.
   */
  static int scope = 0;
  private ViewPager viewPager = null;
  private TabFragmentPagerAdapter tabFragmentPagerAdapter = null;
  private NewFragment newFragment = new NewFragment();
  private SendErrorFragment sendErrorFragment = new SendErrorFragment();
  private ImageView locationThumbImageView = null;
  private ServiceConnection serviceConnection = null;
  private RelativeLayout errorRelativeLayout = null;
  private long lastBackTime = 0L;

  private LinearLayout alertLinearLayout = null;


  @Override
  protected void onResume() {
    // onPause unbinds and clears serviceConnection, so the IM service has to be set up again on
    // every resume.
    initIMServer();
    super.onResume();
  }

  @Override
  protected void onPause() {
    // Unbinding a connection that is not bound throws IllegalArgumentException; clearing the field
    // afterwards keeps a second pause from unbinding twice.
    if (serviceConnection != null) {
      unbindService(serviceConnection);
      serviceConnection = null;
    }
    super.onPause();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {

    // 返回
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // Back closes one layer at a time, in this order: sync progress, alert bar, the open panel
      // of the current tab, then the discard prompt. Each branch that returns true keeps the
      // activity open.
      if (progressBar.getVisibility() == View.VISIBLE) {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, "取消同步数据", Toast.LENGTH_LONG).show();

        return true;
      } else if (alertLinearLayout.getVisibility() == View.VISIBLE) {
        alertLinearLayout.setVisibility(View.GONE);
        updateMobileNotification(alertNotificationString, 3);
        return true;
      } else if (viewPager.getCurrentItem() == 0) {
        if (placeholderFragment.commentOutlineLinearLayout.getVisibility() == View.VISIBLE) {
          placeholderFragment.commentOutlineLinearLayout.setVisibility(View.GONE);
          return true;
        }
      } else if (viewPager.getCurrentItem() == 1) {
        // 选择表情
        if (newFragment.emotionLinearLayout.getVisibility() == View.VISIBLE) {
          newFragment.emotionLinearLayout.setVisibility(View.GONE);
          return true;
        }
      }
      // 编辑中有内容时，2秒内需再按一次才放弃编辑
      if ((System.currentTimeMillis() - this.lastBackTime) > 2000) {
        // contentEditText stays null until NewFragment has built its view.
        if (newFragment.contentEditText != null && (!newFragment.contentEditText.getText().toString().trim().equals("")
            || newFragment.sharePhotoList.size() > 0)) {
          Toast.makeText(this, "再按一次，将放弃并退出编辑", Toast.LENGTH_LONG).show();
          this.lastBackTime = System.currentTimeMillis();
          viewPager.setCurrentItem(1);
          return true;
        }
      }
    } else if (keyCode == KeyEvent.KEYCODE_MENU) {
      // The menu key does the same as tapping the location thumbnail.
      locationThumbImageView.performClick();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Holds the activity weakly so a queued message does not keep a finished activity alive. The
   * isFinishing check keeps it from touching views that are being torn down.
   */
  static class HideAlertHandler extends Handler {
    private WeakReference<PlaceShareActivity> placeShareActivity = null;
    private PlaceShareActivity thePlaceShareActivity = null;


    public HideAlertHandler(PlaceShareActivity placeShareActivity) {
      this.placeShareActivity = new WeakReference<PlaceShareActivity>(placeShareActivity);
    }

    @Override
    public void handleMessage(Message msg) {
      thePlaceShareActivity = placeShareActivity.get();
      if (thePlaceShareActivity != null && !thePlaceShareActivity.isFinishing()) {
        thePlaceShareActivity.alertLinearLayout.setVisibility(View.GONE);
      }
    }
  }


  private static class InitHandler extends Handler {
    private WeakReference<PlaceShareActivity> placeShareActivity = null;
    private PlaceShareActivity thePlaceShareActivity = null;


    public InitHandler(PlaceShareActivity placeShareActivity) {
      this.placeShareActivity = new WeakReference<PlaceShareActivity>(placeShareActivity);
    }

    @Override
    public void handleMessage(Message msg) {
      thePlaceShareActivity = placeShareActivity.get();
      if (thePlaceShareActivity != null && !thePlaceShareActivity.isFinishing()) {
        thePlaceShareActivity.getIntent().getIntExtra("tab", 0);
        int gotoTab = 0;
        DBShare dBShare = new DBShare(Setting.getDB(thePlaceShareActivity));
        // While any of this user's shares failed to send, show the error bar and open the third
        // tab. Otherwise hide both.
        if (dBShare.getSendErrorNumsByUserPrimid(Setting.userAccount.hid) > 0) {
          thePlaceShareActivity.errorRelativeLayout.setVisibility(View.VISIBLE);
          gotoTab = 2;

          // The send-error page is added only when exactly two pages exist and removed only when
          // three exist, so repeated messages never add or remove it twice.
          if (thePlaceShareActivity.tabFragmentPagerAdapter.getCount() == 2) {
            thePlaceShareActivity.tabFragmentPagerAdapter.getFragments().add(thePlaceShareActivity.sendErrorFragment);
            thePlaceShareActivity.tabFragmentPagerAdapter.notifyDataSetChanged();
          }
        } else {
          thePlaceShareActivity.errorRelativeLayout.setVisibility(View.GONE);
          if (thePlaceShareActivity.tabFragmentPagerAdapter.getCount() == 3) {
            thePlaceShareActivity.tabFragmentPagerAdapter.getFragments().remove(thePlaceShareActivity.sendErrorFragment);
            thePlaceShareActivity.tabFragmentPagerAdapter.notifyDataSetChanged();
          }
        }
        thePlaceShareActivity.updateTab(gotoTab, true);
        // The share list is reloaded after the tab is chosen, on every init message.
        PlaceShareActivity.placeholderFragment.initPlaceShareHandler.obtainMessage().sendToTarget();
      }
    }
  }


  public static class NewFragment extends Fragment {
    EditText contentEditText = null;
    private GridView gridView = null;
    private ImageView emotionImageView = null;
    private ImageView photoImageView = null;

    private ImageView toggleImageView = null;
    private ImageView deleteImageView = null;
    TextView leftNumsTextView = null;
    private ImageView okImageView = null;

    LinearLayout emotionLinearLayout = null;


    private GridView photoGridView = null;

    List<SharePhoto> sharePhotoList = new ArrayList<SharePhoto>();
    PhotoAdapter uploadPhotoAdapter = new PhotoAdapter();

    NewShareHandler newShareHandler = new NewShareHandler(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View rootView = inflater.inflate(R.layout.fragment_share, container, false);
      contentEditText = (EditText) rootView.findViewById(R.id.share_fragment_content);
      gridView = (GridView) rootView.findViewById(R.id.share_fragment_emotion_list);
      emotionImageView = (ImageView) rootView.findViewById(R.id.share_fragment_emotionbtn);
      okImageView = (ImageView) rootView.findViewById(R.id.share_fragment_okbtn);
      photoImageView = (ImageView) rootView.findViewById(R.id.share_fragment_photobtn);

      toggleImageView = (ImageView) rootView.findViewById(R.id.share_fragment_emotion_toggle);
      deleteImageView = (ImageView) rootView.findViewById(R.id.share_fragment_emotion_delete);
      emotionLinearLayout = (LinearLayout) rootView.findViewById(R.id.share_fragment_emotion_outline);

      photoGridView = (GridView) rootView.findViewById(R.id.share_fragment_photolist);

      leftNumsTextView = (TextView) rootView.findViewById(R.id.share_fragment_leftnums);

      gridView.setAdapter(new EmotionAdapter());
      deleteImageView.setOnClickListener(new OnClickListener() {

        @Override
        public void onClick(View view) {
          // Sends a real DEL key so deletion follows the EditText's own rules at the cursor or
          // selection.
          contentEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        }
      });

      // 表情按钮
      emotionImageView.setOnClickListener(new OnClickListener() {

        @Override
        public void onClick(View view) {
          Functions.hideInputMethod(contentEditText);

          try {
            Thread.sleep(500);
          } catch (Exception ex) {
          }
          if (emotionLinearLayout.getVisibility() == View.GONE)
            emotionLinearLayout.setVisibility(View.VISIBLE);
        }
      });

      // 切换表情全局/个人列表
      toggleImageView.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          // EmotionAdapter reads Setting.getEmotions() only in its constructor, so a new adapter
          // is needed after the flag flips.
          if (Constant.GLOBLE_EMOTION) {
            Constant.GLOBLE_EMOTION = false;
          } else {
            Constant.GLOBLE_EMOTION = true;
          }
          gridView.setAdapter(new EmotionAdapter());
        }
      });
      okImageView.setOnClickListener(new OnClickListener() {

        @Override
        public void onClick(View view) {
          Functions.hideInputMethod(contentEditText);
          // Whitespace-only text is refused even when photos are attached; the trimmed text is
          // what gets sent.
          if ((!contentEditText.getText().toString().trim().equals(""))) {
            if (Setting.userAccount.checkIsRightAccount()) {
              // The outcome comes back through newShareHandler, not as a return value.
              bigXuIMService.sendNewShare(contentEditText.getText().toString().trim(), sharePhotoList, Setting.userAccount.locationid, newShareHandler);
            } else {
              ((MessageActivity) getActivity()).showMicroMobileNotification(getResources().getString(R.string.account_locked_cannt_send_share_string), Constant.TAB_LOCK, null);
            }
          } else {
            Toast.makeText(getActivity(), "请输入内容", Toast.LENGTH_LONG).show();
          }
        }
      });

      photoGridView.setAdapter(uploadPhotoAdapter);
      photoImageView.setOnClickListener(new OnClickListener() {

        @Override
        public void onClick(View view) {
          Intent intent = new Intent(getActivity(), ImageSelectActivity.class);
          // Nine is the same cap that onActivityResult enforces on the total photo count.
          intent.putExtra("nums", 9);
          startActivityForResult(intent, 0);
        }
      });

      contentEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
          if (hasFocus) {
            if (emotionLinearLayout.getVisibility() == View.VISIBLE)
              emotionLinearLayout.setVisibility(View.GONE);
          }
        }

      });

      contentEditText.addTextChangedListener(new TextWatcher() {

        @Override
        public void afterTextChanged(Editable editable) {
          // The counter never goes below zero, and the text itself is not cut here. For example,
          // 100 characters show "40" and 150 show "0".
          if (contentEditText.length() > 140) {
            leftNumsTextView.setText("0");
          } else {
            leftNumsTextView.setText((140 - contentEditText.length()) + "");
          }

        }

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
        }

      });


      return rootView;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // 0 is RESULT_CANCELED.
      if (resultCode == 0) {
        return;
      }
      if (data == null)
        return;
      String paths = data.getStringExtra("paths");
      // Paths arrive as one comma-separated string, and an empty string means nothing was chosen.
      if (!paths.equals("")) {
        String[] arrPaths = paths.split(",");
        int nums = arrPaths.length;
        int nowNums = sharePhotoList.size();
        // Keeps the total at nine. With 7 photos already held and 4 chosen, only the first 2 are
        // added.
        if ((nowNums + nums) > 9) {
          nums = 9 - nowNums;
          Toast.makeText(getActivity(), "超出数量限制", Toast.LENGTH_LONG).show();
        }
        for (int i = 0; i < nums; i++) {
          SharePhoto sharePhoto = new SharePhoto();
          sharePhoto.path = "file://" + arrPaths[i];
          sharePhoto.encodepath = "file://" + arrPaths[i];
          sharePhoto.thumbpath = "file://" + arrPaths[i];
          sharePhotoList.add(sharePhoto);
        }
        uploadPhotoAdapter.notifyDataSetChanged();
      }
    }

    class EmotionAdapter extends BaseAdapter {
      private ImageView emotionImageView = null;


      List<Emotion> emotionList = new ArrayList<Emotion>();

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

      @Override
      public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
          convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_emotion, parent, false);
        }
        emotionImageView = (ImageView) convertView.findViewById(R.id.emotion_layout_photo);
        Setting.imageLoader.displayImage("drawable://" + emotionList.get(position).r, emotionImageView, Setting.displayImageOptionsWithoutDefault);
        emotionImageView.setOnClickListener(new OnClickListener() {

          @Override
          public void onClick(View view) {
            // Inserts the emotion text at the start of the selection and moves the cursor past it.
            // With "ab", cursor 1 and a 3-character code, the result is the code between "a" and
            // "b", with the cursor at 4.
            int curpos = contentEditText.getSelectionStart();
            contentEditText.setSelection(curpos);
            String result = contentEditText.getText().toString().substring(0, curpos) + emotionList.get(position).rs + contentEditText.getText().toString().substring(curpos);
            contentEditText.setText(result);
            contentEditText.setSelection(curpos + emotionList.get(position).rs.length());
          }
        });

        emotionImageView.setOnLongClickListener(new OnLongClickListener() {

          @Override
          public boolean onLongClick(View view) {
            Intent intent = new Intent(getActivity(), EmotionKeepActivity.class);
            // The sign of primid tells which list the emotion came from: positive for the global
            // list, negated for the personal one.
            if (Constant.GLOBLE_EMOTION) {
              intent.putExtra("primid", emotionList.get(position).primid);
            } else {
              intent.putExtra("primid", emotionList.get(position).primid * -1);
            }
            startActivity(intent);
            // Returning false leaves the long press unconsumed.
            return false;
          }

        });
        return convertView;
      }
    }

    class PhotoAdapter extends BaseAdapter {
      private ImageView photoImageView = null;


      @Override
      public int getCount() {
        return sharePhotoList.size();
      }

      @Override
      public Object getItem(int position) {
        return sharePhotoList.get(position);
      }

      @Override
      public long getItemId(int position) {
        return position;
      }

      @Override
      public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
          convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_share_photo, parent, false);
        }
        photoImageView = (ImageView) convertView.findViewById(R.id.share_layout_photo);

        Setting.imageLoader.displayImage(sharePhotoList.get(position).path, photoImageView, Setting.displayImageOptions);
        photoImageView.setOnClickListener(new OnClickListener() {

          @Override
          public void onClick(View view) {
            // position is fixed when the cell is bound. notifyDataSetChanged rebinds every cell,
            // so later taps use fresh positions.
            sharePhotoList.remove(position);
            notifyDataSetChanged();
          }
        });
        return convertView;
      }
    }


    /**
     * msg.what 1 means the share was created and msg.obj holds its id as an Integer. -100 means a
     * network error, and anything else means the share was refused.
     */
    static class NewShareHandler extends Handler {
      private WeakReference<NewFragment> newFragment = null;
      private NewFragment theNewFragment = null;


      public NewShareHandler(NewFragment newFragment) {
        this.newFragment = new WeakReference<NewFragment>(newFragment);
      }

      @Override
      public void handleMessage(Message msg) {
        theNewFragment = newFragment.get();
        if (theNewFragment != null && theNewFragment.getActivity() != null && !theNewFragment.getActivity().isFinishing()) {

          if (msg.what == 1) {
            // 发送图片
            bigXuIMService.uploadSharePhotos();
            // 成功后清空content
            Intent intent = new Intent(theNewFragment.getActivity(), ShareDetailActivity.class);
            intent.putExtra("id", (Integer) msg.obj);
            intent.putExtra("position", 0);
            theNewFragment.getActivity().startActivity(intent);
            theNewFragment.contentEditText.setText("");

            // PhotoAdapter reads sharePhotoList from the fragment on every call, so swapping in a
            // new list is enough to empty the grid.
            theNewFragment.sharePhotoList = new ArrayList<SharePhoto>();
            theNewFragment.uploadPhotoAdapter.notifyDataSetChanged();
            // Reloads the place list so the new share shows up.
            PlaceShareActivity.placeholderFragment.initPlaceShareHandler.obtainMessage().sendToTarget();
          } else if (msg.what == -100) {
            Toast.makeText(theNewFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
          } else {
            Toast.makeText(theNewFragment.getActivity(), "发布失败", Toast.LENGTH_LONG).show();
          }


        }
      }
    }
  }


  public static class PlaceholderFragment extends Fragment {
    private ExpandableListView shareExpandableListView = null;
    private TextView notFoundTextView = null;

    LinearLayout commentOutlineLinearLayout = null;
    private ImageView moreImageView = null;
    EditText contentEditText = null;
    private ImageView sendImageView = null;
    GridView emotionGridView = null;


    boolean isLoading = false;
    boolean isSyncAll = false;

    private ShareAdapter shareAdapter = new ShareAdapter();
    List<Map<String, Object>> shareList = new ArrayList<Map<String, Object>>();

    LoadPlaceShareListHandler loadPlaceShareListHandler = new LoadPlaceShareListHandler(this);


    private InitPlaceShareHandler initPlaceShareHandler = new InitPlaceShareHandler(this);


    LikeHandler likeHandler = new LikeHandler(this);
    DeleteHandler deleteHandler = new DeleteHandler(this);
    CommentHandler commentHandler = new CommentHandler(this);
    DeleteCommentHandler deleteCommentHandler = new DeleteCommentHandler(this);


    int offset = 100;
    int pos = -1;

    int atUserPrimid = 0;


    /**
     * A start of 0 or less rebuilds shareList from scratch, and any larger start appends a page.
     * All queries run on the calling thread, with several per share.
     */
    private void loadPlaceShareList(int start, int limit) {
      if (start <= 0)
        shareList = new ArrayList<Map<String, Object>>();
      List<Share> shares = new ArrayList<Share>();
      if (PlaceShareActivity.scope == 1) {
        DBShare dBShare = new DBShare(Setting.getDB(getActivity()));

        shares = dBShare.getList(Setting.userAccount.hid, 1, start, limit, 1);
      } else if (PlaceShareActivity.scope == 2) {
        JSDBPlaceShare dBPlaceShare = new JSDBPlaceShare(Setting.getJSDB());
        shares = dBPlaceShare.getListByLocation(Setting.userAccount.hid, PlaceShareActivity.location.primid, PlaceShareActivity.location.radius, start, limit, 1);
      } else {
        DBShare dBShare = new DBShare(Setting.getDB(getActivity()));

        shares = dBShare.getList(Setting.userAccount.hid, 0, start, limit, 1);
      }


      if (!shares.isEmpty()) {
        DBSharePhoto dBSharePhoto = new DBSharePhoto(Setting.getDB(getActivity()));
        DBShareLike dBShareLike = new DBShareLike(Setting.getDB(getActivity()));
        DBShareComment dBShareComment = new DBShareComment(Setting.getDB(getActivity()));
        DBUserAccount dBUserAccount = new DBUserAccount(Setting.getDB(getActivity()));
        for (Share share : shares) {
          Map<String, Object> shareMap = new HashMap<String, Object>();
          shareMap.put("primid", share.primid);
          shareMap.put("userprimid", share.userprimid);
          shareMap.put("content", share.content);
          shareMap.put("createtime", share.createtime);
          shareMap.put("updatetime", share.updatetime);
          shareMap.put("locationid", share.locationid);
          shareMap.put("provincename", share.provincename);
          shareMap.put("cityname", share.cityname);
          shareMap.put("districtname", share.districtname);
          shareMap.put("adddesc", share.adddesc);
          shareMap.put("updatestatus", share.updatestatus);
          UserAccount userAccount = dBUserAccount.getInfoArrByPrimid(share.userprimid);
          shareMap.put("name", userAccount.username);

          shareMap.put("avatar", Functions.getUserAvatar(share.userprimid, getActivity()));

          // like
          if (dBShareLike.isLike(Setting.userAccount.hid, share.primid)) {
            shareMap.put("islike", "1");
          } else {
            shareMap.put("islike", "0");
          }

          List<Map<String, String>> shareLikes = new ArrayList<Map<String, String>>();
          // Photos are limited to the share's own photonums count.
          shareMap.put("photos", dBSharePhoto.getListBySharePrimid(share.primid, 0, share.photonums));

          List<ShareLike> tmpLikes = new ArrayList<ShareLike>(); // 点赞者列表

          // 发布者显示所有点赞者
          if (share.userprimid == Setting.userAccount.hid) {
            tmpLikes = dBShareLike.getListBySharePrmid(share.primid, 0, 10, 1);
          } else { // 非发布者，只显示含某用户的点赞者

            tmpLikes = dBShareLike.getVisibleListBySharePrmid(share.primid, Setting.userAccount.hid, 0, 10, 1);
          }

          for (ShareLike shareLike : tmpLikes) {
            Map<String, String> shareLikeMap = new HashMap<String, String>();
            // Ids are stored as strings so the like and comment maps can share the Map<String,
            // String> type.
            shareLikeMap.put("primid", String.valueOf(shareLike.primid));
            shareLikeMap.put("userprimid", String.valueOf(shareLike.userprimid));

            shareLikeMap.put("username", dBUserAccount.getInfoArrByPrimid(shareLike.userprimid).username);
            shareLikes.add(shareLikeMap);
          }
          shareMap.put("likes", shareLikes);

          List<Map<String, String>> shareComments = new ArrayList<Map<String, String>>();

          List<ShareComment> tmpComments = new ArrayList<ShareComment>();
          // 发布者显示所有评论
          if (share.userprimid == Setting.userAccount.hid) {
            tmpComments = dBShareComment.getListBySharePrmid(share.primid, 0, 10, 1);
          } else { // 非发布者，只显示可见的评论

            tmpComments = dBShareComment.getVisibleListBySharePrmid(share.primid, Setting.userAccount.hid, 0, 10, 1);
          }

          for (ShareComment shareComment : tmpComments) {
            Map<String, String> shareCommentMap = new HashMap<String, String>();
            shareCommentMap.put("primid", String.valueOf(shareComment.primid));
            shareCommentMap.put("userprimid", String.valueOf(shareComment.userprimid));
            shareCommentMap.put("username", dBUserAccount.getInfoArrByPrimid(shareComment.userprimid).username);
            shareCommentMap.put("content", shareComment.content);
            shareComments.add(shareCommentMap);
          }
          shareMap.put("comments", shareComments);

          shareList.add(shareMap);
        }
      }
    }
  }
}

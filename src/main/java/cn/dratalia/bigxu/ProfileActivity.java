/*
 * Shows one user's profile: a header with avatar, cover, details and friendship-dependent buttons,
 * above a list of that user's shares. The activity hosts PlaceholderFragment, binds the IM service
 * while resumed, and hands the back key to the fragment's emotion grid and comment bar first. The
 * fragment draws from the local database; server syncs, uploads and friend actions report back
 * through static Handler subclasses that hold the fragment weakly and redraw it. The init handler
 * fills the header and picks the buttons, and it is run again after a successful friend action or
 * a matching IM message.
 */
package cn.dratalia.bigxu;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.dratalia.base.SettingPage;
import cn.dratalia.data.DBCity;
import cn.dratalia.data.DBFriend;
import cn.dratalia.data.DBFriendRequest;
import cn.dratalia.data.DBIMUser;
import cn.dratalia.data.DBMobileNofitication;
import cn.dratalia.data.DBShare;
import cn.dratalia.data.DBShareLike;
import cn.dratalia.data.DBSharePhoto;
import cn.dratalia.data.DBUserAccount;
import cn.dratalia.data.DBUserAvatar;
import cn.dratalia.data.DBUserInfo;
import cn.dratalia.data.Emotion;
import cn.dratalia.data.IMMessage;
import cn.dratalia.data.MobileNotification;
import cn.dratalia.data.Share;
import cn.dratalia.data.SharePhoto;
import cn.dratalia.data.UserAccount;
import cn.dratalia.data.UserAvatar;
import cn.dratalia.data.UserInfo;
import cn.dratalia.lib.ChatEmotion;
import cn.dratalia.lib.Functions;
import cn.dratalia.lib.ImageFunction;
import cn.dratalia.setting.Setting;
import cn.dratalia.sync.SyncShare;
import cn.dratalia.sync.SyncUser;
import cn.dratalia.sync.SyncFriend;
import cn.dratalia.xmpp.BigXuIMService;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ProfileActivity extends ActionBarActivity {
    /**
     * The fragment this activity talks to. A fresh instance is built here, but after a restore
     * onCreate swaps in the one the fragment manager recreated, so the IM callback and onKeyDown
     * reach the fragment actually on screen.
     */
    private PlaceholderFragment placeholderFragment = new PlaceholderFragment();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        getSupportActionBar().hide();
        // Only the first creation adds the fragment; on recreation the fragment manager has
        // already restored it into R.id.container, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, placeholderFragment)
                    .commit();
        } else {
            placeholderFragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }
    @Override
    protected void onResume() {
        // Binds on every resume and unbinds in onPause, so the new-message callback is installed
        // only while this page is in front.
        initIMServer();
        super.onResume();
    }
    @Override
    protected void onPause() {
        // The callback is cleared before unbinding so the service stops calling into this page;
        // the static service reference itself is kept.
        if (bigXuIMService!=null) {
            bigXuIMService.setOnNewMessage(null);
        }
        // Nulled after unbinding so a second onPause does not unbind twice; initIMServer builds a
        // new connection on the next resume.
        if (serviceConnection!=null) {
            unbindService(serviceConnection);
            serviceConnection=null;
        }
        super.onPause();
    }
    /**
     * Static, so it is shared by every instance of this activity and read by the fragment, which
     * sends friend-request notices through it; it is set once a bind completes and is not cleared
     * on pause.
     */
    static BigXuIMService bigXuIMService=null;
    private ServiceConnection serviceConnection=null;
    public void initIMServer() {
        Intent bigXuIMServiceIntent = new Intent(this, BigXuIMService.class);
        serviceConnection=new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Android delivers this on the main thread once bindService has connected; from
                // here on the fragment's friend actions can send IM messages.
                bigXuIMService = ((BigXuIMService.BigXuIMServiceBinder) service).getService();
                bigXuIMService.removeAllUnNotification();
                bigXuIMService.setOnNewMessage(new BigXuIMService.NewMessageCallBack() {
                    @Override
                    public void onNewMessageCallBack(int from, IMMessage message) {
                        // Only messages with app 1 and messagetype 5 refresh the page. The refresh
                        // goes through the init handler, so the header is redrawn on the
                        // fragment's thread whatever thread the service calls back on.
                        if (message.app==1&&message.messagetype==5) {
                            placeholderFragment.initPlaceholderFragmentHandler.obtainMessage().sendToTarget();
                        }
                    }
                });
            }
            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // BIND_AUTO_CREATE starts the service if it is not running; the connection callbacks above
        // run only after this call.
        bindService(bigXuIMServiceIntent, serviceConnection, BIND_AUTO_CREATE);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the emotion grid, then the comment bar, one per press; returning true
        // consumes the key so the activity stays open. Any other key, or back with both already
        // closed, goes to the default handling.
        boolean isExit = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (placeholderFragment.emotionGridView != null && placeholderFragment.emotionGridView.getVisibility() == View.VISIBLE) {
                placeholderFragment.emotionGridView.setVisibility(View.GONE);
                return isExit;
            } else if (placeholderFragment.commentOutlineLinearLayout != null && placeholderFragment.commentOutlineLinearLayout.getVisibility() == View.VISIBLE) {
                placeholderFragment.commentOutlineLinearLayout.setVisibility(View.GONE);
                return isExit;
            }
        }
        isExit = super.onKeyDown(keyCode, event);
        return isExit;
    }

    public static class PlaceholderFragment extends Fragment {
        /**
         * Primid of the user whose profile is shown, read from the intent in onCreateView and
         * defaulting to the logged-in user's hid. Most queries and syncs in this fragment are
         * keyed on it.
         */
        int id = 0;

        private ImageView coverImageView = null;
        private TextView nameTextView = null;
        private ImageView avatarImageView = null;
        private TextView infoTextView = null;
        private TextView briefTextView = null;
        private TextView descriptionTextView = null;
        private Button approveButton = null;
        private Button refuseButton = null;
        private Button ignoreButton = null;
        private Button addButton = null;
        private Button chatButton = null;
        private Button aboutButton = null;
        private Button shareButton = null;
        public PlaceholderFragment() {
        }

        /**
         * Each handler is created with the fragment, on the thread that constructs it, and keeps
         * only a weak reference back, so queued messages do not keep a destroyed page in memory.
         */
        InitPlaceholderFragmentHandler initPlaceholderFragmentHandler = new InitPlaceholderFragmentHandler(this);
        SwitchProfileCoverHandler switchProfileCoverHandler = new SwitchProfileCoverHandler(this);
        ApproveHandler approveHandler = new ApproveHandler(this);
        RefuseHandler refuseHandler = new RefuseHandler(this);
        IgnoreHandler ignoreHandler = new IgnoreHandler(this);

        LikeHandler likeHandler = new LikeHandler(this);
        DeleteShareHandler deleteShareHandler = new DeleteShareHandler(this);
        CommentHandler commentHandler = new CommentHandler(this);
        private DisplayImageOptions displayImageOptions = null;
        ProgressBar progressBar = null;
        /**
         * thumb is shown in the header and passed to the viewer as the thumbnail; viewThumb is
         * passed as the viewer's path. Both are filled by the init handler and by
         * UploadLogoHandler.
         */
        String thumb = "";
        String viewThumb = "";
        /**
         * Cover URI currently shown, or empty when no cover is shown. SwitchProfileCoverHandler
         * decides which way to toggle by testing this value.
         */
        private String profileCover="";
        boolean isFromChat = false;

        /**
         * Account row of the shown user; replaced by the database read in onCreateView and again
         * on each init-handler run.
         */
        UserAccount userAccount = new UserAccount();

        ExpandableListView shareExpandableListView = null;
        /**
         * Three index-aligned lists filled together by loadShareList: entry i of shareLikeList and
         * sharePhotoList belongs to shareList entry i. Code that adds to or removes from one must
         * do the same to the others, since getGroupView indexes sharePhotoList by the share's
         * position.
         */
        List<Share> shareList = new ArrayList<>();
        List<Map<String, String>> shareLikeList = new ArrayList<>();
        List<List<SharePhoto>> sharePhotoList = new ArrayList<>();
        /**
         * Page size for share loads. The first sync asks for this many rows; each local reload
         * reads this plus the count passed in msg.obj, e.g. 100 + 100 = 200 rows from row 0.
         */
        int shareOffset = 100;

        /**
         * Stores a count under the given name for the logged-in user through
         * DBMobileNofitication.setInfo; friendRequestAnswered uses it for the pending
         * friend-request count.
         */
        final void setMobileNotification(String name, int nums){
            DBMobileNofitication dbMobileNofitication=new DBMobileNofitication(Setting.getDB(getActivity()));
            MobileNotification mobileNotification=new MobileNotification();
            mobileNotification.userPrimid=Setting.userAccount.hid;
            mobileNotification.name=name;
            mobileNotification.nums=nums;
            dbMobileNofitication.setInfo(mobileNotification);
        }

        /**
         * Opens the avatar in the photo viewer. Uses thumb and viewThumb as set by the init
         * handler; before that handler has run, they still hold their initial values.
         */
        void viewAvatar() {
            // The viewer takes parallel lists; here each holds the single avatar entry, and
            // default 0 opens that entry.
            ArrayList<String> path_list = new ArrayList<String>();
            ArrayList<String> view_thumbpath_list = new ArrayList<String>();
            ArrayList<String> name_list = new ArrayList<String>();

            path_list.add(viewThumb);
            view_thumbpath_list.add(thumb);
            name_list.add(nameTextView.getText().toString());
            Intent intent = new Intent(getActivity(), ViewPhotoActivity.class);
            intent.putStringArrayListExtra("path", path_list);
            intent.putStringArrayListExtra("thumb", view_thumbpath_list);
            intent.putStringArrayListExtra("name", name_list);
            intent.putExtra("default", 0);
            startActivity(intent);
        }

        /**
         * After approve, refuse or ignore succeeded: recounts the pending requests and sends the
         * requester the notice SyncFriend left, if any.
         */
        final void friendRequestAnswered(int flag, SyncFriend s) {
            // Only flag 1 counts as success; any other flag leaves the stored count and the IM
            // notice alone and is reported by the matching handler. The count is
            // getNumsByRequest(hid, 1, 1) for the logged-in user.
            if (flag == 1) {
                setMobileNotification("FRIEND_REQUEST", new DBFriendRequest(Setting.getDB(getActivity())).getNumsByRequest(Setting.userAccount.hid, 1, 1));
                // bigXuIMService stays null until the activity has bound once, and then no notice
                // is sent. The chat id is built from the logged-in IM user's userid.
                if (s.imMessage != null && bigXuIMService != null) {
                    bigXuIMService.sendMessage(Functions.getChatId(Setting.imUser.userid), s.imMessage, s.imUserId);
                }
            }
        }

        /**
         * The adapter reads shareList, shareLikeList and sharePhotoList through the fragment's
         * fields, so loadShareList can swap in new lists and a notifyDataSetChanged is enough to
         * show them.
         */
        private ShareAdapter shareAdapter = new ShareAdapter();

        private ImageView topImageView = null;

        /**
         * profileProgressBar covers the page while the shown user's account is being synced;
         * footerProgressBar marks a share load at the list's end.
         */
        private ProgressBar profileProgressBar = null;
        ProgressBar footerProgressBar = null;
        /**
         * Cleared once a sync page comes back short or empty: there are no more shares to load.
         */
        boolean ifSyncShare = true;
        /**
         * True while a share sync is running; set by LoadInitShareListHandler and read by the
         * scroll listener.
         */
        boolean isLoading = false;

        /**
         * Grid of emotion icons under the comment bar. A tap posts the emotion key as a comment at
         * once; a long press appends the key to the comment text instead.
         */
        class EmotionAdapter extends BaseAdapter {

            private ImageView emotionImageView = null;
            List<Emotion> emotionList = new ArrayList<>();

            public EmotionAdapter() {
                // Setting.getEmotions() is the same list getGroupView uses to turn keys in share
                // text into images, so a posted key renders as its icon.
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
                    // Recycled cells are reused, but both listeners are set again on every call,
                    // so a recycled cell acts on the emotion at its current position.
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_emotion, parent, false);
                }
                emotionImageView = (ImageView) convertView.findViewById(R.id.emotion_layout_photo);
                Setting.imageLoader.displayImage("drawable://" + emotionList.get(position).r, emotionImageView, Setting.displayImageOptionsWithoutDefault);

                emotionImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // pos is the share chosen by tapping it in the list; with none chosen (-1)
                        // or a position past the end, the tap does nothing. The post runs on its
                        // own thread so the main thread is not blocked by it.
                        if (pos >= 0 && pos < shareList.size()) {
                            progressBar.setVisibility(View.VISIBLE);
                            // A new CommentSendListener carries the emotion key as its content
                            // into CommentPostTask, instead of the typed text.
                            CommentSendListener commentSendListener = new CommentSendListener(PlaceholderFragment.this);
                            commentSendListener.content = emotionList.get(position).key;
                            new Thread(new CommentPostTask(commentSendListener)).start();
                        }
                    }
                });
                emotionImageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Appends rather than replaces, so several emotions and typed text can be
                        // combined before sending. Returning true keeps the long press from also
                        // counting as a tap.
                        contentEditText.setText(contentEditText.getText().toString() + emotionList.get(position).key);
                        return true;
                    }
                });
                return convertView;
            }
        }

        /**
         * The activity's onKeyDown reads commentOutlineLinearLayout and emotionGridView to close
         * them on back.
         */
        LinearLayout commentOutlineLinearLayout = null;
        private ImageView moreImageView = null;
        EditText contentEditText = null;
        private ImageView sendImageView = null;
        InputMethodManager inputMethodManager = null;
        GridView emotionGridView = null;
        /**
         * Position of the share chosen for commenting, or -1 when none. It is toggled by group
         * clicks, and emotion taps post only while it is in range.
         */
        int pos = -1;

        /**
         * isFriend is set true for one's own profile, type-3 accounts and relation 2; relation
         * holds the DBFriend value only when the init handler reached that lookup.
         */
        boolean isFriend = false;
        String syncEndCreateTime = "";
        int relation = 0;

        /**
         * loadShareListHandler redraws the shares from the database; loadInitShareListHandler
         * starts the first server sync. Both act when a message is handled on the fragment's
         * thread.
         */
        LoadShareListHandler loadShareListHandler = new LoadShareListHandler(this);
        private LoadInitShareListHandler loadInitShareListHandler = new LoadInitShareListHandler(this);

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Builds the page in this order: find views, attach header and footer, wire listeners,
            // set the adapter, then load the account and the shares. Headers and footers are added
            // before setAdapter, which older Android versions require for list headers.
            final View rootView = inflater.inflate(R.layout.fragment_profile, container, false);

            shareExpandableListView = (ExpandableListView) rootView.findViewById(R.id.profile_fragment_share);
            profileProgressBar = (ProgressBar) rootView.findViewById(R.id.profile_fragment_progress);
            commentOutlineLinearLayout = (LinearLayout) rootView.findViewById(R.id.profile_fragment_comment_outline);
            moreImageView = (ImageView) rootView.findViewById(R.id.profile_fragment_more);
            contentEditText = (EditText) rootView.findViewById(R.id.profile_fragment_content);
            sendImageView = (ImageView) rootView.findViewById(R.id.profile_fragment_send);
            inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            emotionGridView = (GridView) rootView.findViewById(R.id.profile_fragment_emotion_list);

            // The header holds avatar, cover, texts and buttons; it scrolls with the shares
            // because it is a list header, not part of the fragment layout.
            View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_profile_header, null);

            coverImageView = (ImageView) headerView.findViewById(R.id.profileheader_fragment_cover);
            avatarImageView = (ImageView) headerView.findViewById(R.id.profileheader_fragment_avatar);
            nameTextView = (TextView) headerView.findViewById(R.id.profileheader_fragment_name);
            infoTextView = (TextView) headerView.findViewById(R.id.profileheader_fragment_info);
            briefTextView = (TextView) headerView.findViewById(R.id.profileheader_fragment_brief);
            descriptionTextView = (TextView) headerView.findViewById(R.id.profileheader_fragment_description);
            approveButton = (Button) headerView.findViewById(R.id.profileheader_fragment_approvebtn);
            refuseButton = (Button) headerView.findViewById(R.id.profileheader_fragment_refusebtn);
            ignoreButton = (Button) headerView.findViewById(R.id.profileheader_fragment_ignorebtn);
            addButton = (Button) headerView.findViewById(R.id.profileheader_fragment_addbtn);
            chatButton = (Button) headerView.findViewById(R.id.profileheader_fragment_chatbtn);
            aboutButton = (Button) headerView.findViewById(R.id.profileheader_fragment_aboutbtn);
            shareButton = (Button) headerView.findViewById(R.id.profileheader_fragment_sharebtn);

            // The header's spinner is shared by friend actions, uploads, likes, deletes and
            // comments; each result handler in this fragment hides it again.
            progressBar=(ProgressBar) headerView.findViewById(R.id.profileheader_fragment_progress);

            shareExpandableListView.addHeaderView(headerView);

            // The footer's image becomes a back-to-top button or a lock notice, chosen by the init
            // handler; its spinner shows a running share load.
            View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_profile_footer, null);
            topImageView = (ImageView) footerView.findViewById(R.id.profilefooter_layout_top);
            footerProgressBar = (ProgressBar) footerView.findViewById(R.id.profilefooter_layout_progress);
            shareExpandableListView.addFooterView(footerView);

            // Avatar display: round with a 200 corner radius, cached in memory and on disk,
            // stretched to the view, with one placeholder for empty, failed and loading states.
            displayImageOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.imgnotfound_cycle_250)
                    .showImageOnFail(R.drawable.imgnotfound_cycle_250)
                    .showImageOnLoading(R.drawable.imgnotfound_cycle_250)
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .displayer(new RoundedBitmapDisplayer(200))
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .build();

            Intent intent = getActivity().getIntent();
            // Without an id extra the page shows the logged-in user's own profile.
            id = intent.getIntExtra("id", Setting.userAccount.hid);
            // When opened from a chat, the chat button returns the id with result 0 and finishes,
            // instead of opening another ChatActivity.
            isFromChat = intent.getBooleanExtra("from", false);
            // Reset on each view creation so a recreated view may load further pages again.
            ifSyncShare = true;
            // Long press on the cover offers two items: index 0 toggles the cover through
            // SwitchProfileCoverHandler, index 1 opens the photo picker with request code 2, which
            // onActivityResult handles as a cover upload. Returning false leaves the long press
            // unconsumed.
            coverImageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    String[] items = {"切换封面", "上传封面"};
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0: {
                                    switchProfileCoverHandler.obtainMessage().sendToTarget();
                                }
                                break;
                                case 1: {
                                    Intent picIntent = new Intent(getActivity(), ProfilePhotoSelectorActivity.class);
                                    startActivityForResult(picIntent, 2);
                                }
                                break;
                                default:
                                    break;
                            }
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    return false;
                }
            });
            // Own profile: a menu (upload or restore the avatar and cover, settings). Another user's
            // profile: the avatar in the photo viewer.
            avatarImageView.setOnClickListener(new ProfileAvatarClickListener(this));
            chatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isFromChat) {
                        Intent intent = new Intent();
                        intent.putExtra("id", id);
                        getActivity().setResult(0, intent);
                        getActivity().finish();
                    } else {
                        // The chat screen is keyed by the IM user id looked up from this profile's
                        // primid with getInfoArr(id, 1).
                        Intent intent = new Intent(getActivity(), ChatActivity.class);
                        intent.putExtra("imuserid", new DBIMUser(Setting.getDB(getActivity())).getInfoArr(id, 1).userid);
                        startActivity(intent);
                    }
                }
            });
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only profile id 1 gets this toast. Any other id opens the friend request screen.
                    if (id == 1) {
                        Toast.makeText(getActivity(), "已经是好友，无需申请", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(getActivity(), FriendRequestActivity.class);
                        intent.putExtra("hid", id);
                        startActivity(intent);
                    }
                }
            });
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the share composer on tab 1; the init handler shows this button only
                    // on one's own profile.
                    Intent addShareIntent = new Intent(getActivity(), PlaceShareActivity.class);
                    addShareIntent.putExtra("tab", 1);
                    startActivity(addShareIntent);
                }
            });
            aboutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The init handler shows this button for one's own profile, type-3 accounts
                    // and friends.
                    Intent intent = new Intent(getActivity(), ProfileAboutActivity.class);
                    intent.putExtra("id", id);
                    startActivity(intent);
                }
            });
            approveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The three answer buttons are hidden before the request so it cannot be sent
                    // twice; they come back only when the init handler runs again, which the
                    // result handler does on success only.
                    approveButton.setVisibility(View.GONE);
                    refuseButton.setVisibility(View.GONE);
                    ignoreButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);

                    // A new SyncFriend per click. The callback checks the activity first because
                    // the answer may arrive after the page was closed; the flag then becomes
                    // msg.what for ApproveHandler (1 success, -100 network error, anything else
                    // failure).
                    SyncFriend s=new SyncFriend();
                    s.setOnApproveFriendCallBack(new SyncFriend.ApproveFriendCallBack() {
                        @Override
                        public void onApproveFriendCallBack(int flag, SyncFriend s) {
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                friendRequestAnswered(flag, s);
                                approveHandler.obtainMessage(flag).sendToTarget();
                            }
                        }
                    });
                    // The logged-in user (hid) answers the request of the shown user (id).
                    s.ApproveFriend(Setting.userAccount.hid,id);
                }
            });
            refuseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same flow as approve, with DenyFriend and RefuseHandler.
                    approveButton.setVisibility(View.GONE);
                    refuseButton.setVisibility(View.GONE);
                    ignoreButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);

                    SyncFriend s=new SyncFriend();
                    s.setOnDenyFriendCallBack(new SyncFriend.DenyFriendCallBack() {
                        @Override
                        public void onDenyFriendCallBack(int flag, SyncFriend s) {
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                friendRequestAnswered(flag, s);
                                refuseHandler.obtainMessage(flag).sendToTarget();
                            }
                        }
                    });
                    s.DenyFriend(Setting.userAccount.hid,id);
                }
            });
            ignoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    approveButton.setVisibility(View.GONE);
                    refuseButton.setVisibility(View.GONE);
                    ignoreButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);

                    // Same flow again, with IgnoreFriend and IgnoreHandler.
                    SyncFriend s=new SyncFriend();
                    s.setOnIgnoreFriendCallBack(new SyncFriend.IgnoreFriendCallBack() {
                        @Override
                        public void onIgnoreFriendCallBack(int flag, SyncFriend s) {
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                friendRequestAnswered(flag, s);
                                ignoreHandler.obtainMessage(flag).sendToTarget();
                            }
                        }
                    });
                    s.IgnoreFriend(Setting.userAccount.hid,id);
                }
            });
            shareExpandableListView.setAdapter(shareAdapter);
            // No group indicator: groups have no children, and a tap only chooses the share for
            // comments.
            shareExpandableListView.setGroupIndicator(null);
            shareExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    // Tapping the chosen share again clears the choice; tapping another moves it.
                    // Returning false lets the list run its own group handling, which with zero
                    // children adds no rows, and notifyDataSetChanged redraws the rows.
                    if (pos == groupPosition) {
                        pos = -1;
                    } else {
                        pos = groupPosition;
                    }
                    shareAdapter.notifyDataSetChanged();
                    return false;
                }
            });
            // Scrolling to the end loads the next page of shares from syncEndCreateTime on.
            shareExpandableListView.setOnScrollListener(new ShareListScrollListener(this));
            moreImageView.setOnClickListener(new EmotionToggleListener(this));
            sendImageView.setOnClickListener(new CommentSendListener(this));

            //显示表情
            emotionGridView.setAdapter(new EmotionAdapter());

            // This first read only decides whether a sync is needed; the init handler reads the
            // row again, so it sees whatever the sync stored.
            DBUserAccount dbUserAccount = new DBUserAccount(Setting.getDB(getActivity()));
            userAccount = dbUserAccount.getInfoArrByPrimid(id);
            // A primid of 0 or less means there is no local row for this user, so the account is
            // synced from the server first. The init handler runs when the sync answers.
            if (userAccount.primid <= 0) {
                profileProgressBar.setVisibility(View.VISIBLE);
                SyncUser syncUser=new SyncUser();
                // UserSyncCallback receives the sync result; the page-wide spinner stays up until
                // the init handler hides it after filling the header.
                syncUser.setOnSyncUserCallBack(new UserSyncCallback(this));
                syncUser.syncUser(getActivity(),id);
            } else {
                // The row exists, so the header is filled through a queued message that runs after
                // onCreateView returns and the views are attached.
                initPlaceholderFragmentHandler.obtainMessage().sendToTarget();
            }
            // The share load starts in both branches, whether or not the account still has to be
            // synced.
            loadInitShareListHandler.obtainMessage().sendToTarget();

            return rootView;
        }

        /**
         * Fills the header from the database and chooses the buttons. It runs at start, after a
         * user sync, after a successful friend action and on a matching IM message; every button
         * is hidden first, so a rerun shows only the set for the current state.
         */
        static class InitPlaceholderFragmentHandler extends Handler {
            PlaceholderFragment thePlaceholderFragment = null;
            private WeakReference<PlaceholderFragment> placeholderFragment = null;

            public InitPlaceholderFragmentHandler(PlaceholderFragment placeholderFragment) {
                this.placeholderFragment = new WeakReference<PlaceholderFragment>(placeholderFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                // Each handler in this fragment starts with the same three checks: the fragment
                // still exists, is attached, and its activity is not finishing; otherwise the
                // message is dropped.
                thePlaceholderFragment = placeholderFragment.get();
                if (thePlaceholderFragment != null) {
                    if (thePlaceholderFragment.getActivity() != null) {
                        if (!thePlaceholderFragment.getActivity().isFinishing()) {
                            DBUserAccount dbUserAccount = new DBUserAccount(Setting.getDB(thePlaceholderFragment.getActivity()));
                            thePlaceholderFragment.userAccount = dbUserAccount.getInfoArrByPrimid(thePlaceholderFragment.id);

                            // Own profile or a type-3 account count as friends without a DBFriend
                            // lookup; otherwise relation 2 from relationShip(id, hid) does.
                            // isFriend is only ever set to true here, never back to false.
                            if (thePlaceholderFragment.id == Setting.userAccount.hid || thePlaceholderFragment.userAccount.type == 3) {
                                thePlaceholderFragment.isFriend = true;
                            } else {
                                DBFriend dbFriend = new DBFriend(Setting.getDB(thePlaceholderFragment.getActivity()));
                                int relation = dbFriend.relationShip(thePlaceholderFragment.id, Setting.userAccount.hid);
                                if (relation == 2) {
                                    thePlaceholderFragment.isFriend = true;
                                }
                            }
                            thePlaceholderFragment.nameTextView.setText(thePlaceholderFragment.userAccount.username);

                            DBUserInfo dbUserInfo = new DBUserInfo(Setting.getDB(thePlaceholderFragment.getActivity()));
                            UserInfo userInfo = dbUserInfo.getInfoByUserPrimid(thePlaceholderFragment.id);

                            // Cleared first, so a cover is shown only when the user has one:
                            // profilecover above 0 is the primid of the avatar row holding the
                            // cover path.
                            thePlaceholderFragment.profileCover = "";
                            if (userInfo.profilecover > 0) {
                                DBUserAvatar dbUserAvatar = new DBUserAvatar(Setting.getDB(thePlaceholderFragment.getActivity()));
                                UserAvatar userAvatar = dbUserAvatar.getInfoArrByPrimid(userInfo.profilecover);
                                thePlaceholderFragment.profileCover = userAvatar.path;
                                Setting.imageLoader.displayImage(thePlaceholderFragment.profileCover, thePlaceholderFragment.coverImageView, Setting.displayImageOptionsWithoutDefault);
                            }

                            thePlaceholderFragment.descriptionTextView.setText(userInfo.description);
                            // Brief line: gender text, age from the birthday, then a fixed label
                            // and the id in square brackets, e.g. id 10086 ends in [10086].
                            thePlaceholderFragment.briefTextView.setText(Functions.getGenderText(userInfo.gender) + "," + Functions.getAgeByBirthday(userInfo.birthday) + " \u7695\u9700\u53f7[" + thePlaceholderFragment.id + "]");

                            DBCity dbCity = new DBCity(Setting.getDB(thePlaceholderFragment.getActivity()));
                            // Location line: current city, then hometown, each expanded by DBCity
                            // into its full location string.
                            thePlaceholderFragment.infoTextView.setText("现居 : " + dbCity.getFullLocationString(userInfo.city) + " 家乡 : " + dbCity.getFullLocationString(userInfo.hometown));

                            thePlaceholderFragment.thumb = "";
                            // Avatar source by case: id 10000 uses a bundled drawable for both
                            // URIs, one's own profile uses Setting.getAvatar with kinds 1 and 3,
                            // and anyone else is looked up in DBUserAvatar with the same two
                            // kinds.
                            if (thePlaceholderFragment.id == 10000) {
                                thePlaceholderFragment.thumb = "drawable://" + R.drawable.dajixiaoliu;
                                thePlaceholderFragment.viewThumb = "drawable://" + R.drawable.dajixiaoliu;
                            } else if (thePlaceholderFragment.id == Setting.userAccount.hid) {
                                thePlaceholderFragment.thumb = Setting.getAvatar(1);
                                thePlaceholderFragment.viewThumb = Setting.getAvatar(3);
                            } else {
                                DBUserAvatar dbUserAvatar = new DBUserAvatar(Setting.getDB(thePlaceholderFragment.getActivity()));
                                thePlaceholderFragment.thumb = dbUserAvatar.getAvatar(thePlaceholderFragment.id, 1, thePlaceholderFragment.getActivity());
                                thePlaceholderFragment.viewThumb = dbUserAvatar.getAvatar(thePlaceholderFragment.id, 3, thePlaceholderFragment.getActivity());
                            }
                            Setting.imageLoader.displayImage(thePlaceholderFragment.thumb, thePlaceholderFragment.avatarImageView, thePlaceholderFragment.displayImageOptions);

                            boolean isOpenShare = false;
                            // All seven buttons are hidden first; exactly one branch below turns
                            // its set back on.
                            thePlaceholderFragment.approveButton.setVisibility(View.GONE);
                            thePlaceholderFragment.refuseButton.setVisibility(View.GONE);
                            thePlaceholderFragment.ignoreButton.setVisibility(View.GONE);
                            thePlaceholderFragment.addButton.setVisibility(View.GONE);
                            thePlaceholderFragment.chatButton.setVisibility(View.GONE);
                            thePlaceholderFragment.aboutButton.setVisibility(View.GONE);
                            thePlaceholderFragment.shareButton.setVisibility(View.GONE);
                            // Button sets: own profile gets share and about; a type-3 account or
                            // relation 2 gets chat and about; a request found by
                            // isFriendRequestExist(id, hid) gets approve, refuse and ignore;
                            // anyone else gets add. Only the first three cases open the shares.
                            if (Setting.userAccount.hid == thePlaceholderFragment.id) {
                                thePlaceholderFragment.shareButton.setVisibility(View.VISIBLE);
                                thePlaceholderFragment.aboutButton.setVisibility(View.VISIBLE);
                                isOpenShare = true;

                            } else if (thePlaceholderFragment.userAccount.type == 3) {
                                thePlaceholderFragment.chatButton.setVisibility(View.VISIBLE);
                                thePlaceholderFragment.aboutButton.setVisibility(View.VISIBLE);
                                isOpenShare = true;
                            } else {
                                DBFriend dbFriend = new DBFriend(Setting.getDB(thePlaceholderFragment.getActivity()));

                                thePlaceholderFragment.relation = dbFriend.relationShip(thePlaceholderFragment.id, Setting.userAccount.hid);
                                if (thePlaceholderFragment.relation == 2) {
                                    isOpenShare = true;
                                    thePlaceholderFragment.chatButton.setVisibility(View.VISIBLE);
                                    thePlaceholderFragment.aboutButton.setVisibility(View.VISIBLE);
                                } else {
                                    DBFriendRequest dbFriendRequest = new DBFriendRequest(Setting.getDB(thePlaceholderFragment.getActivity()));
                                    if (dbFriendRequest.isFriendRequestExist(thePlaceholderFragment.id, Setting.userAccount.hid)) {
                                        thePlaceholderFragment.refuseButton.setVisibility(View.VISIBLE);
                                        thePlaceholderFragment.ignoreButton.setVisibility(View.VISIBLE);
                                        thePlaceholderFragment.approveButton.setVisibility(View.VISIBLE);
                                    } else {
                                        thePlaceholderFragment.addButton.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            // Open shares turn the footer image into a back-to-top button;
                            // otherwise it shows a lock and a toast saying the two are not friends
                            // yet. The share list itself is loaded in either case.
                            if (isOpenShare) {
                                thePlaceholderFragment.topImageView.setImageResource(R.drawable.end);
                                thePlaceholderFragment.topImageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        thePlaceholderFragment.shareExpandableListView.setSelection(0);
                                    }
                                });
                            } else {
                                thePlaceholderFragment.topImageView.setImageResource(R.drawable.lock);
                                thePlaceholderFragment.topImageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        Toast.makeText(thePlaceholderFragment.getActivity(), "你们还不是朋友,请先加好友", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                            // The page spinner from a pending user sync is hidden here, once the
                            // header is filled.
                            thePlaceholderFragment.profileProgressBar.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }

        /**
         * Toggles the cover between the shown user's stored cover and no cover.
         */
        static class SwitchProfileCoverHandler extends Handler {
            PlaceholderFragment thePlaceholderFragment = null;
            private WeakReference<PlaceholderFragment> placeholderFragment = null;

            public SwitchProfileCoverHandler(PlaceholderFragment placeholderFragment) {
                this.placeholderFragment = new WeakReference<PlaceholderFragment>(placeholderFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                thePlaceholderFragment = placeholderFragment.get();
                if (thePlaceholderFragment != null) {
                    if (thePlaceholderFragment.getActivity() != null) {
                        if (!thePlaceholderFragment.getActivity().isFinishing()) {
                            DBUserInfo dbUserInfo = new DBUserInfo(Setting.getDB(thePlaceholderFragment.getActivity()));
                            UserInfo userInfo = dbUserInfo.getInfoByUserPrimid(thePlaceholderFragment.id);
                            if (userInfo.profilecover > 0) {
                                // A 100 ms vibration acknowledges the toggle, but only when the
                                // user has a stored cover to toggle to.
                                Vibrator vibrator = (Vibrator) thePlaceholderFragment.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                                vibrator.vibrate(100);
                            }

                            // Empty now means show the stored cover, if any; non-empty means hide
                            // it. With no stored cover both ways end empty.
                            if (thePlaceholderFragment.profileCover.equals("")) {
                                if (userInfo.profilecover > 0) {
                                    DBUserAvatar dbUserAvatar = new DBUserAvatar(Setting.getDB(thePlaceholderFragment.getActivity()));
                                    UserAvatar userAvatar = dbUserAvatar.getInfoArrByPrimid(userInfo.profilecover);
                                    thePlaceholderFragment.profileCover = userAvatar.path;
                                }
                            } else {
                                thePlaceholderFragment.profileCover = "";
                            }
                            // If loading finishes without a bitmap, the display is tried once more
                            // with the same URI.
                            Setting.imageLoader.displayImage(thePlaceholderFragment.profileCover, thePlaceholderFragment.coverImageView, Setting.displayImageOptionsWithoutDefault, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    if (loadedImage == null) {
                                        Setting.imageLoader.displayImage(thePlaceholderFragment.profileCover, thePlaceholderFragment.coverImageView, Setting.displayImageOptionsWithoutDefault);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }

        /**
         * Starts loading the shares: the locally stored rows are shown first, then the first page
         * is synced from the server.
         */
        static class LoadInitShareListHandler extends Handler {
            private WeakReference<PlaceholderFragment> placeholderFragment = null;
            PlaceholderFragment thePlaceholderFragment = null;

            public LoadInitShareListHandler(PlaceholderFragment placeholderFragment) {
                this.placeholderFragment = new WeakReference<PlaceholderFragment>(placeholderFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                thePlaceholderFragment = placeholderFragment.get();
                if (thePlaceholderFragment != null) {
                    if (thePlaceholderFragment.getActivity() != null) {
                        if (!thePlaceholderFragment.getActivity().isFinishing()) {
                            // Keeps syncs from overlapping: this load and the scroll listener share
                            // isLoading.
                            if(thePlaceholderFragment.isLoading==false){
                                // Queued, so it runs after this method returns: it shows the
                                // stored shares (obj 0, so shareOffset rows) and hides
                                // footerProgressBar again once they are drawn.
                                thePlaceholderFragment.loadShareListHandler.obtainMessage(1, 0).sendToTarget();
                                thePlaceholderFragment.isLoading=true;
                                thePlaceholderFragment.footerProgressBar.setVisibility(View.VISIBLE);

                                SyncShare syncShare = new SyncShare();
                                syncShare.setOnSynShareByUserPrimidCallBack(new ProfileShareSyncCallback(this));
                                // First page from start 0 with shareOffset rows for this profile's
                                // id; ProfileShareSyncCallback receives the result.
                                syncShare.syncShareByUserPrimid(thePlaceholderFragment.id, "", "", 0, thePlaceholderFragment.shareOffset, thePlaceholderFragment.getActivity());
                            }
                        }
                    }
                }
            }
        }

        /**
         * What 1 redraws the share list from the database and -100 reports a network error; any
         * other code only hides the footer spinner.
         */
        static class LoadShareListHandler extends Handler {
            private WeakReference<PlaceholderFragment> placeholderFragment = null;
            private PlaceholderFragment thePlaceholderFragment = null;

            public LoadShareListHandler(PlaceholderFragment placeholderFragment) {
                this.placeholderFragment = new WeakReference<PlaceholderFragment>(placeholderFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                thePlaceholderFragment = placeholderFragment.get();
                if (thePlaceholderFragment != null) {
                    if (thePlaceholderFragment.getActivity() != null) {
                        if (!thePlaceholderFragment.getActivity().isFinishing()) {
                            thePlaceholderFragment.footerProgressBar.setVisibility(View.GONE);
                            if(msg.what==1){
                                // Always reloads from start 0, so the lists are rebuilt rather
                                // than appended; obj must be an Integer counting rows beyond the
                                // first page, e.g. obj 200 reads 300 rows.
                                thePlaceholderFragment.loadShareList(0,thePlaceholderFragment.shareOffset+(Integer)msg.obj);    //数据库操作
                                thePlaceholderFragment.shareAdapter.notifyDataSetChanged();
                            }
                            else if(msg.what==-100){
                                Toast.makeText(thePlaceholderFragment.getActivity(),"网络错误，请重试",Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            }
        }
        /**
         * Reads up to offset shares of this profile from row start (with flag 1) and, for each,
         * the logged-in user's like state and its photos. A start of 0 or less first replaces all
         * three lists with new empty ones; a larger start appends. An empty result adds nothing,
         * so after a reset the lists stay empty.
         */
        public void loadShareList(int start,int offset){
            if (start <= 0) {
                shareList = new ArrayList<>();
                shareLikeList = new ArrayList<>();
                sharePhotoList = new ArrayList<>();
            }
            DBShare dbShare = new DBShare(Setting.getDB(getActivity()));
            List<Share> shares = dbShare.getListByUserPrimid(id, start, offset,1);
            if (!shares.isEmpty()) {
                shareList.addAll(shares);
                DBSharePhoto dbSharePhoto = new DBSharePhoto(Setting.getDB(getActivity()));
                DBShareLike dbShareLike = new DBShareLike(Setting.getDB(getActivity()));
                for (Share share : shares) {
                    Map<String, String> map = new HashMap<String, String>();
                    // The like state is stored as the string "1" or "0" under islike, one map per
                    // share.
                    if (dbShareLike.isLike(Setting.userAccount.hid, share.primid)) {
                        map.put("islike", "1");
                    } else {
                        map.put("islike", "0");
                    }
                    shareLikeList.add(map);

                    // Photos are read from 0 up to the share's photonums, so the viewer gets all
                    // of them even though a row shows at most four.
                    List<SharePhoto> sharePhotos = dbSharePhoto.getListBySharePrimid(share.primid, 0, share.photonums);
                    sharePhotoList.add(sharePhotos);
                }
            }
        }
        /**
         * One group per share and no children; the list is used only for its group rows, header
         * and footer.
         */
        class ShareAdapter extends BaseExpandableListAdapter {
            final PlaceholderFragment fragment = PlaceholderFragment.this;
            private TextView timeTextView = null;
            private TextView contentTextView = null;
            private ImageView adminImageView = null;
            private LinearLayout photoLinearLayout = null;

            @Override
            public int getGroupCount() {
                return shareList.size();
            }

            @Override
            public int getChildrenCount(int groupPosition) {
                // With zero children the list never asks for getChild or getChildView.
                return 0;
            }

            @Override
            public Object getGroup(int groupPosition) {
                return shareList.get(groupPosition);
            }

            @Override
            public Object getChild(int groupPosition, int childPosition) {
                return sharePhotoList.get(groupPosition);
            }

            @Override
            public long getGroupId(int groupPosition) {
                return groupPosition;
            }

            @Override
            public long getChildId(int groupPosition, int childPosition) {
                return 0;
            }

            @Override
            public boolean hasStableIds() {
                // Ids are positions, which change when the lists are rebuilt, so they are not
                // stable.
                return false;
            }

            @Override
            public View getGroupView(final int position, boolean isExpanded, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_profile_share, parent, false);
                }
                // The view fields hold whatever row was bound last; they are looked up again on
                // each call, so a recycled row gets its own references.
                timeTextView = (TextView) convertView.findViewById(R.id.profileshare_layout_time);
                contentTextView = (TextView) convertView.findViewById(R.id.profileshare_layout_content);
                adminImageView = (ImageView) convertView.findViewById(R.id.profileshare_layout_admin);
                photoLinearLayout = (LinearLayout) convertView.findViewById(R.id.profileshare_layout_photos);

                // Friends get the share options: like, comment, view and, on one's own shares, delete.
                adminImageView.setOnClickListener(new ProfileShareMenuClickListener(this, position));
                // Carriage returns and line feeds are dropped before emotion keys become inline
                // images, so each share shows as one run of text.
                timeTextView.setText(Functions.getShortDay(shareList.get(position).createtime));
                contentTextView.setText(ChatEmotion.formatWithEmotion(shareList.get(position).content.replaceAll("\r","").replaceAll("\n",""), Setting.getEmotions(), getActivity(), Setting.getEmotionSize(getActivity())));
                contentTextView.setOnClickListener(new ProfileShareContentClickListener(this, position));

                // Old photo views are removed first because a recycled row may still hold another
                // share's layout.
                photoLinearLayout.removeAllViews();
                int photoNums = sharePhotoList.get(position).size();
                // Layout by photo count: none shows a not-found image with no click; 1 to 3 use
                // the matching layout; 4 or more show the first four in layout 4. Each image opens
                // the viewer at its own index, e.g. the third image starts at index 2.
                if (photoNums <= 0) {
                    View photoView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_profile_photo1, null);
                    ImageView imageView1 = (ImageView) photoView.findViewById(R.id.profileshare_layout_photo1);
                    Setting.imageLoader.displayImage("drawable://" + R.drawable.imgnotfound_400_400, imageView1, Setting.displayImageOptionsWithoutDefault);
                    photoLinearLayout.addView(photoView);
                } else if (photoNums == 1) {
                    View photoView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_profile_photo1, null);
                    ImageView imageView1 = (ImageView) photoView.findViewById(R.id.profileshare_layout_photo1);
                    Setting.imageLoader.displayImage(sharePhotoList.get(position).get(0).encodepath, imageView1, Setting.displayImageOptionsWithoutDefault);
                    photoLinearLayout.addView(photoView);

                    imageView1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            viewPhoto(sharePhotoList.get(position), shareList.get(position).content, 0);
                        }
                    });
                } else if (photoNums == 2) {
                    View photoView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_profile_photo2, null);
                    ImageView imageView1 = (ImageView) photoView.findViewById(R.id.profileshare_layout_photo1);
                    ImageView imageView2 = (ImageView) photoView.findViewById(R.id.profileshare_layout_photo2);
                    Setting.imageLoader.displayImage(sharePhotoList.get(position).get(0).encodepath, imageView1, Setting.displayImageOptionsWithoutDefault);
                    Setting.imageLoader.displayImage(sharePhotoList.get(position).get(1).encodepath, imageView2, Setting.displayImageOptionsWithoutDefault);
                    photoLinearLayout.addView(photoView);

                    imageView1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            viewPhoto(sharePhotoList.get(position), shareList.get(position).content, 0);
                        }
                    });
                    imageView2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            viewPhoto(sharePhotoList.get(position), shareList.get(position).content, 1);
                        }
                    });
                } else if (photoNums == 3) {
                    View photoView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_profile_photo3, null);
                    ImageView imageView1 = (ImageView) photoView.findViewById(R.id.profileshare_layout_photo1);
                    ImageView imageView2 = (ImageView) photoView.findViewById(R.id.profileshare_layout_photo2);
                    ImageView imageView3 = (ImageView) photoView.findViewById(R.id.profileshare_layout_photo3);
                    Setting.imageLoader.displayImage(sharePhotoList.get(position).get(0).encodepath, imageView1, Setting.displayImageOptionsWithoutDefault);
                    Setting.imageLoader.displayImage(sharePhotoList.get(position).get(1).encodepath, imageView2, Setting.displayImageOptionsWithoutDefault);
                    Setting.imageLoader.displayImage(sharePhotoList.get(position).get(2).encodepath, imageView3, Setting.displayImageOptionsWithoutDefault);
                    photoLinearLayout.addView(photoView);

                    imageView1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            viewPhoto(sharePhotoList.get(position), shareList.get(position).content, 0);
                        }
                    });
                    imageView2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            viewPhoto(sharePhotoList.get(position), shareList.get(position).content, 1);
                        }
                    });
                    imageView3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            viewPhoto(sharePhotoList.get(position), shareList.get(position).content, 2);
                        }
                    });
                } else if (photoNums >= 4) {
                    View photoView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_profile_photo4, null);
                    ImageView imageView1 = (ImageView) photoView.findViewById(R.id.profileshare_layout_photo1);
                    ImageView imageView2 = (ImageView) photoView.findViewById(R.id.profileshare_layout_photo2);
                    ImageView imageView3 = (ImageView) photoView.findViewById(R.id.profileshare_layout_photo3);
                    ImageView imageView4 = (ImageView) photoView.findViewById(R.id.profileshare_layout_photo4);
                    Setting.imageLoader.displayImage(sharePhotoList.get(position).get(0).encodepath, imageView1, Setting.displayImageOptionsWithoutDefault);
                    Setting.imageLoader.displayImage(sharePhotoList.get(position).get(1).encodepath, imageView2, Setting.displayImageOptionsWithoutDefault);
                    Setting.imageLoader.displayImage(sharePhotoList.get(position).get(2).encodepath, imageView3, Setting.displayImageOptionsWithoutDefault);
                    Setting.imageLoader.displayImage(sharePhotoList.get(position).get(3).encodepath, imageView4, Setting.displayImageOptionsWithoutDefault);
                    photoLinearLayout.addView(photoView);

                    imageView1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            viewPhoto(sharePhotoList.get(position), shareList.get(position).content, 0);
                        }
                    });
                    imageView2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            viewPhoto(sharePhotoList.get(position), shareList.get(position).content, 1);
                        }
                    });
                    imageView3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            viewPhoto(sharePhotoList.get(position), shareList.get(position).content, 2);
                        }
                    });
                    imageView4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            viewPhoto(sharePhotoList.get(position), shareList.get(position).content, 3);
                        }
                    });
                }
                return convertView;
            }

            @Override
            public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
                // Not called by the list, since getChildrenCount is 0.
                return null;
            }

            @Override
            public boolean isChildSelectable(int groupPosition, int childPosition) {
                return false;
            }

            /**
             * Opens the viewer with parallel lists: full paths, encodepath thumbnails, and the
             * share text as each photo's name; pos is the index to start at.
             */
            public void viewPhoto(List<SharePhoto> sharePhotos, String title, int pos) {
                Intent intent = new Intent(getActivity(), ViewPhotoActivity.class);
                ArrayList<String> paths = new ArrayList<String>();
                ArrayList<String> thumbs = new ArrayList<String>();
                ArrayList<String> names = new ArrayList<String>();
                for (SharePhoto sharePhoto : sharePhotos) {
                    paths.add(sharePhoto.path);
                    thumbs.add(sharePhoto.encodepath);
                    names.add(title);
                }
                intent.putStringArrayListExtra("path", paths);
                intent.putStringArrayListExtra("thumb", thumbs);
                intent.putStringArrayListExtra("name", names);
                intent.putExtra("default", pos);

                startActivity(intent);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Result code 0 or a missing intent is treated as cancel. requestCode 1 uploads an
            // avatar and 2 a cover; the cover picker is started with 2 from the cover long-press
            // dialog.
            if (resultCode != 0 && data != null) {
                String path = data.getStringExtra("path");
                // An empty path or a missing file returns here, before super.onActivityResult is
                // called.
                if (path.equals("") || !new File(path).exists()) {
                    return;
                }
                if (requestCode == 1) {
                    progressBar.setVisibility(View.VISIBLE);
                    final Context context = getActivity();

                    final UploadLogoHandler uploadLogoHandler = new UploadLogoHandler(this);
                    String fileExt = Functions.getFileExt(path);
                    // A copy bounded by 600 by 600 is written to the temp directory as "logo_",
                    // the current milliseconds and the picked extension, e.g. logo_123.png, and
                    // that copy is uploaded; the picked file is left as it is.
                    final String newPath = Functions.getTmpDir() + "logo_" + System.currentTimeMillis() + "." + fileExt;
                    ImageFunction.zoomImg(path, newPath, 600, 600, false);

                    SettingPage settingPage = new SettingPage();
                    settingPage.uploadLogo(newPath);
                    settingPage.setOnLogoUploadCallBack(new LogoUploadCallback(this, newPath, context, uploadLogoHandler));
                } else if (requestCode == 2) {
                    progressBar.setVisibility(View.VISIBLE);
                    final UploadCoverHandler uploadCoverHandler = new UploadCoverHandler(this);

                    final Context context = getActivity();
                    // For covers the extension is lowercased and trimmed, so a picked IMG.JPG
                    // gives a temp name ending in .jpg, and the copy is bounded by 800 by 800
                    // instead of 600.
                    String fileExt = Functions.getFileExt(path).toLowerCase(Locale.CHINA).trim();
                    final String newPath = Functions.getTmpDir() + "logo_" + System.currentTimeMillis() + "." + fileExt;
                    ImageFunction.zoomImg(path, newPath, 800, 800, false);

                    SettingPage settingPage = new SettingPage();
                    settingPage.uploadProfileCover(newPath);
                    settingPage.setOnProfileCoverUploadCallBack(new CoverUploadCallback(this, newPath, context, uploadCoverHandler));
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }

        /**
         * Result of an avatar upload: what 1 reloads the avatar, -100 reports a network error, and
         * anything else an upload failure.
         */
        static class UploadLogoHandler extends Handler {
            private WeakReference<PlaceholderFragment> placeholderFragment = null;
            PlaceholderFragment thePlaceholderFragment = null;

            public UploadLogoHandler(PlaceholderFragment placeholderFragment) {
                this.placeholderFragment = new WeakReference<PlaceholderFragment>(placeholderFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                thePlaceholderFragment = placeholderFragment.get();
                if (thePlaceholderFragment != null) {
                    if (thePlaceholderFragment.getActivity() != null) {
                        if (!thePlaceholderFragment.getActivity().isFinishing()) {
                            thePlaceholderFragment.progressBar.setVisibility(View.GONE);
                            if (msg.what == 1) {
                                // The new avatar is read from Setting.getAvatar, the same source
                                // the init handler uses for one's own profile; a load that ends
                                // without a bitmap is tried once more.
                                thePlaceholderFragment.thumb = Setting.getAvatar(1);
                                thePlaceholderFragment.viewThumb = Setting.getAvatar(3);
                                Setting.imageLoader.displayImage(thePlaceholderFragment.thumb, thePlaceholderFragment.avatarImageView, thePlaceholderFragment.displayImageOptions, new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        if (loadedImage == null) {
                                            Setting.imageLoader.displayImage(thePlaceholderFragment.thumb, thePlaceholderFragment.avatarImageView, thePlaceholderFragment.displayImageOptions);
                                        }
                                    }
                                });
                            } else if (msg.what == -100) {
                                Toast.makeText(thePlaceholderFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(thePlaceholderFragment.getActivity(), "上传失败，请重试", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            }
        }

        /**
         * Result of a cover upload, shown from Setting.userInfo, the logged-in user's info, not
         * from the shown profile's row.
         */
        static class UploadCoverHandler extends Handler {
            PlaceholderFragment thePlaceholderFragment = null;
            private WeakReference<PlaceholderFragment> placeholderFragment = null;

            public UploadCoverHandler(PlaceholderFragment placeholderFragment) {
                this.placeholderFragment = new WeakReference<PlaceholderFragment>(placeholderFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                thePlaceholderFragment = placeholderFragment.get();
                if (thePlaceholderFragment != null) {
                    if (thePlaceholderFragment.getActivity() != null) {
                        if (!thePlaceholderFragment.getActivity().isFinishing()) {
                            thePlaceholderFragment.progressBar.setVisibility(View.GONE);

                            if (msg.what == 1) {
                                String profileCover="";
                                // This local profileCover shadows the field: the new path is
                                // shown, but the field keeps its old value, which is also what the
                                // listener falls back to if the new image loads without a bitmap.
                                if(Setting.userInfo.profilecover>0){
                                    DBUserAvatar dbUserAvatar = new DBUserAvatar(Setting.getDB(thePlaceholderFragment.getActivity()));
                                    UserAvatar userAvatar = dbUserAvatar.getInfoArrByPrimid(Setting.userInfo.profilecover);
                                    profileCover = userAvatar.path;
                                }

                                Setting.imageLoader.displayImage(profileCover, thePlaceholderFragment.coverImageView, Setting.displayImageOptionsWithoutDefault, new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        if(loadedImage==null){
                                            Setting.imageLoader.displayImage(thePlaceholderFragment.profileCover, thePlaceholderFragment.coverImageView, Setting.displayImageOptionsWithoutDefault);
                                        }
                                    }
                                });
                            } else if (msg.what == -100) {
                                Toast.makeText(thePlaceholderFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(thePlaceholderFragment.getActivity(), "上传失败，请重试", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            }
        }

        /**
         * Result of approving a request: on success isFriend is set and the init handler rebuilds
         * the header and buttons from the database.
         */
        static class ApproveHandler extends Handler {
            private PlaceholderFragment thePlaceholderFragment = null;
            private WeakReference<PlaceholderFragment> placeholderFragment = null;

            public ApproveHandler(PlaceholderFragment placeholderFragment) {
                this.placeholderFragment = new WeakReference<PlaceholderFragment>(placeholderFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                thePlaceholderFragment = placeholderFragment.get();
                if (thePlaceholderFragment != null) {
                    if (thePlaceholderFragment.getActivity() != null) {
                        if (!thePlaceholderFragment.getActivity().isFinishing()) {
                            // Only success reruns the init handler; after a network error or
                            // failure the answer buttons hidden by the click stay hidden until the
                            // page is built again.
                            thePlaceholderFragment.progressBar.setVisibility(View.GONE);
                            if (msg.what == 1) {
                                thePlaceholderFragment.isFriend = true;
                                Toast.makeText(thePlaceholderFragment.getActivity(), "成功通过好友请求", Toast.LENGTH_LONG).show();
                                thePlaceholderFragment.initPlaceholderFragmentHandler.obtainMessage().sendToTarget();

                            } else if (msg.what == -100) {
                                Toast.makeText(thePlaceholderFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();

                            } else {
                                Toast.makeText(thePlaceholderFragment.getActivity(), "通过好友请求失败", Toast.LENGTH_LONG).show();

                            }
                        }
                    }
                }
            }
        }

        /**
         * Same as ApproveHandler for a refusal, without setting isFriend.
         */
        static class RefuseHandler extends Handler {
            private PlaceholderFragment thePlaceholderFragment = null;
            private WeakReference<PlaceholderFragment> placeholderFragment = null;

            public RefuseHandler(PlaceholderFragment placeholderFragment) {
                this.placeholderFragment = new WeakReference<PlaceholderFragment>(placeholderFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                thePlaceholderFragment = placeholderFragment.get();
                if (thePlaceholderFragment != null) {
                    if (thePlaceholderFragment.getActivity() != null) {
                        if (!thePlaceholderFragment.getActivity().isFinishing()) {
                            thePlaceholderFragment.progressBar.setVisibility(View.GONE);
                            if (msg.what == 1) {
                                Toast.makeText(thePlaceholderFragment.getActivity(), "成功拒绝好友请求", Toast.LENGTH_LONG).show();
                                thePlaceholderFragment.initPlaceholderFragmentHandler.obtainMessage().sendToTarget();
                            } else if (msg.what == -100) {
                                Toast.makeText(thePlaceholderFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(thePlaceholderFragment.getActivity(), "拒绝好友请求失败", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            }
        }

        /**
         * Same as RefuseHandler for an ignored request.
         */
        static class IgnoreHandler extends Handler {
            private PlaceholderFragment thePlaceholderFragment = null;
            private WeakReference<PlaceholderFragment> placeholderFragment = null;

            public IgnoreHandler(PlaceholderFragment placeholderFragment) {
                this.placeholderFragment = new WeakReference<PlaceholderFragment>(placeholderFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                thePlaceholderFragment = placeholderFragment.get();
                if (thePlaceholderFragment != null) {
                    if (thePlaceholderFragment.getActivity() != null) {
                        if (!thePlaceholderFragment.getActivity().isFinishing()) {
                            thePlaceholderFragment.progressBar.setVisibility(View.GONE);
                            if (msg.what == 1) {
                                Toast.makeText(thePlaceholderFragment.getActivity(), "成功忽略好友请求", Toast.LENGTH_LONG).show();
                                thePlaceholderFragment.initPlaceholderFragmentHandler.obtainMessage().sendToTarget();
                            } else if (msg.what == -100) {
                                Toast.makeText(thePlaceholderFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(thePlaceholderFragment.getActivity(), "忽略好友请求失败", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            }
        }

        /**
         * Result of deleting a share: success only redraws the list from the current lists;
         * nothing is removed from them here.
         */
        static class DeleteShareHandler extends Handler {
            private PlaceholderFragment thePlaceholderFragment = null;
            private WeakReference<PlaceholderFragment> placeholderFragment = null;

            public DeleteShareHandler(PlaceholderFragment placeholderFragment) {
                this.placeholderFragment = new WeakReference<PlaceholderFragment>(placeholderFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                thePlaceholderFragment = placeholderFragment.get();
                if (thePlaceholderFragment != null) {
                    if (thePlaceholderFragment.getActivity() != null) {
                        if (!thePlaceholderFragment.getActivity().isFinishing()) {
                            thePlaceholderFragment.progressBar.setVisibility(View.GONE);
                            if (msg.what == 1) {
                                thePlaceholderFragment.shareAdapter.notifyDataSetChanged();
                            } else if (msg.what == -100) {
                                Toast.makeText(thePlaceholderFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(thePlaceholderFragment.getActivity(), "删除失败，请重试", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            }
        }

        /**
         * Result of a like toggle: with what 1, obj 1 means now liked and any other value unliked;
         * obj must be an Integer. The list is then redrawn.
         */
        static class LikeHandler extends Handler {
            private PlaceholderFragment thePlaceholderFragment = null;
            private WeakReference<PlaceholderFragment> placeholderFragment = null;

            public LikeHandler(PlaceholderFragment placeholderFragment) {
                this.placeholderFragment = new WeakReference<PlaceholderFragment>(placeholderFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                thePlaceholderFragment = placeholderFragment.get();
                if (thePlaceholderFragment != null) {
                    if (thePlaceholderFragment.getActivity() != null) {
                        if (!thePlaceholderFragment.getActivity().isFinishing()) {
                            thePlaceholderFragment.progressBar.setVisibility(View.GONE);
                            if (msg.what == 1) {
                                if ((Integer) msg.obj == 1) {
                                    Toast.makeText(thePlaceholderFragment.getActivity(), "赞", Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(thePlaceholderFragment.getActivity(), "取消赞", Toast.LENGTH_LONG).show();
                                }
                                thePlaceholderFragment.shareAdapter.notifyDataSetChanged();
                            } else if (msg.what == -100) {
                                Toast.makeText(thePlaceholderFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(thePlaceholderFragment.getActivity(), "赞失败，请重试", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            }
        }

        /**
         * Result of posting a comment: success clears the text and closes the comment bar, so the
         * next comment starts empty; on failure the text is kept for another try.
         */
        static class CommentHandler extends Handler {
            private PlaceholderFragment thePlaceholderFragment = null;
            private WeakReference<PlaceholderFragment> placeholderFragment = null;

            public CommentHandler(PlaceholderFragment placeholderFragment) {
                this.placeholderFragment = new WeakReference<PlaceholderFragment>(placeholderFragment);
            }

            @Override
            public void handleMessage(Message msg) {
                thePlaceholderFragment = placeholderFragment.get();
                if (thePlaceholderFragment != null) {
                    if (thePlaceholderFragment.getActivity() != null) {
                        if (!thePlaceholderFragment.getActivity().isFinishing()) {
                            thePlaceholderFragment.progressBar.setVisibility(View.GONE);
                            if (msg.what == 1) {
                                Toast.makeText(thePlaceholderFragment.getActivity(), "评论成功", Toast.LENGTH_LONG).show();
                                thePlaceholderFragment.shareAdapter.notifyDataSetChanged();
                                thePlaceholderFragment.contentEditText.setText("");
                                thePlaceholderFragment.commentOutlineLinearLayout.setVisibility(View.GONE);
                            } else if (msg.what == -100) {
                                Toast.makeText(thePlaceholderFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(thePlaceholderFragment.getActivity(), "评论失败，请重试", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            }
        }
    }
}

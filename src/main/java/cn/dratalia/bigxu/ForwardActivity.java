/*
 * Lets the user choose who should receive a stored IM message being forwarded, and hands that
 * choice back as this activity's result. onCreate reads the message id from the launching intent
 * and loads the message from the local database. If the current IM user is neither the message's
 * owner nor its sender, the activity finishes. Otherwise it builds a two-page pager: recent
 * conversations on page 0 and friends on page 1. Each page fills a list of maps holding name,
 * avatar and IM user id from local tables. Tapping a row puts the chosen IM user id and the
 * message id into a RESULT_OK intent and finishes.
 */
package cn.dratalia.bigxu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import android.widget.Toast;

import cn.dratalia.data.DBFriend;
import cn.dratalia.data.DBIMMessage;
import cn.dratalia.data.DBIMUser;
import cn.dratalia.data.DBUserAccount;
import cn.dratalia.data.DBUserAvatar;
import cn.dratalia.data.DBUserInfo;
import cn.dratalia.data.Friend;
import cn.dratalia.data.IMMessage;
import cn.dratalia.data.IMUser;
import cn.dratalia.data.UserAccount;
import cn.dratalia.data.UserAvatar;
import cn.dratalia.data.UserInfo;
import cn.dratalia.lib.IMFunctions;
import cn.dratalia.lib.TabFragmentPagerAdapter;
import cn.dratalia.setting.Setting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ForwardActivity extends ActionBarActivity {
    private ViewPager viewPager = null;
    private ImageView avatarImageView = null;
    private TabFragmentPagerAdapter tabFragmentPagerAdapter = null;
    /**
     * Both fragments are created with the activity and added to the pager adapter in this order,
     * so index 0 is the conversation page and index 1 the friend page, matching the indices
     * updateTab expects.
     */
    private DialogFragment dialogFragment = new DialogFragment();
    private FriendFragment friendFragment = new FriendFragment();
    private TextView friendTextView = null;
    private TextView dialogTextView = null;

    /**
     * Starting page, read from the "tab" intent extra and defaulting to 0 when the extra is
     * absent.
     */
    private int tab = 0;
    /**
     * Static so the static nested fragments, which keep no reference to this activity, can read
     * the message id when a row is tapped and copy it into the result intent.
     */
    static String id = "";
    private static IMMessage imMessage = new IMMessage();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward);
        this.getSupportActionBar().hide();

        tab = this.getIntent().getIntExtra("tab", 0);
        id = this.getIntent().getStringExtra("id");
        // An empty id shows a long toast and finishes before any view is looked up, so the view
        // fields and the pager stay unset on this path.
        if (id.equals("")){
            Toast.makeText(this, "不合法转发", Toast.LENGTH_LONG).show();
            this.finish();
        } else {
            // Reloads the message by id so the check below runs on stored data rather than on
            // anything the caller passed besides the id.
            DBIMMessage dbIMessage = new DBIMMessage(Setting.getDB(this));
            imMessage = dbIMessage.getInfoArrById(id);
            // Rejects the record when its id is empty, or when the current IM user matches neither
            // imuserid nor fromimuserid. Both sides are lowercased with Locale.CHINA, so the match
            // ignores case; for example "Ab12" and "aB12" count as equal.
            if (imMessage.id.equals("") || (!imMessage.imuserid.toLowerCase(Locale.CHINA).equals(Setting.imUser.userid.toLowerCase(Locale.CHINA)) &&
                    !imMessage.fromimuserid.toLowerCase(Locale.CHINA).equals(Setting.imUser.userid.toLowerCase(Locale.CHINA)))){
                Toast.makeText(ForwardActivity.this, "无效转发", Toast.LENGTH_LONG).show();
                ForwardActivity.this.finish();
            } else {
                avatarImageView = (ImageView)findViewById(R.id.froward_activity_thumb);
                viewPager = (ViewPager)findViewById(R.id.forward_activity_viewpager);
                dialogTextView = (TextView)findViewById(R.id.forward_activity_dialog);
                friendTextView = (TextView)findViewById(R.id.forward_activity_friend);

                // The top thumbnail always shows the same fixed drawable URI through the shared
                // image loader, using the options meant for top avatars.
                Setting.imageLoader.displayImage("drawable://2130837735", avatarImageView, Setting.displayImageOptionsForTopAvatar);

                tabFragmentPagerAdapter = new TabFragmentPagerAdapter(this.getSupportFragmentManager());
                tabFragmentPagerAdapter.getFragments().add(dialogFragment);
                tabFragmentPagerAdapter.getFragments().add(friendFragment);

                viewPager.setAdapter(tabFragmentPagerAdapter);
                // Only page selection matters here. A swipe has already moved the pager, so
                // updateTab is called with false to recolour the labels without setting the page
                // again.
                viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i2) {

                    }

                    @Override
                    public void onPageSelected(int i) {
                        updateTab(i, false);
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });
                // Tapping a label recolours both labels and also moves the pager. That move then
                // fires onPageSelected, which recolours once more to the same result.
                dialogTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        updateTab(0, true);
                    }
                });
                friendTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        updateTab(1, true);
                    }
                });

                // Applies the starting tab from the intent to both the label colours and the
                // visible page.
                updateTab(tab, true);
            }
        }
    }

    /**
     * A tab of 1 makes the friend label black and the dialog label grey (153,153,153). Any other
     * value, including 0, does the reverse. When isSwitchPage is true, the pager is also moved to
     * that index.
     */
    private void updateTab(int tab, boolean isSwitchPage){
        if (tab == 1){
            dialogTextView.setTextColor(Color.rgb(153, 153, 153));
            friendTextView.setTextColor(Color.rgb(0, 0, 0));
        } else {
            dialogTextView.setTextColor(Color.rgb(0, 0, 0));
            friendTextView.setTextColor(Color.rgb(153, 153, 153));
        }
        if (isSwitchPage){
            viewPager.setCurrentItem(tab);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Page 0. Lists the senders of recent conversations who pass a relationship check, each as a
     * row that can be picked as the forward target.
     */
    public static class DialogFragment extends Fragment {
        private ListView listView = null;
        private ProgressBar progressBar = null;
        private TextView notFoundTextView = null;
        /**
         * Each row map holds "name" and "avatar" for display and "fromimuserid" as the recipient
         * IM id. The adapter reads this field directly, so it must be filled before the list binds
         * rows.
         */
        List<Map<String, Object>> userList = new ArrayList<Map<String, Object>>();
        private DialogAdapter dialogAdapter =new DialogAdapter();

        /**
         * A begin of 0 or less starts a fresh list, while a larger begin appends to the current
         * one. Rows come from getDialogList for the current IM user, with begin and offset passed
         * through. An empty result leaves the list as it was, so the empty view shows.
         */
        private void loadList(int begin, int offset){
            progressBar.setVisibility(View.VISIBLE);
            if (begin <= 0){
                userList = new ArrayList<Map<String, Object>>();
            }

            DBIMMessage dbIMMessage = new DBIMMessage(Setting.getDB(getActivity()));
            List<IMMessage> imMessages = dbIMMessage.getDialogList(Setting.imUser.userid, 1, begin, offset);
            if (!imMessages.isEmpty()){
                DBUserAccount dbUserAccount = new DBUserAccount(Setting.getDB(getActivity()));
                DBUserInfo dbUserInfo = new DBUserInfo(Setting.getDB(getActivity()));
                DBUserAvatar dbUserAvatar = new DBUserAvatar(Setting.getDB(getActivity()));
                DBIMUser dbIMUser = new DBIMUser(Setting.getDB(getActivity()));
                DBFriend dbFriend = new DBFriend(Setting.getDB(getActivity()));
                // Each message is resolved to the IM user record of its sender, and the sender's
                // parentid links that record to a user account.
                for (IMMessage imMessage: imMessages){
                    IMUser imUser = dbIMUser.getInfoArrByUserId(imMessage.fromimuserid);
                    // Only senders whose relationShip with the current account's hid returns
                    // exactly 2 become rows; every other value is skipped.
                    if (dbFriend.relationShip(imUser.parentid, Setting.userAccount.hid) == 2){
                        Map<String, Object> map = new HashMap<String, Object>();
                        UserAccount userAccount;
                        String name = "";
                        String avatar = "";
                        // Account details are looked up only when parentid is positive. Otherwise
                        // name and avatar stay empty and the fallbacks below fill them.
                        if (imUser.parentid > 0){
                            userAccount = dbUserAccount.getInfoArrByPrimid(imUser.parentid);
                            name = userAccount.username;
                            if (userAccount.avatar > 0){
                                UserAvatar userAvatar = dbUserAvatar.getInfoArrByPrimid(userAccount.avatar);
                                avatar = userAvatar.bigpath;
                            }
                            // With no stored avatar path, the avatar is chosen by gender: gender 1
                            // gets one built-in drawable, and any other value gets the second.
                            if (avatar.equals("")){
                                UserInfo userInfo = dbUserInfo.getInfoByUserPrimid(imUser.parentid);
                                if (userInfo.gender == 1){
                                    avatar = "drawable://2130837649";
                                } else {
                                    avatar = "drawable://2130837650";
                                }
                            }
                        }
                        // The fallback name is derived from the sender's IM user id by
                        // IMFunctions, and the fallback avatar is the same drawable used for non-1
                        // genders.
                        if (name.equals("")) name = IMFunctions.getIdByIMUserId(imMessage.fromimuserid);
                        if (avatar.equals("")) avatar = "drawable://2130837650";
                        map.put("name", name);
                        map.put("avatar", avatar);
                        // The sender's IM id becomes the row's recipient and is later returned as
                        // the "to" extra.
                        map.put("fromimuserid", imMessage.fromimuserid);
                        userList.add(map);
                    }
                }
            }
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_forward_dialog, container, false);
            listView = (ListView)rootView.findViewById(R.id.forwarddialog_fragment_list);
            notFoundTextView = (TextView)rootView.findViewById(R.id.forwarddialog_fragment_notfound);
            progressBar = (ProgressBar)rootView.findViewById(R.id.forwarddialog_fragment_progress);

            // Loads up to 500 rows from the start each time the view is created, replacing any
            // earlier list.
            loadList(0,500);

            listView.setAdapter(dialogAdapter);
            // The not-found text is shown by the ListView whenever the adapter reports zero rows.
            listView.setEmptyView(notFoundTextView);
            return rootView;
        }

        class DialogAdapter extends BaseAdapter {
            /**
             * These view references are shared by the whole adapter and overwritten on every
             * getView call, so they only point at the row being bound.
             */
            private ImageView avatarImageView = null;
            private LinearLayout outlineLinearLayout = null;
            private TextView nameTextView = null;

            @Override
            public int getCount() {
                return userList.size();
            }

            @Override
            public Object getItem(int i) {
                return userList.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(final int i, View view, ViewGroup viewGroup) {
                // A recycled row view is reused, and a new one is inflated only when none is
                // passed in. Its child views are looked up again and rebound in either case.
                if (view == null) {
                    view = getActivity().getLayoutInflater().inflate(R.layout.layout_notification_dialog, viewGroup, false);
                }
                avatarImageView = (ImageView)view.findViewById(R.id.notificationdialog_layout_avatar);
                nameTextView = (TextView)view.findViewById(R.id.notificationdialog_layout_name);
                outlineLinearLayout = (LinearLayout)view.findViewById(R.id.notificationdialog_layout_outline);

                Setting.imageLoader.displayImage(userList.get(i).get("avatar").toString(), avatarImageView, Setting.displayImageOptions);
                nameTextView.setText(userList.get(i).get("name").toString());
                // The listener captures the final position i, so the tap returns the row that was
                // bound here, even if the view is recycled later and rebound.
                outlineLinearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), ChatActivity.class);
                        intent.putExtra("to", userList.get(i).get("fromimuserid").toString());
                        intent.putExtra("id", id);
                        // The result intent carries "to" (the chosen IM user id) and "id" (the
                        // forwarded message id). Setting it before finish is what delivers it to
                        // the activity that started this one.
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }
                });
                return view;
            }
        }
    }

    /**
     * Page 1. Lists accounts from the current user's friend table that are marked as friends, in
     * the same row format as page 0, so both pages return the same kind of result.
     */
    public static class FriendFragment extends Fragment {
        private ListView listView = null;
        private ProgressBar progressBar = null;
        private TextView notFoundTextView = null;
        List<Map<String, Object>> userList = new ArrayList<Map<String, Object>>();
        private FriendAdapter friendAdapter =new FriendAdapter();

        /**
         * The reset and append rules and the 500-row call from onCreateView match the conversation
         * page. Rows here come from getListByFans for the current account's hid, with the fixed
         * arguments -11 and 1 passed as they stand.
         */
        private void loadList(int begin, int offset){
            progressBar.setVisibility(View.VISIBLE);
            if (begin <= 0){
                userList = new ArrayList<Map<String, Object>>();
            }

            DBFriend dbFriend = new DBFriend(Setting.getDB(getActivity()));
            List<Friend> friends = dbFriend.getListByFans(Setting.userAccount.hid, begin, offset, -11, 1);
            if (!friends.isEmpty()){
                DBUserAccount dbUserAccount = new DBUserAccount(Setting.getDB(getActivity()));
                DBUserInfo dbUserInfo = new DBUserInfo(Setting.getDB(getActivity()));
                DBUserAvatar dbUserAvatar = new DBUserAvatar(Setting.getDB(getActivity()));
                DBIMUser dbIMUser = new DBIMUser(Setting.getDB(getActivity()));
                IMUser imUser;
                for (Friend friend: friends){
                    // Only entries whose isfriend equals 1 are turned into rows; others are
                    // skipped.
                    if (friend.isfriend == 1){
                        Map<String, Object> map = new HashMap<String, Object>();
                        UserAccount userAccount;
                        String name = "";
                        String avatar = "";
                        // Unlike page 0, the account is looked up by the friend's userprimid with
                        // no positive-id check.
                        userAccount = dbUserAccount.getInfoArrByPrimid(friend.userprimid);
                        name = userAccount.username;
                        if (userAccount.avatar > 0){
                            UserAvatar userAvatar = dbUserAvatar.getInfoArrByPrimid(userAccount.avatar);
                            avatar = userAvatar.bigpath;
                        }
                        if (avatar.equals("")){
                            UserInfo userInfo = dbUserInfo.getInfoByUserPrimid(friend.userprimid);
                            if (userInfo.gender == 1){
                                avatar = "drawable://2130837649";
                            } else {
                                avatar = "drawable://2130837650";
                            }
                        }
                        // When the username is empty, the name falls back to an id derived from
                        // the IM user found by the friend's userprimid and the account type.
                        if (name.equals("")) name = IMFunctions.getIdByIMUserId(dbIMUser.getInfoArr(friend.userprimid, userAccount.type).userid);
                        if (avatar.equals("")) avatar = "drawable://2130837650";
                        // The same IM user lookup is repeated to get the IM user id stored as the
                        // row's recipient. The key is still named "fromimuserid" so both adapters
                        // can read rows the same way.
                        imUser = dbIMUser.getInfoArr(friend.userprimid, userAccount.type);
                        map.put("name", name);
                        map.put("avatar", avatar);
                        map.put("fromimuserid", imUser.userid);
                        userList.add(map);
                    }
                }
            }

            progressBar.setVisibility(View.GONE);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_forward_friend, container, false);
            listView = (ListView)rootView.findViewById(R.id.forwardfriend_fragment_list);
            notFoundTextView = (TextView)rootView.findViewById(R.id.forwardfriend_fragment_notfound);
            progressBar = (ProgressBar)rootView.findViewById(R.id.forwardfriend_fragment_progress);

            loadList(0, 500);

            listView.setAdapter(friendAdapter);
            listView.setEmptyView(notFoundTextView);
            return rootView;
        }

        /**
         * Same binding as the conversation adapter, but with the friend row layout. It reads this
         * fragment's own userList.
         */
        class FriendAdapter extends BaseAdapter {
            private ImageView avatarImageView = null;
            private LinearLayout outlineLinearLayout = null;
            private TextView nameTextView = null;

            @Override
            public int getCount() {
                return userList.size();
            }

            @Override
            public Object getItem(int i) {
                return userList.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(final int i, View view, ViewGroup viewGroup) {
                if (view == null) {
                    view = getActivity().getLayoutInflater().inflate(R.layout.layout_notification_friend, viewGroup, false);
                }
                avatarImageView = (ImageView)view.findViewById(R.id.notificationfriend_layout_avatar);
                nameTextView = (TextView)view.findViewById(R.id.notificationfriend_layout_name);
                outlineLinearLayout = (LinearLayout)view.findViewById(R.id.notificationfriend_layout_outline);

                // Row values are read with toString, so every row must hold non-null "avatar" and
                // "name" entries. loadList always stores strings for both.
                Setting.imageLoader.displayImage(userList.get(i).get("avatar").toString(), avatarImageView, Setting.displayImageOptions);
                nameTextView.setText(userList.get(i).get("name").toString());
                outlineLinearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Returns the tapped friend's IM id as "to", together with the shared
                        // message id, as a RESULT_OK intent and closes the picker.
                        Intent intent = new Intent(getActivity(), ChatActivity.class);
                        intent.putExtra("to", userList.get(i).get("fromimuserid").toString());
                        intent.putExtra("id", id);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }
                });
                return view;
            }
        }
    }
}

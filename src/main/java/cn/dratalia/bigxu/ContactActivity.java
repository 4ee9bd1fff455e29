package cn.dratalia.bigxu;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;

import cn.dratalia.data.Contact;
import cn.dratalia.data.DBFriend;
import cn.dratalia.data.DBUserAvatar;
import cn.dratalia.data.DBUserInfo;
import cn.dratalia.data.UserAccount;
import cn.dratalia.data.UserAvatar;
import cn.dratalia.data.UserInfo;
import cn.dratalia.lib.TabFragmentPagerAdapter;
import cn.dratalia.setting.Setting;
import cn.dratalia.sync.SyncContact;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragments and tab labels are static so the static UpdateHandler can reach them. They hold
 * the views of the last activity created.
 */
public class ContactActivity extends ActionBarActivity {
	
	private ViewPager viewPaper = null;
	private TabFragmentPagerAdapter tabFragmentPagerAdapter = null;
	private PlaceholderFragment placeholderFragment = new PlaceholderFragment();
	/**
	 * Must have its views created before PlaceholderFragment.onCreateView runs, which sets this
	 * fragment's progress bar and empty text.
	 */
	static FriendFragment friendFragment = new FriendFragment();
	private ImageView thumbImageView= null;
	private static TextView friendTextView = null;
	private static TextView inviteTextView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);	
		getSupportActionBar().hide();
		
		friendTextView = (TextView) findViewById(R.id.contact_activity_friend);
		inviteTextView = (TextView) findViewById(R.id.contact_activity_invite);
		thumbImageView = (ImageView) findViewById(R.id.contact_activity_thumb);
		viewPaper = (ViewPager) findViewById(R.id.contact_activity_viewpager);		
		
		Setting.imageLoader.displayImage("drawable://2130837739", thumbImageView, Setting.displayImageOptionsForTopAvatar);
		
		tabFragmentPagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());	
		tabFragmentPagerAdapter.getFragments().add(friendFragment);
		tabFragmentPagerAdapter.getFragments().add(placeholderFragment);
		viewPaper.setAdapter(tabFragmentPagerAdapter);
		// Swiping only recolours the tabs. The pager is already on the selected page, so updateTab
		// is told not to switch.
		viewPaper.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				updateTab(arg0, false);
			}
		});
		
		friendTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateTab(0, true);
			}
		});
		inviteTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateTab(1, true);
			}
		});
		
		// Safe before the pages exist, because both adapters are built with their fragments rather
		// than in onCreateView.
		updateTab(0, true);
	}

	/**
	 * Tab 0 is friends and tab 1 is invites, matching the order fragments were added to the pager
	 * adapter. Each branch refreshes the list of the page not being selected.
	 */
	private void updateTab(int tab, boolean isSwitchPage){
		if(tab==1){
			friendTextView.setTextColor(Color.rgb(153, 153, 153));
			inviteTextView.setTextColor(Color.rgb(0, 0, 0));
			
			friendFragment.userAdapter.notifyDataSetChanged();
		}else{
			friendTextView.setTextColor(Color.rgb(0, 0, 0));
			inviteTextView.setTextColor(Color.rgb(153, 153, 153));
			
			placeholderFragment.contactAdapter.notifyDataSetChanged();
		}
		
		if(isSwitchPage) viewPaper.setCurrentItem(tab);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	
	public static class PlaceholderFragment extends Fragment {
		private ProgressBar progressBar = null;
		private ListView listView = null;
		private TextView notFoundTextView = null;
						
		List<Contact> contacts = new ArrayList<Contact>();
		private ContactAdapter contactAdapter = new ContactAdapter();
		UpdateHandler updateHandler = new UpdateHandler(this);
		
		public PlaceholderFragment(){}
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_contact, container, false);

			progressBar = (ProgressBar) rootView.findViewById(R.id.contact_fragment_progress);
			listView = (ListView) rootView.findViewById(R.id.contact_fragment_list);
			notFoundTextView = (TextView) rootView.findViewById(R.id.contact_fragment_notfound);
			
			// Starts empty, so the adapter shows the empty view until getContacts replaces the
			// list.
			contacts = new ArrayList<Contact>();

			listView.setAdapter(contactAdapter);
			listView.setEmptyView(notFoundTextView);
			
			notFoundTextView.setText("");
			progressBar.setVisibility(View.VISIBLE);
			// Both pages show loading here, because one contact sync fills both lists.
			friendFragment.notFoundTextView.setText("");
			friendFragment.progressBar.setVisibility(View.VISIBLE);
			
			// The Handler is bound to this thread's looper, so the contacts query and the sync
			// call run on the UI thread. They start 30 ms after the view is returned.
			new Handler().postDelayed(new Runnable(){
				private Gson gson = new Gson();
				
				@Override
				public void run(){
					getContacts(getActivity());
					
					SyncContact syncContact = new SyncContact();
					syncContact.setOnSyncContactCallBack(new SyncContact.SyncContactCallBack(){
						@Override
						public void OnSyncContactCallBack(int result, List<UserAccount> userAccounts){
							// The friend list is replaced only when result is 1 and at least one
							// account comes back. Otherwise it keeps the empty list from
							// FriendFragment.onCreateView.
							if(result==1){
								if(!userAccounts.isEmpty()){
									friendFragment.friendList = new ArrayList<Map<String, String>>();
									DBUserInfo dbUserInfo = new DBUserInfo(Setting.getDB(getActivity()));
									DBUserAvatar dbUserAvatar = new DBUserAvatar(Setting.getDB(getActivity()));
									DBFriend dbFriend = new DBFriend(Setting.getDB(getActivity()));
									Map<String, String> map;
									for(UserAccount userAccount : userAccounts){
										map = new HashMap<String, String>();
										map.put("userprimid", String.valueOf(userAccount.primid));
										map.put("name", userAccount.username);
										String avatar = "";
										if(userAccount.avatar>0){
											UserAvatar userAvatar = dbUserAvatar.getInfoArrByPrimid(userAccount.avatar);
											avatar = userAvatar.bigpath;
										}
										UserInfo userInfo = dbUserInfo.getInfoByUserPrimid(userAccount.primid);

										// Accounts with no stored avatar get a default image,
										// picked by whether gender is 1.
										if(avatar.equals("")){
											if(userInfo.gender==1){
												avatar = "drawable://2130837649";
											}else{
												avatar = "drawable://2130837650";
											}
										}
										map.put("avatar", avatar);
										map.put("description", userInfo.description);
										// Relationship 2 is stored as isfriend "1". UserAdapter
										// reads that string to hide the request button.
										if(dbFriend.relationShip(userAccount.primid, Setting.userAccount.hid)==2){
											map.put("isfriend", "1");
										}else{
											map.put("isfriend", "0");
										}
										friendFragment.friendList.add(map);
									}
								}
							}
							// Always sent, whatever the result, so the loading bars are cleared.
							// The handler does not read the message code.
							updateHandler.obtainMessage(result).sendToTarget();
						}
					});
					syncContact.syncContact(gson.toJson(contacts), getActivity());
				}
			}, 30);
			
			return rootView;
		}
		
		class ContactAdapter extends BaseAdapter{
			private LinearLayout linearLayout = null;
			private TextView nameTextView = null;
			
			@Override
			public int getCount(){
				return contacts.size();
			}
			
			@Override
			public Object getItem(int position){
				return contacts.get(position);
			}
			
			@Override
			public long getItemId(int position){
				return position;
			}
			
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View view = getActivity().getLayoutInflater().inflate(R.layout.layout_contact, parent, false);
				
				linearLayout = (LinearLayout) view.findViewById(R.id.contact_layout_outline);
				nameTextView = (TextView) view.findViewById(R.id.contact_layout_name);
				nameTextView.setText(contacts.get(position).displayname);
				
				linearLayout.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v){
						//android sms;
						Uri uri = Uri.parse("smsto:" + contacts.get(position).contentvalue);
						Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
						// The sms_body extra pre-fills the message text, which ends with the
						// user's own hid.
						intent.putExtra("sms_body", "皖需:基于位置的社区生活，推荐你用一下，下载地址http://m.appsite.example/，安装完后加我皖需号：" + Setting.userAccount.hid);
						startActivity(intent);
					}
				});
				
				return view;
			}
		}
		
		public void getContacts(Context context){
			Cursor cursor;
			Contact contact;
			String contactId,displayName,number;
			
			// With no activity, contacts keeps its previous list and nothing is queried.
			if(context==null){
				return;
			}
			
			// A new list replaces the old one. The adapter reads the field on every call, so it
			// sees the new list.
			contacts = new ArrayList<Contact>();
					
			// Contacts are sorted by display name in the locale's collation, and that order
			// carries into the invite list.
			cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, "display_name COLLATE LOCALIZED ASC");
			if(cursor!=null&&cursor.getCount()>0){
				while(cursor.moveToNext()){
					contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
					displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					int hasPhoneNumber = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
		            if(hasPhoneNumber>0){
		            	Cursor phoneCursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
		            	if(phoneCursor!=null){
		            		// Each phone number becomes its own Contact, so a person with two
		            		// numbers is listed twice.
		            		while(phoneCursor.moveToNext()){
		            			contact = new Contact();
		            			contact.contactid = contactId;
		            			contact.displayname = displayName;
		        				number = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
		        				// For example, "+86 138-0000-0000" becomes "008613800000000", and
		        				// the prefix check below turns it into "13800000000".
		        				number = number.replace(" ", "").replace("-", "").replace("+", "00");
		        				// strip the China country code
		        				if(number.startsWith("0086")){
		        					number = number.substring(4);
		        				}
		        				contact.contentvalue = number;
		        				contact.contenttype = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
		        				
		        		    	contact.type = 1;
		        				contacts.add(contact);
		        			}
		            	}
		            	if(phoneCursor!=null)  phoneCursor.close();
		            }
				}
			}
			if(cursor!=null) cursor.close();
		}
		
		static class UpdateHandler extends Handler{
			private PlaceholderFragment thePlaceholderFragment = null;
			/**
			 * Held weakly so a pending message does not keep a destroyed fragment alive.
			 */
			private WeakReference<PlaceholderFragment> placeholderFragment = null;
			
			public UpdateHandler(PlaceholderFragment placeholderFragment){
				this.placeholderFragment = new WeakReference<PlaceholderFragment>(placeholderFragment);
			}
			
			@Override
			public void handleMessage(Message msg){
				thePlaceholderFragment = this.placeholderFragment.get();
				// Views are only touched while the fragment still has an activity that is not
				// finishing.
				if(thePlaceholderFragment!=null&&thePlaceholderFragment.getActivity()!=null&&!thePlaceholderFragment.getActivity().isFinishing()){
					thePlaceholderFragment.progressBar.setVisibility(View.GONE);
					if(thePlaceholderFragment.contacts.isEmpty()){
						thePlaceholderFragment.notFoundTextView.setText("没有找到可邀请的联系人");
					}else{
						// Tab counts are only rewritten when the list is non-empty. An empty list
						// shows the not-found text instead.
						inviteTextView.setText("邀请" + thePlaceholderFragment.contacts.size());
					}
					
					thePlaceholderFragment.contactAdapter.notifyDataSetChanged();
					
					friendFragment.progressBar.setVisibility(View.GONE);
					if(friendFragment.friendList.isEmpty()){
						friendFragment.notFoundTextView.setText("没有找到好友");
					}else{
						friendTextView.setText("好友" + friendFragment.friendList.size());
					}
					
					friendFragment.userAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	public static class FriendFragment extends Fragment {
		private ProgressBar progressBar = null;
		private ListView listView = null;
		private TextView notFoundTextView = null;
						
		List<Map<String, String>> friendList = new ArrayList<Map<String, String>>();
		private UserAdapter userAdapter = new UserAdapter();
		
		
		public FriendFragment(){}
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_contact_friend, container, false);

			progressBar = (ProgressBar) rootView.findViewById(R.id.contactfriend_fragment_progress);
			listView = (ListView) rootView.findViewById(R.id.contactfriend_fragment_list);
			notFoundTextView = (TextView) rootView.findViewById(R.id.contactfriend_fragment_notfound);
			
			// Reset on every view creation, so the sync callback must fill the list after this
			// runs.
			friendList = new ArrayList<Map<String, String>>();

			listView.setAdapter(userAdapter);
			listView.setEmptyView(notFoundTextView);
			
			return rootView;
		}
		
		class UserAdapter extends BaseAdapter{
			private LinearLayout linearLayout = null;
			private TextView nameTextView = null;
			private TextView descriptionTextView = null;
			private Button button = null;
			private ImageView avatarImageView = null;
			
			@Override
			public int getCount(){
				return friendList.size();
			}
			
			@Override
			public Object getItem(int position){
				return friendList.get(position);
			}
			
			@Override
			public long getItemId(int position){
				return position;
			}
			
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View view = getActivity().getLayoutInflater().inflate(R.layout.layout_contactfriend, parent, false);
				
				linearLayout = (LinearLayout) view.findViewById(R.id.contactfriend_layout_outline);
				nameTextView = (TextView) view.findViewById(R.id.contactfriend_layout_name);
				descriptionTextView = (TextView) view.findViewById(R.id.contactfriend_layout_description);
				avatarImageView = (ImageView) view.findViewById(R.id.contactfriend_layout_thumb);
				button = (Button) view.findViewById(R.id.contactfriend_layout_approvebtn);

				Setting.imageLoader.displayImage(friendList.get(position).get("avatar").toString(), avatarImageView, Setting.displayImageOptions);
				nameTextView.setText(friendList.get(position).get("name").toString());
				descriptionTextView.setText(friendList.get(position).get("description").toString());
				// The request button is hidden for existing friends and for the row whose
				// userprimid equals Setting.userAccount.hid.
				if(friendList.get(position).get("isfriend").toString().equals("1") || Integer.parseInt(friendList.get(position).get("userprimid").toString())==Setting.userAccount.hid){
					button.setVisibility(View.GONE);
				}else{
					button.setVisibility(View.VISIBLE);
				}
				
				linearLayout.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v){
						Intent intent = new Intent(getActivity(), ProfileActivity.class);
						// The profile screen receives userprimid under "id", while the friend
						// request screen below receives the same value under "hid".
						intent.putExtra("id", Integer.parseInt(friendList.get(position).get("userprimid").toString()));
						getActivity().startActivity(intent);
					}
				});
				
				button.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v){
						Intent intent = new Intent(getActivity(), FriendRequestActivity.class);
						intent.putExtra("hid", Integer.parseInt(friendList.get(position).get("userprimid").toString()));
						getActivity().startActivity(intent);
					}
				});
				
				return view;
			}
		}
	}
}

/*
 * Shows the users that match a search keyword in a paged list inside a single fragment. The first
 * page loads from the intent's "key" extra, the search icon restarts with the edited text, and
 * scrolling near the end fetches the next page. Each fetch goes through SyncUser, whose callback
 * posts the result code and start offset to SearchHandler. The handler then reads that page of
 * matching users from the local database, turns each one into a map row appended to results, and
 * refreshes the adapter. The fragment fields key, results, noMoreUser and isLoading are shared by
 * the listeners, the callbacks and the handler.
 */
package cn.dratalia.bigxu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.dratalia.data.DBFriend;
import cn.dratalia.data.DBUserAccount;
import cn.dratalia.data.DBUserAvatar;
import cn.dratalia.data.DBUserInfo;
import cn.dratalia.data.UserAccount;
import cn.dratalia.data.UserInfo;
import cn.dratalia.lib.Functions;
import cn.dratalia.setting.Setting;
import cn.dratalia.sync.SyncUser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchResultActivity extends ActionBarActivity {

	private PlaceholderFragment placeholderFragment = new PlaceholderFragment();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);
		getSupportActionBar().hide();
		// Only a fresh start adds the fragment; after recreation the fragment manager restores its
		// own instance, so this field's instance is left unused then.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, placeholderFragment).commit();
		}
	}
	
	public static class PlaceholderFragment extends Fragment {

		private ImageView avatarImageView = null;
		EditText keyEditText = null;
		private ImageView searchImageView = null;
		private ListView resultListView = null;
		
		ProgressBar progressBar = null;
		
		/**
		 * Row maps with keys hid, name, thumb, birthday, gender and description; the adapter reads
		 * this field on every call, so replacing the list in search takes effect on the next
		 * refresh.
		 */
		List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
		private ResultAdapter resultAdapter = new ResultAdapter();
		
		TextView notFoundTextView = null;	//查找结果为空时显示的文本内容
		
		String key = "";					//关键字
		/**
		 * Page size: also the threshold below which a returned page means the list is exhausted.
		 */
		int offset = 100;					//每次获取的最大数量
		
		SearchHandler searchHandler = new SearchHandler(PlaceholderFragment.this);
		
		boolean noMoreUser = false;
		boolean isLoading  = false;
		
		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_search_result,
					container, false);
			keyEditText        = (EditText) rootView.findViewById(R.id.searchresult_fragment_key);
			progressBar        = (ProgressBar) rootView.findViewById(R.id.searchresult_fragment_progress);
			searchImageView    = (ImageView) rootView.findViewById(R.id.searchresult_fragment_search);
			avatarImageView    = (ImageView) rootView.findViewById(R.id.searchresult_fragment_thumb);
			resultListView     = (ListView) rootView.findViewById(R.id.searchresult_fragment_result);
			notFoundTextView   = (TextView) rootView.findViewById(R.id.searchuserresult_fragment_notfound);
			
			Setting.imageLoader.displayImage("drawable://2130837739", avatarImageView, Setting.displayImageOptionsForTopAvatar);
			
			// The launching intent must carry a "key" string extra; an empty key makes the first
			// search do nothing.
			key = PlaceholderFragment.this.getActivity().getIntent().getStringExtra("key").trim();
			keyEditText.setText(key);
			keyEditText.setSelection(key.length());
			
			search(key, 0, offset);
			
			resultListView.setAdapter(resultAdapter);
			// The empty view appears only while the adapter has no rows, so the "not found" text
			// set by the handler is visible only for an empty result.
			resultListView.setEmptyView(notFoundTextView);
			
			searchImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					key = keyEditText.getText().toString().trim();
					if (key.equals("")){
						Toast.makeText(PlaceholderFragment.this.getActivity(), "请输入皕需号/邮箱/手机/名称", Toast.LENGTH_LONG).show();
					} else {
						search(key, 0, offset);
					}
					
				}
			});
			// Paging: when scrolling stops and the last visible row is within two of the item
			// count, the next page is requested starting at that count.
			resultListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				
				// Start offset of the page being fetched, kept so the callback can pass it on to
				// the handler.
				int countNums = 0;
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if (noMoreUser){
						Toast.makeText(PlaceholderFragment.this.getActivity(), "没有查找结果了", Toast.LENGTH_LONG).show();
					} else if (!isLoading && (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() + 2 >= (countNums = view.getCount()))){
						progressBar.setVisibility(View.VISIBLE);
						// Blanking the empty-view text keeps "not found" from flashing while a
						// page is still loading.
						notFoundTextView.setText("");
						isLoading = true;
						SyncUser syncUser = new SyncUser();
						syncUser.setOnSyncUserByKeywordCallBack(new SyncUser.SyncUserByKeywordCallBack() {
							
							@Override
							public void onSyncUserByKeywordCallBack(int result, List<UserAccount> userAccounts) {
								// isLoading is cleared by the handler on the main thread once this
								// page's rows are in the list.
								// noMoreUser is only set on a successful result. A failed fetch
								// leaves paging open.
								if (result == 1 && userAccounts.size() < offset){
									noMoreUser = true;
								}
								// The message's what carries the result code and obj carries the
								// start offset, which the handler uses to read the same page from
								// the database.
								searchHandler.obtainMessage(result, Integer.valueOf(countNums)).sendToTarget();
							}
						});
						syncUser.syncUserByKeyword(PlaceholderFragment.this.getActivity(), Setting.userAccount.hid, key, countNums, offset);
					}
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				}
			});
			return rootView;
		}
		
		/**
		 * 根据关键字同步用户列表，结果交由 searchHandler 处理
		 * @param key 关键字
		 * @param begin 起始位置，不大于 0 时清空已有结果
		 * @param end 获取的数量
		 */
		public void search(String key, int begin, int end){
			// Does nothing for an empty key, so progress and state stay unchanged.
			if (!key.equals("")){
				// A search from the start resets paging and drops the old rows; the visible list
				// keeps them until the handler refreshes the adapter.
				if (begin <= 0){
					noMoreUser = false; 
					results = new ArrayList<Map<String,Object>>();
				}
				progressBar.setVisibility(View.VISIBLE);
				notFoundTextView.setText("");
				SyncUser syncUser = new SyncUser();
				syncUser.setOnSyncUserByKeywordCallBack(new SyncUser.SyncUserByKeywordCallBack() {
					
					@Override
					public void onSyncUserByKeywordCallBack(int result, List<UserAccount> userAccounts) {
						if (result == 1 && userAccounts.size() < offset){
							noMoreUser = true;
						}
						// A new search always reads its rows from offset 0. Unlike the scroll
						// path, isLoading is not set here, but the handler still clears it.
						searchHandler.obtainMessage(result, Integer.valueOf(0)).sendToTarget();
					}
				});
				syncUser.syncUserByKeyword(PlaceholderFragment.this.getActivity(), Setting.userAccount.hid, key, begin, end);
			}
		}
		
		class ResultAdapter extends BaseAdapter {

			/**
			 * These fields are scratch: getView overwrites them for every row it binds, so they
			 * only ever point at the views of the last bound row.
			 */
			private ImageView thumbImageView;
			private TextView  nameTextView;
			private TextView  genderAgeTextView;
			private TextView  descriptionTextView;
			private LinearLayout linearLayout;
			
			@Override
			public int getCount() {
				return results.size();
			}

			@Override
			public Object getItem(int position) {
				return results.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				if (convertView == null){
					// Row views are reused once inflated, so every field and the click listener
					// must be set again for each position.
					convertView = PlaceholderFragment.this.getActivity().getLayoutInflater().inflate(R.layout.layout_searchuserresult, parent, false);
				}
				thumbImageView = (ImageView) convertView.findViewById(R.id.searchuserresult_layout_thumb);
				nameTextView   = (TextView)  convertView.findViewById(R.id.searchuserresult_layout_name);
				genderAgeTextView = (TextView) convertView.findViewById(R.id.searchuserresult_layout_genderage);
				descriptionTextView = (TextView) convertView.findViewById(R.id.searchuserresult_layout_description);
				linearLayout   = (LinearLayout) convertView.findViewById(R.id.searchuserresult_layout_outline);
				
				// Each key must be present and non-null, because toString is called on it; gender
				// must hold an integer text for parseInt.
				Setting.imageLoader.displayImage(results.get(position).get("thumb").toString(), thumbImageView, Setting.displayImageOptions);
				nameTextView.setText(results.get(position).get("name").toString());
				genderAgeTextView.setText(Functions.getGenderText(Integer.parseInt(results.get(position).get("gender").toString())) + "," + Functions.getAgeByBirthday(results.get(position).get("birthday").toString()));
				descriptionTextView.setText(results.get(position).get("description").toString());
				linearLayout.setOnClickListener(new View.OnClickListener() {
					
					private int userPrimid = 0;
					
					@Override
					public void onClick(View v) {
						// The hid is read again at click time from the row at the captured
						// position.
						userPrimid = Integer.parseInt(results.get(position).get("hid").toString());
						// Choosing the target: the user's own row or a relationShip value of 2
						// opens ProfileActivity with "id"; any other row opens
						// FriendRequestActivity with "hid".
						if (userPrimid == Setting.userAccount.hid){
							Intent intent = new Intent(PlaceholderFragment.this.getActivity(), ProfileActivity.class);
							intent.putExtra("id", userPrimid);
							PlaceholderFragment.this.startActivity(intent);
						} else {
							DBFriend dbFriend = new DBFriend(Setting.getDB(PlaceholderFragment.this.getActivity()));
							if (dbFriend.relationShip(userPrimid, Setting.userAccount.hid) == 2){
								Intent intent = new Intent(PlaceholderFragment.this.getActivity(), ProfileActivity.class);
								intent.putExtra("id", userPrimid);
								PlaceholderFragment.this.startActivity(intent);
							} else {
								Intent intent = new Intent(PlaceholderFragment.this.getActivity(), FriendRequestActivity.class);
								intent.putExtra("hid", userPrimid);
								PlaceholderFragment.this.getActivity().startActivity(intent);
							}
						}
					}
				});
				return convertView;
			}
		}
		
		/**
		 * Static with a weak reference, so queued messages do not keep a dropped fragment alive.
		 */
		static class SearchHandler extends Handler {

			private WeakReference<PlaceholderFragment> placeholderFragment = null;
			private PlaceholderFragment thePlaceholderFragment = null;
			
			public SearchHandler(PlaceholderFragment placeholderFragment){
				this.placeholderFragment = new WeakReference<SearchResultActivity.PlaceholderFragment>(placeholderFragment);
			}
			
			@Override
			public void handleMessage(Message msg) {
				thePlaceholderFragment = placeholderFragment.get();
				// If the fragment is gone or its activity is finishing, the message is dropped;
				// nothing is updated and isLoading stays as it was.
				if (thePlaceholderFragment != null && thePlaceholderFragment.getActivity() != null && !thePlaceholderFragment.getActivity().isFinishing()){
					// This first refresh and the text change happen before the rows are added, so
					// a failed or empty fetch still ends up showing the empty view's "not found"
					// text.
					thePlaceholderFragment.resultAdapter.notifyDataSetChanged();
					thePlaceholderFragment.notFoundTextView.setText("没有找到结果");
					thePlaceholderFragment.progressBar.setVisibility(View.GONE);
					
					if (msg.what == 1){
						DBUserAccount  dbUserAccount = new DBUserAccount(Setting.getDB(thePlaceholderFragment.getActivity()));
						// Reads up to offset users matching key from the stored start offset,
						// meaning the page the sync is expected to have written to the local
						// database.
						List<UserAccount> userAccounts = dbUserAccount.getUserListByKeyword(thePlaceholderFragment.key, (Integer)msg.obj, thePlaceholderFragment.offset, 1);
						if (!userAccounts.isEmpty()){
							DBUserAvatar dbUserAvatar = new DBUserAvatar(Setting.getDB(thePlaceholderFragment.getActivity()));
							DBUserInfo   dbUserInfo   = new DBUserInfo(Setting.getDB(thePlaceholderFragment.getActivity()));
							for (UserAccount userAccount : userAccounts){
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("hid", userAccount.hid);
								map.put("name", userAccount.username);
								// Assumes every listed account has a stored info record; its
								// birthday, gender and description fill the row.
								UserInfo userInfo = dbUserInfo.getInfoByUserPrimid(userAccount.hid);
								map.put("thumb", dbUserAvatar.getAvatar(userAccount.hid, 1, thePlaceholderFragment.getActivity()));
								map.put("birthday", userInfo.birthday);
								map.put("gender", userInfo.gender);
								map.put("description", userInfo.description);
								thePlaceholderFragment.results.add(map);
							}
						}
						thePlaceholderFragment.resultAdapter.notifyDataSetChanged();
					} else{
						Toast.makeText(thePlaceholderFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
					}
					// Reopens scroll paging after either a successful page or a failed one.
					thePlaceholderFragment.isLoading = false;
				}
			}
		}
	}
}

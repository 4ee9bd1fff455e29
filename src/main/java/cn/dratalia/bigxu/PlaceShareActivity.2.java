package cn.dratalia.bigxu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import cn.dratalia.data.DBMobileSyncInfo;
import cn.dratalia.data.DBShare;
import cn.dratalia.data.Emotion;
import cn.dratalia.data.Location;
import cn.dratalia.data.MobileSyncInfo;
import cn.dratalia.lib.Functions;
import cn.dratalia.setting.Setting;
import cn.dratalia.sync.SyncShare;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PlaceShareActivity extends ActionBarActivity {
	
	/**
	 * These fields are static, so every instance of this activity and all handlers share one
	 * location, scope and progress bar.
	 */
	static Location location 			= new Location();
	
	static ProgressBar progressBar = null;
	
	static int scope = 0;

	private static PlaceholderFragment placeholderFragment 		= new PlaceholderFragment();
	

	public static class PlaceholderFragment extends Fragment {
		
		private ExpandableListView shareExpandableListView 							= null;
		private TextView		   notFoundTextView										= null;	
		LinearLayout commentOutlineLinearLayout 									= null;
		private ImageView moreImageView												= null;
		EditText contentEditText													= null;
		private ImageView sendImageView 											= null;
		GridView emotionGridView													= null;
		
		boolean isLoading															= false;
		boolean isSyncAll															= false;
		
		private ShareAdapter 					shareAdapter						= new ShareAdapter();
		List<Map<String, Object>> 				shareList	  						= new ArrayList<Map<String,Object>>();
		
		
		/**
		 * Page size. It is the number of rows loaded from the database and the count requested
		 * from the sync.
		 */
		int offset																	= 100;
		int atUserPrimid															= 0;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_place_share, container,
					false);
			
		    shareExpandableListView = (ExpandableListView)rootView.findViewById(R.id.placeshare_fragment_share);
		    notFoundTextView		=(TextView)rootView.findViewById(R.id.placeshare_fragment_notfound);
		    commentOutlineLinearLayout = (LinearLayout)rootView.findViewById(R.id.placeshare_fragment_comment_outline);
		    moreImageView							= (ImageView)rootView.findViewById(R.id.placeshare_fragment_more);
		    contentEditText							= (EditText)rootView.findViewById(R.id.placeshare_fragment_content);
		    sendImageView							= (ImageView)rootView.findViewById(R.id.placeshare_fragment_send);
		    emotionGridView						  	= (GridView)rootView.findViewById(R.id.placeshare_fragment_emotion_list);
		    
			emotionGridView.setAdapter(new EmotionAdapter());
		    
		    shareExpandableListView.setAdapter(shareAdapter);
		    shareExpandableListView.setEmptyView(notFoundTextView);
		    shareExpandableListView.setGroupIndicator(null);
		    shareExpandableListView.setOnGroupClickListener(new OnGroupClickListener() {
				
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v,
						int groupPosition, long id) {
					
					startActivity(new Intent(getActivity(), PlaceShareDetailActivity.class)
						.putExtra("primid", shareList.get(groupPosition).get("primid").toString())
						.putExtra("title", location.name));
					// Returning false lets the list run its default group click as well. Groups
					// have no children, so nothing expands.
					return false;
				}
			});
		    
		    moreImageView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Runs the same load-and-sync as scrolling to idle, but without checking or
					// setting isLoading.
					new InitPlaceShareHandler(PlaceholderFragment.this).sendEmptyMessage(0);
				}
			});
		    
		    sendImageView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Only empty content is caught here. Non-empty content does nothing in this
					// listener.
					if (contentEditText.getText().toString().length() == 0){
						Toast.makeText(getActivity(), "请输入评论摘要", 1).show();
					}
				}
			});
		    
		    shareExpandableListView.setOnScrollListener(new OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Hides the comment box as soon as the user starts dragging the list.
					if (scrollState == SCROLL_STATE_TOUCH_SCROLL && commentOutlineLinearLayout.getVisibility() == View.VISIBLE){
						commentOutlineLinearLayout.setVisibility(View.GONE);
					}
					// isLoading is set before the message is sent, so repeated idle events cannot
					// queue a second load until loading finishes.
					if (scrollState == SCROLL_STATE_IDLE && !isLoading){
						isLoading = true;
						new InitPlaceShareHandler(PlaceholderFragment.this).sendEmptyMessage(0);
					}
					
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					
					
					// Loads the list when rows are visible but no shares are held yet. This
					// repeats on every scroll callback until the list fills.
					if (visibleItemCount > 0 && shareList.isEmpty()){
						new InitPlaceShareHandler(PlaceholderFragment.this).sendEmptyMessage(0);
					}
					
					// When every item fits on screen, no further scrolling can happen, so the flag
					// is cleared to let the next idle event load again.
					if (visibleItemCount == totalItemCount && visibleItemCount > 0){
						isLoading = false;
					}
					
					// shares that have been scrolled into view are marked as seen
					int lastVisiblePosition = shareExpandableListView.getLastVisiblePosition();
					int firstVisiblePosition = shareExpandableListView.getFirstVisiblePosition();
					for(int i=firstVisiblePosition; i<=lastVisiblePosition; i++){
						if (!shareList.isEmpty()){
							
							// Visible positions can run past the end of shareList, for example a
							// footer row. This leaves onScroll at the first such position.
							if (i>=shareList.size()){
								return;
							}
									
								
							DBShare dbShare = new DBShare(Setting.getDB(getActivity()));
							if (Integer.parseInt(shareList.get(i).get("updatestatus").toString()) > 0){
								dbShare.updateUpdateStatusByPrimid(Integer.parseInt(shareList.get(i).get("primid").toString()), -1);
							}
						}					
					}
				}
			});
			
		    return rootView;
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			
			// After returning from request code 2, the same number of rows is reloaded, so changes
			// made on the other screen show up without paging.
			if (requestCode == 2){
				loadPlaceShareList(0, shareList.size());
				shareAdapter.notifyDataSetChanged();
			}
		}
		
		/**
		 * Holds the fragment only weakly, so a queued message does not keep a closed screen alive.
		 * Each message is dropped if the fragment is gone or its activity is finishing.
		 */
		static class InitPlaceShareHandler extends Handler{
			private WeakReference<PlaceholderFragment> placeholderFragment = null;
			PlaceholderFragment thePlaceholderFragment 								= null;
			
			public InitPlaceShareHandler(PlaceholderFragment painPointFragment){
				this.placeholderFragment = new WeakReference<PlaceholderFragment>(painPointFragment);
			}
			public void handleMessage(Message msg){
				thePlaceholderFragment = placeholderFragment.get();
				if (thePlaceholderFragment == null)
					return;
				
				if (thePlaceholderFragment.getActivity() == null || thePlaceholderFragment.getActivity().isFinishing())
					return;
				
				// progressBar is static and must already be set before any handler runs.
				progressBar.setVisibility(View.VISIBLE);
				// Shows the first offset shares from the local database before syncing, so cached
				// shares appear while the network request runs.
				thePlaceholderFragment.loadPlaceShareList(0, thePlaceholderFragment.offset);
				thePlaceholderFragment.shareAdapter.notifyDataSetChanged();
				
				if (!thePlaceholderFragment.shareList.isEmpty()){
					DBShare dbShare = new DBShare(Setting.getDB(thePlaceholderFragment.getActivity()));
					// Visible shares whose updatestatus is above 0 are set to -1 in the database,
					// the same marking the scroll listener does.
					for(int i=thePlaceholderFragment.shareExpandableListView.getFirstVisiblePosition(); i<=thePlaceholderFragment.shareExpandableListView.getLastVisiblePosition(); i++){
						if (Integer.parseInt(thePlaceholderFragment.shareList.get(i).get("updatestatus").toString()) > 0){
							dbShare.updateUpdateStatusByPrimid(Integer.parseInt(thePlaceholderFragment.shareList.get(i).get("primid").toString()), -1);
						}
					}
				}
				
				theLocation = PlaceShareActivity.location;
				// The sync record is looked up by scope and location, so each place and scope
				// keeps its own sync position. Its endtime is passed on as the point to sync from.
				mobileSyncInfoName 													= Functions.getShareMobileSyncInfoName(scope, theLocation);
				mobileSyncInfoVal													= Functions.getMobileSyncInfoVal(scope, theLocation);
				DBMobileSyncInfo dbMobileSyncInfo = new DBMobileSyncInfo(Setting.getDB(thePlaceholderFragment.getActivity()));
				MobileSyncInfo mobileSyncInfo = dbMobileSyncInfo.getInfoByNameWithVal(Setting.userAccount.hid, mobileSyncInfoName, mobileSyncInfoVal);
				
				// Keeps the scroll listener from starting another load until one of the callbacks
				// below clears the flag.
				thePlaceholderFragment.isLoading = true;
				thePlaceholderFragment.isSyncAll = false;
				
				SyncShare syncShare = new SyncShare();
				
					syncShare.syncShareListByCreateTime(scope, theLocation.primid, theLocation.radius, mobileSyncInfo.endtime, "", 0, thePlaceholderFragment.offset, thePlaceholderFragment.getActivity());
					syncShare.setOnSynShareListByCreateTimeCallBack(new SyncShare.OnSyncShareListByCreateTimeCallBack() {
						
						@Override
						public void callBackWithNotSync() {
							thePlaceholderFragment.isLoading = false;
							// Nothing new was synced, so the current number of rows is reloaded
							// and the list length stays the same.
							thePlaceholderFragment.loadPlaceShareList(0, thePlaceholderFragment.shareList.size());
							thePlaceholderFragment.shareAdapter.notifyDataSetChanged();
							progressBar.setVisibility(View.GONE);
						}
						
						@Override
						public void callBack(int maxCount) {
							thePlaceholderFragment.isLoading = false;
							// The list grows by the number of synced shares. For example, 20 rows
							// plus maxCount 5 reloads 25 rows. A count of 0 or less leaves the
							// list untouched.
							if (maxCount > 0){
								thePlaceholderFragment.loadPlaceShareList(0, thePlaceholderFragment.shareList.size() + maxCount);
								thePlaceholderFragment.shareAdapter.notifyDataSetChanged();
							}
							progressBar.setVisibility(View.GONE);
						}
					});
				
				
			}
			String mobileSyncInfoName = "";
			String mobileSyncInfoVal  = "";
			private Location theLocation				= new Location();
		}

		static class CommentHandler extends Handler{
			private WeakReference<PlaceholderFragment> placeholderFragment = null;
			private PlaceholderFragment thePlaceholderFragment 								= null;
			
			public CommentHandler(PlaceholderFragment painPointFragment){
				this.placeholderFragment = new WeakReference<PlaceholderFragment>(painPointFragment);
			}
			public void handleMessage(Message msg){
				thePlaceholderFragment = placeholderFragment.get();
				if (thePlaceholderFragment == null)
					return;
				
				if (thePlaceholderFragment.getActivity() == null || thePlaceholderFragment.getActivity().isFinishing())
					return;
				// what is 1 on success and -100 on a network error. Any other value is treated as
				// a failed comment.
				if (msg.what == 1){
					Toast.makeText(thePlaceholderFragment.getActivity(), "成功评论简报", 1).show();
					thePlaceholderFragment.commentOutlineLinearLayout.setVisibility(View.GONE);
					thePlaceholderFragment.contentEditText.setText("");
					thePlaceholderFragment.shareAdapter.notifyDataSetChanged();
					// Clears the reply target after a successful comment, so the next comment is
					// not addressed to the same user.
					thePlaceholderFragment.atUserPrimid = 0;
					thePlaceholderFragment.contentEditText.setHint("评论内容");
				}else if (msg.what == -100){
					Toast.makeText(thePlaceholderFragment.getActivity(), "网络错误，请重试", 1).show();
				}else {
					Toast.makeText(thePlaceholderFragment.getActivity(), "评论简报失败，请重试", 1).show();
				}
				
				// The progress bar is hidden whatever the outcome, including failures.
				progressBar.setVisibility(View.GONE);
			}
			
		}
		
		static class DeleteHandler extends Handler{
			private WeakReference<PlaceholderFragment> placeholderFragment = null;
			private PlaceholderFragment thePlaceholderFragment 								= null;
			
			public DeleteHandler(PlaceholderFragment painPointFragment){
				this.placeholderFragment = new WeakReference<PlaceholderFragment>(painPointFragment);
			}
			public void handleMessage(Message msg){
				thePlaceholderFragment = placeholderFragment.get();
				if (thePlaceholderFragment == null)
					return;
				
				if (thePlaceholderFragment.getActivity() == null || thePlaceholderFragment.getActivity().isFinishing())
					return;
				if (msg.what == 1){
					Toast.makeText(thePlaceholderFragment.getActivity(), "成功删除简报", 1).show();
					thePlaceholderFragment.shareAdapter.notifyDataSetChanged();
				}else if (msg.what == -100){
					Toast.makeText(thePlaceholderFragment.getActivity(), "网络错误，请重试", 1).show();
				}else {
					Toast.makeText(thePlaceholderFragment.getActivity(), "删除简报失败，请重试", 1).show();
				}
				progressBar.setVisibility(View.GONE);
			}
		}
		
		static class LikeHandler extends Handler{
			private WeakReference<PlaceholderFragment> placeholderFragment = null;
			private PlaceholderFragment thePlaceholderFragment 								= null;
			
			public LikeHandler(PlaceholderFragment painPointFragment){
				this.placeholderFragment = new WeakReference<PlaceholderFragment>(painPointFragment);
			}
			public void handleMessage(Message msg){
				thePlaceholderFragment = placeholderFragment.get();
				if (thePlaceholderFragment == null)
					return;
				
				if (thePlaceholderFragment.getActivity() == null || thePlaceholderFragment.getActivity().isFinishing())
					return;
				if (msg.what == 1){
					// obj is 1 after a like and any other value after an unlike.
					if ((Integer)msg.obj == 1)
						Toast.makeText(thePlaceholderFragment.getActivity(), "赞", 1).show();
					else 
						Toast.makeText(thePlaceholderFragment.getActivity(), "取消赞", 1).show();
					
					thePlaceholderFragment.shareAdapter.notifyDataSetChanged();
				}else if (msg.what == -100){
					Toast.makeText(thePlaceholderFragment.getActivity(), "网络错误，请重试", 1).show();
				}else {
					Toast.makeText(thePlaceholderFragment.getActivity(), "赞失败，请重试", 1).show();
				}
				progressBar.setVisibility(View.GONE);
			}
			
		}
		
		static class DeleteCommentHandler extends Handler{
			private WeakReference<PlaceholderFragment> placeholderFragment = null;
			private PlaceholderFragment thePlaceholderFragment 								= null;
			
			public DeleteCommentHandler(PlaceholderFragment painPointFragment){
				this.placeholderFragment = new WeakReference<PlaceholderFragment>(painPointFragment);
			}
			public void handleMessage(Message msg){
				thePlaceholderFragment = placeholderFragment.get();
				if (thePlaceholderFragment == null)
					return;
				
				if (thePlaceholderFragment.getActivity() == null || thePlaceholderFragment.getActivity().isFinishing())
					return;
				if (msg.what == 1){
					Toast.makeText(thePlaceholderFragment.getActivity(), "成功删除简报评论", 1).show();
					thePlaceholderFragment.shareAdapter.notifyDataSetChanged();
				}else if (msg.what == -100){
					Toast.makeText(thePlaceholderFragment.getActivity(), "网络错误，请重试", 1).show();
				}else {
					Toast.makeText(thePlaceholderFragment.getActivity(), "删除简报评论失败，请重试", 1).show();
				}
				progressBar.setVisibility(View.GONE);
			}
			
		}
		
		static class LoadPlaceShareListHandler extends Handler{
			private WeakReference<PlaceholderFragment> placeholderFragment = null;
			private PlaceholderFragment thePlaceholderFragment 								= null;
			
			public LoadPlaceShareListHandler(PlaceholderFragment placeholderFragment){
				this.placeholderFragment = new WeakReference<PlaceholderFragment>(placeholderFragment);
			}
			public void handleMessage(Message msg){
				thePlaceholderFragment = placeholderFragment.get();
				if (thePlaceholderFragment == null)
					return;
				
				if (thePlaceholderFragment.getActivity() == null || thePlaceholderFragment.getActivity().isFinishing())
					return;
				if (msg.what == 1){
					// msg.obj holds the number of newly synced shares
					thePlaceholderFragment.loadPlaceShareList(0, (Integer)msg.obj + thePlaceholderFragment.offset);
					thePlaceholderFragment.shareAdapter.notifyDataSetChanged();
				}else if (msg.what == -100){
					Toast.makeText(thePlaceholderFragment.getActivity(), "网络错误，请重试", 1).show();
				}
				progressBar.setVisibility(View.GONE);
			}
			
		}
		
		class EmotionAdapter extends BaseAdapter{

			private ImageView emotionImageView = null;
			
			List<Emotion> emotionList																		= new ArrayList<Emotion>();
			
			public EmotionAdapter(){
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
				// Item ids are positions, not emotion primids.
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				
				// Rows are inflated only when there is no recycled view to reuse.
				if (convertView == null){
					convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_emotion, parent, false);
				}
				
				emotionImageView 							= (ImageView)convertView.findViewById(R.id.emotion_layout_photo);
				
				Setting.imageLoader.displayImage("drawable://" + emotionList.get(position).r, emotionImageView, Setting.displayImageOptionsWithoutDefault);
				
				emotionImageView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Emotions with an empty rName insert nothing. Otherwise the name goes in
						// at the cursor.
						if (!emotionList.get(position).rName.isEmpty())
							contentEditText.getText().insert(contentEditText.getSelectionStart(), emotionList.get(position).rName);
					}
				});
				
				emotionImageView.setOnLongClickListener(new OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						
						// A long press stores the emotion resource as the grid's tag and replaces
						// the grid's view id with the emotion primid. Returning false lets the
						// normal click still follow.
						emotionGridView.setTag(emotionList.get(position).r);
						emotionGridView.setId(emotionList.get(position).primid);
						return false;
					}
				});
				
				return convertView;
			}
		}
		
		
		/**
		 * Each share is one group, and groups never have children. Group ids are list positions,
		 * so they change whenever the list is reloaded in a different order.
		 */
		class ShareAdapter extends BaseExpandableListAdapter{

			private TextView 							timeTextView							= null;
			private TextView 							contentTextView							= null;
			private LinearLayout 						photoOutLineLinearLayout				= null;
			private ImageView 							thumbImageView							= null;
			private TextView 							nameTextView							= null;
			private TextView 							locationTextView						= null;
			private TextView 							moreTextView							= null;
			private LinearLayout 						commentLinearLayout						= null;
			private TextView 							likesTextView							= null;
			private ListView 							commentListView							= null;
			private ImageView 							notificationImageView					= null;
			
			
			@Override
			public Object getChild(int groupPosition, int childPosition) {
				return null;
			}

			@Override
			public long getChildId(int groupPosition, int childPosition) {
				return 0;
			}

			@Override
			public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
					ViewGroup parent) {
				return null;
			}

			@Override
			public int getChildrenCount(int groupPosition) {
				return 0;
			}

			@Override
			public Object getGroup(int groupPosition) {
				return shareList.get(groupPosition);
			}

			@Override
			public int getGroupCount() {
				return shareList.size();
			}

			@Override
			public long getGroupId(int groupPosition) {
				return groupPosition;
			}

			
		
		}
		
		
	}

}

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
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import cn.dratalia.data.DBShare;
import cn.dratalia.data.DBShareComment;
import cn.dratalia.data.DBShareLike;
import cn.dratalia.data.DBSharePhoto;
import cn.dratalia.data.DBUserAccount;
import cn.dratalia.data.Share;
import cn.dratalia.data.ShareComment;
import cn.dratalia.data.ShareLike;
import cn.dratalia.data.SharePhoto;
import cn.dratalia.data.UserAccount;
import cn.dratalia.lib.ChatEmotion;
import cn.dratalia.lib.DisplayUtil;
import cn.dratalia.lib.Functions;
import cn.dratalia.setting.Setting;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaceShareActivity extends ActionBarActivity {
	/**
	 * 初始化handler对象。
	 */
	private static InitHandler initHandler = null;
	
	private SendErrorFragment sendErrorFragment = new SendErrorFragment();
	
	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {

		/**
		 * 区域广播适配器。
		 */
		class ShareAdapter extends BaseExpandableListAdapter {

			/**
			 * 查看全部照片。
			 */
			final void viewPhoto(List<SharePhoto> sharePhotoList, String content, int position) {
				// Builds three parallel lists of the same length, where index i in path, thumb and
				// name belongs to photo i.
				Intent intent = new Intent(PlaceholderFragment.this.getActivity(), ViewPhotoActivity.class);
				ArrayList<String> paths = new ArrayList<String>();
				ArrayList<String> names = new ArrayList<String>();
				ArrayList<String> thumbs = new ArrayList<String>();
				for(SharePhoto sharePhoto : sharePhotoList) {
					paths.add(sharePhoto.path);
					thumbs.add(sharePhoto.encodepath);
					// The share text is repeated once per photo, so every photo shows the same
					// caption.
					names.add(content);
				}
				intent.putStringArrayListExtra("path", paths);
				intent.putStringArrayListExtra("thumb", thumbs);
				intent.putStringArrayListExtra("name", names);
				// The position is the index of the photo to open first, and it must be below the
				// photo count.
				intent.putExtra("default", position);
				PlaceholderFragment.this.startActivity(intent);
			}

			@Override
			public boolean hasStableIds() {
				// Ids are positions and not tied to a share, so they are not stable across
				// reloads.
				return false;
			}

			@Override
			public boolean isChildSelectable(int groupPosition,
					int childPosition) {
				return false;
			}
			
			/**
			 * 评论列表适配器。
			 */
			class CommentAdapter extends BaseAdapter {
				/**
				 * The list is taken by reference from the caller, so later changes to it show up
				 * after a notify.
				 */
				List<Map<String, String>> shareComments = new ArrayList<Map<String, String>>();
				private TextView contentTextView = null;
				int sharePos = 0;
				
				public CommentAdapter(List<Map<String, String>> theShareComments, int theSharePos) {
					sharePos = theSharePos;
					shareComments = theShareComments;
				}

				@Override
				public int getCount() {
					return shareComments.size();
				}

				@Override
				public Object getItem(int position) {
					return shareComments.get(position);
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public View getView(final int position, View convertView, ViewGroup parent) {
					// A recycled row is reused and only the text is rebound.
					if(convertView == null)
						convertView = PlaceholderFragment.this.getActivity().getLayoutInflater().inflate(R.layout.layout_share_comments, parent, false);
					// This field always holds the most recently bound row and nothing earlier.
					contentTextView = (TextView)convertView.findViewById(R.id.sharecomments_layout_content);
					// 显示为 "用户名 : 评论内容"
					contentTextView.setText(ChatEmotion.formatWithEmotion(shareComments.get(position).get("username").toString() + " : " + shareComments.get(position).get("content").toString(), Setting.getEmotions(), PlaceholderFragment.this.getActivity(), DisplayUtil.dip2px(PlaceholderFragment.this.getActivity(), 15.0F)));
					// Setting a listener makes the text clickable, so taps on a comment stop here
					// and do not reach the list row.
					contentTextView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
						}
						
					});
					return convertView;
				}
			}
		}
	}
	
	/**
	 * 发送失败的分享列表。
	 */
	public static class SendErrorFragment extends Fragment {
		private ExpandableListView shareExpandableListView = null;
		private TextView notFoundTextView = null;
		DeleteHandler deleteHandler = new DeleteHandler(this);
		ResendHandler resendHandler = new ResendHandler(this);
		List<Map<String, Object>> shareList = new ArrayList<Map<String, Object>>();
		private ShareAdapter shareAdapter = new ShareAdapter();
		/**
		 * The page size used for every load from this fragment.
		 */
		private int offset = 100;
		
		/**
		 * 读取发送失败的分享；begin 不大于 0 时重新加载列表。
		 */
		private void loadShareList(int begin, int offset) {
			// A begin of 0 or less starts a fresh list; any other value appends the rows to the
			// current list.
			if(begin <= 0)
				shareList = new ArrayList<Map<String, Object>>();
			List<Share> shares = new ArrayList<Share>();
			DBShare dbShare = new DBShare(Setting.getDB(getActivity()));
			// At most offset rows are read per call; the fragment passes 100.
			shares = dbShare.getSendErrorListByUserPrimid(Setting.userAccount.hid, begin, offset, 1);
			if(!shares.isEmpty()) {
				DBSharePhoto dbSharePhoto = new DBSharePhoto(Setting.getDB(getActivity()));
				DBShareLike dbShareLike = new DBShareLike(Setting.getDB(getActivity()));
				DBShareComment dbShareComment = new DBShareComment(Setting.getDB(getActivity()));
				DBUserAccount dbUserAccount = new DBUserAccount(Setting.getDB(getActivity()));
				for(Share share : shares) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("primid", share.primid);
					map.put("userprimid", share.userprimid);
					map.put("content", share.content);
					map.put("createtime", share.createtime);
					map.put("updatetime", share.updatetime);
					map.put("locationid", share.locationid);
					map.put("provincename", share.provincename);
					map.put("cityname", share.cityname);
					map.put("districtname", share.districtname);
					map.put("adddesc", share.adddesc);
					map.put("updatestatus", share.updatestatus);
					UserAccount userAccount = dbUserAccount.getInfoArrByPrimid(share.userprimid);
					map.put("name", userAccount.username);
					map.put("avatar", Functions.getUserAvatar(share.userprimid, getActivity()));
					// Stored as the strings "1" or "0", not as a boolean.
					if(dbShareLike.isLike(Setting.userAccount.hid, share.primid))
						map.put("islike", "1");
					else
						map.put("islike", "0");
					// Reads photonums photos from index 0, so a share whose photonums is 0 gets an
					// empty list.
					map.put("photos", dbSharePhoto.getListBySharePrimid(share.primid, 0, share.photonums));
					
					// 自己的分享显示全部赞，否则只显示可见的赞
					List<Map<String, String>> shareLikes = new ArrayList<Map<String, String>>();
					List<ShareLike> shareLikeList = new ArrayList<ShareLike>();
					// Only the poster sees every like; other users get the visible subset. Both
					// queries stop at 10 rows.
					if(share.userprimid == Setting.userAccount.hid)
						shareLikeList = dbShareLike.getListBySharePrmid(share.primid, 0, 10, 1);
					else
						shareLikeList = dbShareLike.getVisibleListBySharePrmid(share.primid, Setting.userAccount.hid, 0, 10, 1);
					for(ShareLike shareLike : shareLikeList) {
						Map<String, String> shareLikeMap = new HashMap<String, String>();
						shareLikeMap.put("primid", String.valueOf(shareLike.primid));
						shareLikeMap.put("userprimid", String.valueOf(shareLike.userprimid));
						// One account lookup is made per like, so a share costs up to 10 extra
						// queries here and 10 more for comments.
						shareLikeMap.put("username", dbUserAccount.getInfoArrByPrimid(shareLike.userprimid).username);
						shareLikes.add(shareLikeMap);
					}
					map.put("likes", shareLikes);
					
					// 自己的分享显示全部评论，否则只显示可见的评论
					List<Map<String, String>> shareComments = new ArrayList<Map<String, String>>();
					List<ShareComment> shareCommentList = new ArrayList<ShareComment>();
					// Comments follow the same rule as likes, also capped at 10 rows.
					if(share.userprimid == Setting.userAccount.hid)
						shareCommentList = dbShareComment.getListBySharePrmid(share.primid, 0, 10, 1);
					else
						shareCommentList = dbShareComment.getVisibleListBySharePrmid(share.primid, Setting.userAccount.hid, 0, 10, 1);
					for(ShareComment shareComment : shareCommentList) {
						Map<String, String> shareCommentMap = new HashMap<String, String>();
						shareCommentMap.put("primid", String.valueOf(shareComment.primid));
						shareCommentMap.put("userprimid", String.valueOf(shareComment.userprimid));
						shareCommentMap.put("username", dbUserAccount.getInfoArrByPrimid(shareComment.userprimid).username);
						shareCommentMap.put("content", shareComment.content);
						shareComments.add(shareCommentMap);
					}
					map.put("comments", shareComments);
					shareList.add(map);
				}
			}
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_place_senderrorshare, container, false);
			shareExpandableListView = (ExpandableListView)rootView.findViewById(R.id.placesenderrorshare_fragment_share);
			notFoundTextView = (TextView)rootView.findViewById(R.id.placesenderrorshare_fragment_notfound);
			// The data is loaded before the adapter is attached, so the first layout already has
			// the rows.
			loadShareList(0, offset);
			View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layer_placeshare_senderror_header, null);
			// The header is added before setAdapter because older list views reject header views
			// added after an adapter is set.
			shareExpandableListView.addHeaderView(headerView);
			shareExpandableListView.setAdapter(shareAdapter);
			// The empty view appears when the share list is empty, even though the header is
			// present.
			shareExpandableListView.setEmptyView(notFoundTextView);
			shareExpandableListView.setGroupIndicator(null);
			shareExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

				@Override
				public boolean onGroupClick(ExpandableListView parent, View view,
						int groupPosition, long id) {
					// Returning true consumes the click, so groups never expand or collapse.
					return true;
				}
				
			});
			return rootView;
		}
		
		/**
		 * 删除分享结果处理。
		 */
		static class DeleteHandler extends Handler {
			private WeakReference<SendErrorFragment> sendErrorFragment = null;
			private SendErrorFragment theSendErrorFragment = null;
			
			public DeleteHandler(SendErrorFragment sendErrorFragment) {
				this.sendErrorFragment = new WeakReference<SendErrorFragment>(sendErrorFragment);
			}
			
			@Override
			public void handleMessage(Message msg) {
				theSendErrorFragment = sendErrorFragment.get();
				// The fragment is only weakly held, so a result arriving after it has been
				// collected or its activity is finishing is dropped instead of touching a dead
				// view.
				if(theSendErrorFragment != null && theSendErrorFragment.getActivity() != null && !theSendErrorFragment.getActivity().isFinishing()) {
					if(msg.what == 1) {
						Toast.makeText(theSendErrorFragment.getActivity(), "成功删除简报", Toast.LENGTH_LONG).show();
						// On success the list is rebuilt from the first row and redrawn, then an
						// empty message is posted to initHandler, whose target lives on the
						// activity.
						theSendErrorFragment.loadShareList(0, theSendErrorFragment.offset);
						theSendErrorFragment.shareAdapter.notifyDataSetChanged();
						// Codes: 1 is success, -100 is a network error, and any other value is
						// reported as a failed delete.
						PlaceShareActivity.initHandler.obtainMessage().sendToTarget();
					}
					else if(msg.what == -100)
						Toast.makeText(theSendErrorFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
					else
						Toast.makeText(theSendErrorFragment.getActivity(), "删除该简报失败", Toast.LENGTH_LONG).show();
				}
			}
		}
		
		/**
		 * 重发分享结果处理。
		 */
		static class ResendHandler extends Handler {
			private WeakReference<SendErrorFragment> sendErrorFragment = null;
			private SendErrorFragment theSendErrorFragment = null;
			
			public ResendHandler(SendErrorFragment sendErrorFragment) {
				this.sendErrorFragment = new WeakReference<SendErrorFragment>(sendErrorFragment);
			}
			
			@Override
			public void handleMessage(Message msg) {
				theSendErrorFragment = sendErrorFragment.get();
				// Same guard and result codes as DeleteHandler; only the toast texts differ.
				if(theSendErrorFragment != null && theSendErrorFragment.getActivity() != null && !theSendErrorFragment.getActivity().isFinishing()) {
					if(msg.what == 1) {
						Toast.makeText(theSendErrorFragment.getActivity(), "成功重发简报", Toast.LENGTH_LONG).show();
						theSendErrorFragment.loadShareList(0, theSendErrorFragment.offset);
						theSendErrorFragment.shareAdapter.notifyDataSetChanged();
						PlaceShareActivity.initHandler.obtainMessage().sendToTarget();
					}
					else if(msg.what == -100)
						Toast.makeText(theSendErrorFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
					else
						Toast.makeText(theSendErrorFragment.getActivity(), "重发该简报失败", Toast.LENGTH_LONG).show();
				}
			}
		}
		
		/**
		 * 发送失败分享的适配器。
		 */
		class ShareAdapter extends BaseExpandableListAdapter {
			private TextView timeTextView = null;
			private TextView contentTextView = null;
			private LinearLayout photoOutLineLinearLayout = null;
			private ImageView thumbImageView = null;
			private TextView nameTextView = null;
			private TextView locationTextView = null;
			private TextView moreTextView = null;

			@Override
			public Object getChild(int groupPosition, int childPosition) {
				return null;
			}

			@Override
			public long getChildId(int groupPosition, int childPosition) {
				return 0;
			}

			@Override
			public View getChildView(int groupPosition, int childPosition,
					boolean isLastChild, View convertView, ViewGroup parent) {
				return null;
			}

			/**
			 * Groups have no children, so each failed share is a single row.
			 */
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
				// Ids are list positions, so they shift whenever the list is reloaded.
				return groupPosition;
			}
		}
	}
}

/*
 * Opens an options dialog for one share when the fragment marks the viewer as a friend; otherwise
 * it shows a toast and stops. The dialog's like label reflects the stored like state, and the
 * delete option is shown only on the user's own profile. Each option gets a listener holding this
 * menu and the share position. Those listeners use the dialog and adapter fields to close the menu
 * and reach the fragment.
 */
package cn.dratalia.bigxu;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import cn.dratalia.setting.Setting;

class ProfileShareMenuClickListener implements View.OnClickListener{
	
	final ProfileActivity.PlaceholderFragment.ShareAdapter adapter;
	
	private final int position;

	/**
	 * Set on each opening of the menu. The option listeners call dismiss on it, so it must be
	 * assigned before any option is clicked.
	 */
	Dialog dialog=null;
	
	private TextView likeTextView=null;
	private TextView commentTextView=null;
	private TextView viewTextView=null;
	private TextView deleteTextView=null;
	
	ProfileShareMenuClickListener(ProfileActivity.PlaceholderFragment.ShareAdapter adapter,int position){
		this.adapter=adapter;
		this.position=position;
	}

	@Override
	public void onClick(View paramView){
		// A viewer who is not a friend gets only a toast, and no dialog is built.
		if(!adapter.fragment.isFriend){
			Toast.makeText(adapter.fragment.getActivity(), "好友才能进行简报互动", Toast.LENGTH_LONG).show();
			return;
		}else{
			// An untitled dialog is inflated from layer_share_option and shown before its views
			// are looked up.
			dialog=new Dialog(adapter.fragment.getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflater=LayoutInflater.from(adapter.fragment.getActivity());
			View contentLayerView=inflater.inflate(R.layout.layer_share_option,null);
			dialog.setContentView(contentLayerView);	
			dialog.show();

			// 获取自定义Dialog布局中的控件
			likeTextView=(TextView)contentLayerView.findViewById(R.id.shareoption_layer_like);
			commentTextView=(TextView)contentLayerView.findViewById(R.id.shareoption_layer_comment);
			viewTextView=(TextView)contentLayerView.findViewById(R.id.shareoption_layer_view);
			deleteTextView=(TextView)contentLayerView.findViewById(R.id.shareoption_layer_delete);

			// 必须显示上一步点赞数据如果为1则显示-赞，如果为否则显示+赞
			if(adapter.fragment.shareLikeList.get(position).get("islike").toString().equals("1")){
				likeTextView.setText("-赞");
			}else{
				likeTextView.setText("+赞");
			}

			// The fragment's id matching the logged-in user's hid means this is the user's own
			// profile, the only case where delete is offered.
			if(adapter.fragment.id==Setting.userAccount.hid){
				deleteTextView.setVisibility(View.VISIBLE);
			}else{
				deleteTextView.setVisibility(View.GONE);
			}
			// 绑定类选项点击监听
			likeTextView.setOnClickListener(new ProfileShareLikeClickListener(this,position));
			commentTextView.setOnClickListener(new ProfileShareCommentClickListener(this,position));
			viewTextView.setOnClickListener(new ProfileShareViewClickListener(this,position));
			deleteTextView.setOnClickListener(new ProfileShareDeleteClickListener(this,position));
		}
	}

}

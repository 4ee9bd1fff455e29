package cn.dratalia.bigxu;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import cn.dratalia.setting.Setting;

/**
 * The avatar tap. On one's own profile it opens the menu whose entries are PickLogoListener,
 * DefaultLogoListener, PickCoverListener, DefaultCoverListener and SettingsMenuListener; on
 * another user's profile it opens the avatar in the photo viewer.
 */
class ProfileAvatarClickListener implements View.OnClickListener{
	
	final ProfileActivity.PlaceholderFragment fragment;

	Dialog dialog=null;
	
	ProfileAvatarClickListener(ProfileActivity.PlaceholderFragment fragment){
		this.fragment=fragment;
	}

	@Override
	public void onClick(View paramView){
		if(fragment.id!=Setting.userAccount.hid){
			fragment.viewAvatar();
			return;
		}
		dialog=new Dialog(fragment.getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View contentLayerView=LayoutInflater.from(fragment.getActivity()).inflate(R.layout.layer_profile_avatar,null);
		dialog.setContentView(contentLayerView);
		dialog.show();

		contentLayerView.findViewById(R.id.profileavatar_layer_logo).setOnClickListener(new PickLogoListener(this));
		contentLayerView.findViewById(R.id.profileavatar_layer_defaultlogo).setOnClickListener(new DefaultLogoListener(this));
		contentLayerView.findViewById(R.id.profileavatar_layer_cover).setOnClickListener(new PickCoverListener(this));
		contentLayerView.findViewById(R.id.profileavatar_layer_defaultcover).setOnClickListener(new DefaultCoverListener(this));
		contentLayerView.findViewById(R.id.profileavatar_layer_setting).setOnClickListener(new SettingsMenuListener(this));
	}

}

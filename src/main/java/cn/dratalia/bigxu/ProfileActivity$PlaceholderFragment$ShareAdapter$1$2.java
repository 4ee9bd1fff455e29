package cn.dratalia.bigxu;

import android.view.View;

class ProfileActivity$PlaceholderFragment$ShareAdapter$1$2 implements View.OnClickListener{
	
	final ProfileActivity$PlaceholderFragment$ShareAdapter$1 menu;
	
	private final int position;
	
	ProfileActivity$PlaceholderFragment$ShareAdapter$1$2(ProfileActivity$PlaceholderFragment$ShareAdapter$1 menu,int position){
		this.menu=menu;
		this.position=position;
	}

	/**
	 * Only stores the position in pos and shows the comment bar; no comment is sent from here.
	 */
	@Override
	public void onClick(View paramView) {
		menu.dialog.dismiss();
		menu.adapter.fragment.commentOutlineLinearLayout.setVisibility(View.VISIBLE);
		menu.adapter.fragment.pos=position;
	}

}

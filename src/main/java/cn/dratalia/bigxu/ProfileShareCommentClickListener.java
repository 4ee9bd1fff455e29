/*
 * Handles the "comment" option of a share's menu dialog. It closes the dialog, shows the
 * fragment's comment input area, and stores this share's position in the fragment's pos field.
 */
package cn.dratalia.bigxu;

import android.view.View;

class ProfileShareCommentClickListener implements View.OnClickListener{
	
	final ProfileShareMenuClickListener menu;
	
	private final int position;
	
	ProfileShareCommentClickListener(ProfileShareMenuClickListener menu,int position){
		this.menu=menu;
		this.position=position;
	}

	@Override
	public void onClick(View paramView) {
		// The dialog field is set by the menu listener before this option can be clicked.
		menu.dialog.dismiss();
		menu.adapter.fragment.commentOutlineLinearLayout.setVisibility(View.VISIBLE);
		menu.adapter.fragment.pos=position;
	}

}

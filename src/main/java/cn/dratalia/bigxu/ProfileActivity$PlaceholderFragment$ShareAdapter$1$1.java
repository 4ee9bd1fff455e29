package cn.dratalia.bigxu;

import android.view.View;

class ProfileActivity$PlaceholderFragment$ShareAdapter$1$1 implements View.OnClickListener{
	
	final ProfileActivity$PlaceholderFragment$ShareAdapter$1 menu;
	private final int position;

	ProfileActivity$PlaceholderFragment$ShareAdapter$1$1(ProfileActivity$PlaceholderFragment$ShareAdapter$1 menu,int position){
		this.menu=menu;
		this.position=position;
	}
	@Override
	public void onClick(View paramView) {
		// The progress bar is shown here, and the dialog closes at once without waiting for the
		// worker thread.
		menu.adapter.fragment.progressBar.setVisibility(View.VISIBLE);
		new Thread(new ProfileActivity$PlaceholderFragment$ShareAdapter$1$1$1(this,position)).start();
		menu.dialog.dismiss();
	}

}

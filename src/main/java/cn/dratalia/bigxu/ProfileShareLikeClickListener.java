/*
 * Handles the "like" option of a share's menu: it shows the progress bar, runs the like toggle on
 * a worker thread, and closes the menu dialog.
 */
package cn.dratalia.bigxu;

import android.view.View;

class ProfileShareLikeClickListener implements View.OnClickListener{
	
	final ProfileShareMenuClickListener menu;
	private final int position;

	ProfileShareLikeClickListener(ProfileShareMenuClickListener menu,int position){
		this.menu=menu;
		this.position=position;
	}
	@Override
	public void onClick(View paramView) {
		menu.adapter.fragment.progressBar.setVisibility(View.VISIBLE);
		new Thread(new ProfileShareLikeRunnable(this,position)).start();
		menu.dialog.dismiss();
	}

}

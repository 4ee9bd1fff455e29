package cn.dratalia.bigxu;

import android.content.Intent;
import android.view.View;

class ProfileActivity$PlaceholderFragment$ShareAdapter$1$3 implements View.OnClickListener{
	
	final ProfileActivity$PlaceholderFragment$ShareAdapter$1 menu;
	
	private final int position;
	
	ProfileActivity$PlaceholderFragment$ShareAdapter$1$3(ProfileActivity$PlaceholderFragment$ShareAdapter$1 menu,int position){
		this.menu=menu;
		this.position=position;
	}

	/**
	 * Closes the dialog, then opens ShareDetailActivity with the share's primid in the "id" extra,
	 * the same as a plain item click.
	 */
	@Override
	public void onClick(View paramView) {
		menu.dialog.dismiss();
		Intent intent=new Intent(menu.adapter.fragment.getActivity(),ShareDetailActivity.class);
		intent.putExtra("id",menu.adapter.fragment.shareList.get(position).primid);
		menu.adapter.fragment.startActivity(intent);
	}

}

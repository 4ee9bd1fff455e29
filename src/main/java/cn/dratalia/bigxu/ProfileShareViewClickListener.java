/*
 * Handles the "view" option of a share's menu: it closes the menu dialog and opens
 * ShareDetailActivity with the share's primid as the "id" extra.
 */
package cn.dratalia.bigxu;

import android.content.Intent;
import android.view.View;

class ProfileShareViewClickListener implements View.OnClickListener{
	
	final ProfileShareMenuClickListener menu;
	
	private final int position;
	
	ProfileShareViewClickListener(ProfileShareMenuClickListener menu,int position){
		this.menu=menu;
		this.position=position;
	}

	@Override
	public void onClick(View paramView) {
		menu.dialog.dismiss();
		Intent intent=new Intent(menu.adapter.fragment.getActivity(),ShareDetailActivity.class);
		// The primid is read from shareList at the position captured when the menu was opened.
		intent.putExtra("id",menu.adapter.fragment.shareList.get(position).primid);
		menu.adapter.fragment.startActivity(intent);
	}

}

/*
 * On click, opens ProfileActivity from the fragment for the user of one share row, passing the
 * row's "userprimid" as the int extra "id".
 */
package cn.dratalia.bigxu;

import android.content.Intent;
import android.view.View;

class ShareProfileClickListener implements View.OnClickListener {
	
	private final int position;
	final PlaceShareActivity.SendErrorFragment.ShareAdapter adapter;

	ShareProfileClickListener(PlaceShareActivity.SendErrorFragment.ShareAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		Intent goProfileIntent = new Intent(adapter.fragment.getActivity(), ProfileActivity.class);
		
		// Going through toString lets the value be stored as a number or as text; anything not a
		// whole number throws NumberFormatException.
		int id = Integer.parseInt(adapter.fragment.shareList.get(position).get("userprimid").toString());
		goProfileIntent.putExtra("id", id);
		adapter.fragment.startActivity(goProfileIntent);
		
	}

}

/*
 * Handles a tap on the seventh row of the type dialog: it sets the fragment's type to 8, shows
 * that name in typeTextView, then dismisses the dialog.
 */
package cn.dratalia.bigxu;

import android.app.Dialog;
import android.view.View;

import cn.dratalia.lib.Functions;

class TypeOptionListener8 implements View.OnClickListener {
	final PrivacyActivity.AddLocationFragment fragment;
	final Dialog dialog;
	
	TypeOptionListener8(PrivacyActivity.AddLocationFragment fragment, Dialog dialog) {
		this.fragment = fragment;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		this.fragment.type = 8;
		this.fragment.typeTextView.setText(Functions
				.getLocationTypeName(8));

		this.dialog.dismiss();
	}

}

/*
 * Handles a tap on the ninth row of the type dialog: it stores type 10 in the fragment, shows that
 * type's name in typeTextView, then closes the dialog.
 */
package cn.dratalia.bigxu;

import android.app.Dialog;
import android.view.View;

import cn.dratalia.lib.Functions;

class TypeOptionListener10 implements View.OnClickListener {
	final PrivacyActivity.AddLocationFragment fragment;
	final Dialog dialog;
	
	TypeOptionListener10(PrivacyActivity.AddLocationFragment fragment, Dialog dialog) {
		this.fragment = fragment;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		this.fragment.type = 10;
		this.fragment.typeTextView.setText(Functions
				.getLocationTypeName(10));

		this.dialog.dismiss();
	}

}

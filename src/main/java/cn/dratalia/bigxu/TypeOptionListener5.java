/*
 * Handles a tap on the fourth row of the type dialog: it stores type 5 in the fragment, shows that
 * type's name in typeTextView, then closes the dialog.
 */
package cn.dratalia.bigxu;

import android.app.Dialog;
import android.view.View;

import cn.dratalia.lib.Functions;

class TypeOptionListener5 implements View.OnClickListener {
	final PrivacyActivity.AddLocationFragment fragment;
	final Dialog dialog;
	
	TypeOptionListener5(PrivacyActivity.AddLocationFragment fragment, Dialog dialog) {
		this.fragment = fragment;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		this.fragment.type = 5;
		this.fragment.typeTextView.setText(Functions
				.getLocationTypeName(5));

		this.dialog.dismiss();
	}

}

/*
 * Handles a tap on the eighth row of the type dialog: it stores type 9 in the fragment, puts its
 * name into typeTextView, and closes the dialog afterwards.
 */
package cn.dratalia.bigxu;

import android.app.Dialog;
import android.view.View;

import cn.dratalia.lib.Functions;

class TypeOptionListener9 implements View.OnClickListener {
	final PrivacyActivity.AddLocationFragment fragment;
	final Dialog dialog;
	
	TypeOptionListener9(PrivacyActivity.AddLocationFragment fragment, Dialog dialog) {
		this.fragment = fragment;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		this.fragment.type = 9;
		this.fragment.typeTextView.setText(Functions
				.getLocationTypeName(9));

		this.dialog.dismiss();
	}

}

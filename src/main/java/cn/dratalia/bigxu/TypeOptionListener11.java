/*
 * Handles a tap on the tenth row of the type dialog: it writes type 11 into the fragment, labels
 * typeTextView with its name, and dismisses the dialog.
 */
package cn.dratalia.bigxu;

import android.app.Dialog;
import android.view.View;

import cn.dratalia.lib.Functions;

class TypeOptionListener11 implements View.OnClickListener {
	final PrivacyActivity.AddLocationFragment fragment;
	final Dialog dialog;
	
	TypeOptionListener11(PrivacyActivity.AddLocationFragment fragment, Dialog dialog) {
		this.fragment = fragment;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		this.fragment.type = 11;
		this.fragment.typeTextView.setText(Functions
				.getLocationTypeName(11));

		this.dialog.dismiss();
	}

}

/*
 * Handles a tap on the second row of the type dialog: it sets the fragment's type to 3, shows that
 * name in typeTextView, then dismisses the dialog.
 */
package cn.dratalia.bigxu;

import android.app.Dialog;
import android.view.View;

import cn.dratalia.lib.Functions;

class TypeOptionListener3 implements View.OnClickListener {
	final PrivacyActivity.AddLocationFragment fragment;
	final Dialog dialog;
	
	TypeOptionListener3(PrivacyActivity.AddLocationFragment fragment, Dialog dialog) {
		this.fragment = fragment;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		this.fragment.type = 3;
		this.fragment.typeTextView.setText(Functions
				.getLocationTypeName(3));

		this.dialog.dismiss();
	}

}

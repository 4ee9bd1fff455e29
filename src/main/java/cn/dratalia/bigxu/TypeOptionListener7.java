/*
 * Handles a tap on the sixth row of the type dialog: it sets the fragment's type to 7, shows the
 * matching name in typeTextView, and closes the dialog.
 */
package cn.dratalia.bigxu;

import android.app.Dialog;
import android.view.View;

import cn.dratalia.lib.Functions;

class TypeOptionListener7 implements View.OnClickListener {
	final PrivacyActivity.AddLocationFragment fragment;
	final Dialog dialog;
	
	TypeOptionListener7(PrivacyActivity.AddLocationFragment fragment, Dialog dialog) {
		this.fragment = fragment;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		this.fragment.type = 7;
		this.fragment.typeTextView.setText(Functions
				.getLocationTypeName(7));

		this.dialog.dismiss();
	}

}

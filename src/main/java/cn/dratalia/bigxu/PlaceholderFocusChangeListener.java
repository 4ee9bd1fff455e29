/*
 * Acts only when a view gains focus; losing focus does nothing. If the grid panel is showing,
 * focus goes to the text box and the soft keyboard is closed. If the grid is not visible, it is
 * set to GONE.
 */
package cn.dratalia.bigxu;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;

class PlaceholderFocusChangeListener implements View.OnFocusChangeListener {

	final SecretChatActivity.PlaceholderFragment fragment;
	
	PlaceholderFocusChangeListener(SecretChatActivity.PlaceholderFragment f){
		fragment=f;
	}
	
	@Override
	public void onFocusChange(View arg0, boolean arg1) {
		if(arg1){
			if(fragment.gridView.getVisibility()==GridView.VISIBLE){
				fragment.contentEditText.requestFocus();
				SecretChatActivity.inputMethodManager.hideSoftInputFromWindow(fragment.getActivity().getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			}else{
				fragment.gridView.setVisibility(GridView.GONE);
			}
		}
	}

}

/*
 * Toggles the fragment's grid panel. A visible grid is hidden. A hidden grid is shown while focus
 * moves to the text box and the soft keyboard is closed, using the window token of the view that
 * now has focus.
 */
package cn.dratalia.bigxu;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;

class PlaceholderButtonClickListener implements View.OnClickListener {

	final SecretChatActivity.PlaceholderFragment fragment;
	
	PlaceholderButtonClickListener(SecretChatActivity.PlaceholderFragment f){
		fragment=f;
	}
	
	@Override
	public void onClick(View arg0) {
		if(fragment.gridView.getVisibility()==GridView.VISIBLE){
			fragment.gridView.setVisibility(GridView.GONE);
		}else{
			fragment.gridView.setVisibility(GridView.VISIBLE);
			fragment.contentEditText.requestFocus();
			SecretChatActivity.inputMethodManager.hideSoftInputFromWindow(fragment.getActivity().getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}

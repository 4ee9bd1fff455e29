/*
 * A click passes "[!!]" to the fragment's tiaoXi and, unlike its sibling listeners, leaves the
 * current page and tab unchanged.
 */
package cn.dratalia.bigxu;

import android.view.View;

class SecretChatTiaoXiExclaimClickListener implements View.OnClickListener
{
	final SecretChatActivity.TiaoXiFragment fragment;
	SecretChatTiaoXiExclaimClickListener(SecretChatActivity.TiaoXiFragment fragment){
		this.fragment=fragment;
	}

	  @Override
      public void onClick(View view) {
		  fragment.tiaoXi("[!!]");
      }

}

/*
 * A click passes the tag "[咳]" to the fragment's tiaoXi, then returns the pager and the tab bar to
 * page 0.
 */
package cn.dratalia.bigxu;

import android.view.View;

class SecretChatTiaoXiCoughClickListener implements View.OnClickListener
{
	final SecretChatActivity.TiaoXiFragment fragment;

	SecretChatTiaoXiCoughClickListener(SecretChatActivity.TiaoXiFragment fragment){
		this.fragment=fragment;
	}

	  @Override
      public void onClick(View view) {
		  fragment.tiaoXi("[咳]");
		  SecretChatActivity.viewPager.setCurrentItem(0);
		  SecretChatActivity.updateTab(0);
      }

}

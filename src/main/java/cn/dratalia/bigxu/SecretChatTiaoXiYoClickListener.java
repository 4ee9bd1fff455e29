/*
 * A click passes the tag "[哟]" to the fragment's tiaoXi, then returns the pager and the tab bar to
 * page 0.
 */
package cn.dratalia.bigxu;

import android.view.View;

class SecretChatTiaoXiYoClickListener implements View.OnClickListener
{
	final SecretChatActivity.TiaoXiFragment fragment;

	SecretChatTiaoXiYoClickListener(SecretChatActivity.TiaoXiFragment fragment){
		this.fragment=fragment;
	}

	  @Override
      public void onClick(View view) {
		  fragment.tiaoXi("[哟]");
		  SecretChatActivity.viewPager.setCurrentItem(0);
		  SecretChatActivity.updateTab(0);
      }

}

package cn.dratalia.bigxu;

import android.view.View;

class SecretChatActivity$TiaoXiFragment$1 implements View.OnClickListener
{
	final SecretChatActivity.TiaoXiFragment fragment;
	SecretChatActivity$TiaoXiFragment$1(SecretChatActivity.TiaoXiFragment fragment){
		this.fragment=fragment;
	}

	  @Override
      public void onClick(View view) {
		  // Unlike the other buttons here, this one stays on the current page.
		  fragment.tiaoXi("[!!]");
      }

}

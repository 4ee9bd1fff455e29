/*
 * Handles a tap on a row of the like list. When the secret's invisible field is 1, it opens the
 * liking user's profile. Otherwise it opens a secret chat with that user about this secret, unless
 * the row is the signed-in account (hid), where the tap does nothing.
 */
package cn.dratalia.bigxu;

import android.content.Intent;
import android.view.View;

import cn.dratalia.setting.Setting;

class SecretDetailLikeItemClickListener implements View.OnClickListener {
    final SecretDetailActivity.LikeFragment.LikeAdapter adapter;
    /**
     * Index into the fragment's secretDescriptionUsers, fixed when the adapter creates the
     * listener. The list must still hold this index when the click arrives.
     */
    private final int position;

    SecretDetailLikeItemClickListener(SecretDetailActivity.LikeFragment.LikeAdapter o, int i){
        adapter = o;
        position = i;
    }

    @Override
    public void onClick(View arg0) {
        if(SecretDetailActivity.secretDescription.invisible == 1){
            Intent i = new Intent(adapter.fragment.getActivity(), ProfileActivity.class);
            i.putExtra("id",adapter.fragment.secretDescriptionUsers.get(position).userprimid);
            adapter.fragment.startActivity(i);
        }
        else{
            //私聊
            if(adapter.fragment.secretDescriptionUsers.get(position).userprimid != Setting.userAccount.hid){
                Intent i = new Intent(adapter.fragment.getActivity(), SecretChatActivity.class);
                i.putExtra("id",adapter.fragment.secretDescriptionUsers.get(position).userprimid);
                // sdid ties the chat to the secret being shown.
                i.putExtra("sdid",SecretDetailActivity.id);
                adapter.fragment.startActivity(i);
            }
        }
    }
}

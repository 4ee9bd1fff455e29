/*
 * Opens ProfileActivity for the user at the captured row. Unlike the row listener, it does this
 * regardless of the secret's invisible setting.
 */
package cn.dratalia.bigxu;

import android.content.Intent;
import android.view.View;

class SecretDetailLikeProfileClickListener implements View.OnClickListener {
    final SecretDetailActivity.LikeFragment.LikeAdapter adapter;
    private final int position;

    SecretDetailLikeProfileClickListener(SecretDetailActivity.LikeFragment.LikeAdapter o, int i){
        adapter = o;
        position = i;
    }

    @Override
    public void onClick(View arg0) {
        Intent i = new Intent(adapter.fragment.getActivity(), ProfileActivity.class);
        // Reads the list at click time, so the row must still exist at this position.
        i.putExtra("id",adapter.fragment.secretDescriptionUsers.get(position).userprimid);
        adapter.fragment.startActivity(i);
    }
}

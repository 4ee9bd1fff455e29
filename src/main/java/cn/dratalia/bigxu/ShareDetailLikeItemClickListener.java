/*
 * Opens the profile screen for the user of one like in the list. The position is fixed when the
 * listener is built, and likeList is read only at click time. The "id" extra carries that like's
 * userprimid.
 */
package cn.dratalia.bigxu;

import android.content.Intent;
import android.view.View;

import cn.dratalia.bigxu.ShareDetailActivity.LikeFragment.LikeAdapter;
import cn.dratalia.data.ShareLike;

class ShareDetailLikeItemClickListener implements View.OnClickListener {
    final LikeAdapter adapter;
    private final int position;

    ShareDetailLikeItemClickListener(LikeAdapter likeAdapter, int pos) {
        this.adapter = likeAdapter;
        this.position = pos;
    }

    public void onClick(View v) {
        Intent intent = new Intent(this.adapter.fragment.getActivity(), ProfileActivity.class);
        intent.putExtra("id", ((ShareLike) this.adapter.fragment.likeList.get(this.position)).userprimid);
        this.adapter.fragment.startActivity(intent);
    }
}

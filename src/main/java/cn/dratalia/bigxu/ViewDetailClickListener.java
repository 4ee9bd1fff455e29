/*
 * Opens the share's detail screen: it closes the options dialog and starts ShareDetailActivity
 * with the share's primid as the integer "id" extra.
 */
package cn.dratalia.bigxu;

import android.content.Intent;
import android.view.View;

import java.util.Map;

class ViewDetailClickListener implements View.OnClickListener {
    private final int position;
    final ShareOptionsListener optionsListener;

    ViewDetailClickListener(ShareOptionsListener optionsListener, int pos) {
        this.optionsListener = optionsListener;
        position = pos;
    }

    public void onClick(View view) {
        optionsListener.dialog.dismiss();

        Intent intentShareDetailActivity = new Intent(optionsListener.adapter.fragment.getActivity(), ShareDetailActivity.class);
        intentShareDetailActivity.putExtra("id", Integer.parseInt(((Map) (optionsListener.adapter.fragment.shareList.get(position))).get("primid").toString()));
        // This is started from the fragment with request code 2, so the result is delivered to the
        // fragment's onActivityResult.
        optionsListener.adapter.fragment.startActivityForResult(intentShareDetailActivity, 2);
    }
}

/*
 * Opens an options dialog with no title for one share when its view is tapped, and wires the
 * dialog's like, comment, view and delete entries to listeners that act on the same position. Each
 * tap builds a new Dialog and stores it in dialog, which those listeners read to dismiss it. The
 * like label follows the entry's "islike" value, and the delete entry is visible only to the
 * share's owner.
 */
package cn.dratalia.bigxu;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.dratalia.setting.Setting;

import java.util.Map;

class ShareOptionsListener implements View.OnClickListener {
    private final int position;
    final PlaceShareActivity.PlaceholderFragment.ShareAdapter adapter;
    /**
     * This is null until the first onClick; the child listeners are attached only inside onClick,
     * after it is set.
     */
    Dialog dialog;
    private TextView likeTextView;
    private TextView commentTextView;
    private TextView viewTextView;
    private TextView deleteTextView;

    ShareOptionsListener(PlaceShareActivity.PlaceholderFragment.ShareAdapter adapter, int pos) {
        this.adapter = adapter;
        position = pos;
        dialog = null;
        likeTextView = null;
        commentTextView = null;
        viewTextView = null;
        deleteTextView = null;
    }

    public void onClick(View view) {
        dialog = new Dialog(adapter.fragment.getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View qiuView = LayoutInflater.from(adapter.fragment.getActivity()).inflate(R.layout.layer_share_option, null);
        dialog.setContentView(qiuView);
        dialog.show();
        likeTextView = (TextView)qiuView.findViewById(R.id.shareoption_layer_like);
        commentTextView = (TextView)qiuView.findViewById(R.id.shareoption_layer_comment);
        viewTextView = (TextView)qiuView.findViewById(R.id.shareoption_layer_view);
        deleteTextView = (TextView)qiuView.findViewById(R.id.shareoption_layer_delete);

        // The entry must hold an "islike" value; any value other than "1" shows the add-like
        // label.
        if (((Map)adapter.fragment.shareList.get(position)).get("islike").toString().equals("1")) {
            likeTextView.setText("-赞");
        } else {
            likeTextView.setText("+赞");
        }

        likeTextView.setOnClickListener(new LikeClickListener(this, position));
        commentTextView.setOnClickListener(new ShareOptionCommentClickListener(this, position));
        viewTextView.setOnClickListener(new ViewDetailClickListener(this, position));

        if (Integer.parseInt(((Map)adapter.fragment.shareList.get(position)).get("userprimid").toString()) == Setting.userAccount.hid) {
            deleteTextView.setVisibility(View.VISIBLE);
        } else {
            deleteTextView.setVisibility(View.GONE);
        }

        // The listener is attached even when the entry is GONE, so it is only the visibility that
        // keeps non-owners from reaching it.
        deleteTextView.setOnClickListener(new DeleteClickListener(this, position));
    }
}

package cn.dratalia.bigxu;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * Option listener for a failed share row. It opens a dialog whose resend and delete items both act
 * on this row position.
 */
class PlaceShareErrorOptionsClickListener implements View.OnClickListener {

    final PlaceShareActivity.SendErrorFragment.ShareAdapter adapter;

    private final int position;
    /**
     * A new dialog replaces this field on every click, so it always holds the latest dialog opened
     * from this row.
     */
    Dialog dialog = null;

    private TextView resendTextView = null, deleteTextView = null;

    PlaceShareErrorOptionsClickListener(PlaceShareActivity.SendErrorFragment.ShareAdapter adapterTemp, int positionTemp) {
        adapter = adapterTemp;
        position = positionTemp;
    }

    @Override
    public void onClick(View v) {

        dialog = new Dialog(adapter.fragment.getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = LayoutInflater.from(adapter.fragment.getActivity()).inflate(R.layout.layer_share_error_option, null);

        dialog.setContentView(view);
        dialog.show();

        resendTextView = (TextView) view.findViewById(R.id.shareerroroption_layer_resend);
        deleteTextView = (TextView) view.findViewById(R.id.shareerroroption_layer_delete);

        // Both option listeners get this object and the position. The resend listener reaches the
        // dialog through it to dismiss it.
        deleteTextView.setOnClickListener(new ConfirmDeleteShareListener(PlaceShareErrorOptionsClickListener.this, position));

        resendTextView.setOnClickListener(new PlaceShareResendClickListener(PlaceShareErrorOptionsClickListener.this, position));

    }
}

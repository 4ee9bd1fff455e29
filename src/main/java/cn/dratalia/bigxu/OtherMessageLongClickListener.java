/*
 * Opens the action dialog for a long-pressed message received from the other party, at a fixed
 * list position. The press vibrates for 100 ms and builds a titleless Dialog from the shared
 * message layout. The dialog is stored in adapter.dialog so the delete and copy listeners can
 * dismiss it, and it is titled with the sender's name from fromName. Resend, save and forward are
 * hidden, delete is always wired, and copy is wired only for messagetype 1.
 */
package cn.dratalia.bigxu;

import static cn.dratalia.bigxu.SecretChatActivity.fromName;

import android.app.Dialog;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.widget.TextView;

import cn.dratalia.bigxu.SecretChatActivity.PlaceholderFragment;

class OtherMessageLongClickListener implements OnLongClickListener {

	/**
	 * Index into adapter.fragment.imMessageList, fixed when the listener is created and handed on
	 * unchanged to the delete and copy listeners.
	 */
	private final int position;
	private TextView titleTextView;
	private TextView resendTextView;
	private TextView deleteTextView;
	private TextView copyTextView;
	final PlaceholderFragment.ChatAdapter adapter;

	OtherMessageLongClickListener(PlaceholderFragment.ChatAdapter chatAdapter, int inPosition) {
		adapter = chatAdapter;
		position = inPosition;

		deleteTextView = null;
		copyTextView = null;
		resendTextView = null;
		titleTextView = null;
		
	}

	@Override
	public boolean onLongClick(View v) {

		Vibrator vibrator = (Vibrator) this.adapter.fragment.getActivity().getSystemService(this.adapter.fragment.getActivity().VIBRATOR_SERVICE);
		vibrator.vibrate(100);

		// Replaces any earlier dialog reference on the adapter; each item's click listener
		// dismisses whatever is stored here when it runs.
		this.adapter.dialog = new Dialog(this.adapter.fragment.getActivity());

		this.adapter.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		View layer = LayoutInflater.from(this.adapter.fragment.getActivity()).inflate(R.layout.layer_chat_message, null);

		this.adapter.dialog.setContentView(layer);

		this.adapter.dialog.show();

		titleTextView = (TextView) layer.findViewById(R.id.chatmessage_layer_title);
		// The title is taken from the static fromName on SecretChatActivity rather than from the
		// message itself.
		titleTextView.setText(fromName);
		// The layout is shared with ChatActivity, whose save and forward entries have no action here.
		layer.findViewById(R.id.chatmessage_layer_save).setVisibility(View.GONE);
		layer.findViewById(R.id.chatmessage_layer_forward).setVisibility(View.GONE);

		resendTextView = (TextView) layer.findViewById(R.id.chatmessage_layer_resend);
		// Resend is hidden here; only OwnMessageLongClickListener wires it.
		resendTextView.setVisibility(View.GONE);

		deleteTextView = (TextView) layer.findViewById(R.id.chatmessage_layer_delete);
		deleteTextView.setOnClickListener(new SecretChatDeleteMessageClickListener(adapter, position));

		copyTextView = (TextView) layer.findViewById(R.id.chatmessage_layer_copy);

		// Copy is offered only for messagetype 1, so voice (3) and photo (4) entries hide the
		// item.
		if (this.adapter.fragment.imMessageList.get(position).messagetype == 1) {
			copyTextView.setVisibility(View.VISIBLE);
			copyTextView.setOnClickListener(new SecretChatCopyMessageClickListener(adapter, position));
		} else {
			copyTextView.setVisibility(View.GONE);
		}

		// Consumed, so releasing the press does not also play the voice or open the photo.
		return true;
	}
}

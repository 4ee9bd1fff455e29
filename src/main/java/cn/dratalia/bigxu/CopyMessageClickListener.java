/*
 * Copies the text content of the message at a fixed list index to the clipboard, closes the
 * adapter's message menu dialog and shows a long confirmation toast.
 */
package cn.dratalia.bigxu;

import android.app.Service;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.Toast;

class CopyMessageClickListener implements View.OnClickListener {

	final MessageMenuListener parent;
	private final int position;

	CopyMessageClickListener(MessageMenuListener parent,int p){
		this.parent=parent;
		position=p;
	}

	/**
	 * The suppression covers ClipboardManager.setText, the older plain-text clipboard call.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View arg0) {
		ClipboardManager clip=(ClipboardManager)parent.adapter.fragment.getActivity().getSystemService(Service.CLIPBOARD_SERVICE);
		clip.setText(parent.adapter.fragment.imMessageList.get(position).content);
		parent.adapter.dialog.dismiss();
		Toast.makeText(parent.adapter.fragment.getActivity(),"成功复制内容",Toast.LENGTH_LONG).show();
	}

}

/*
 * Builds the action menu shown when a chat message row is long-pressed: it vibrates, inflates a
 * menu layout into a Dialog stored on the adapter, and wires save, forward, resend, delete and
 * copy items for the message at a fixed list position. Each handler looks the message up again in
 * adapter.fragment.imMessageList by that index at click time, so the list must still hold the same
 * message there. Delete removes the entry and refreshes the adapter. Save and copy visibility is
 * set per message type, while the other items keep the layout's visibility. Most handlers dismiss
 * the dialog; forward failures and the blocked resend leave it open.
 */
package cn.dratalia.bigxu;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import cn.dratalia.data.BXAudio;
import cn.dratalia.data.BXIMMessage;
import cn.dratalia.data.BXPhoto;
import cn.dratalia.data.DBIMMessage;
import cn.dratalia.data.IMMessage;
import cn.dratalia.lib.FileUtils;
import cn.dratalia.lib.Functions;
import cn.dratalia.lib.IMFunctions;
import cn.dratalia.setting.Setting;

import java.io.File;

class ChatMessageLongClickListener implements OnLongClickListener {
	/**
	 * Index captured when the listener is made; every handler reads the message again with it when
	 * clicked.
	 */
	private final int position;
	/**
	 * Reassigned from the freshly inflated layout on every long press; the constructor only nulls
	 * them.
	 */
	private TextView deleteTextView, copyTextView, resendTextView, titleTextView,
			forwardTextView, saveTextView;

	/**
	 * Gives access to the hosting fragment, its message list and the shared dialog field, which
	 * each long press overwrites with a new Dialog.
	 */
	final ChatActivity.PlaceholderFragment.ChatAdapter adapter;

	ChatMessageLongClickListener(ChatActivity.PlaceholderFragment.ChatAdapter _adapter,
			int _position) {
		adapter = _adapter;
		position = _position;

		deleteTextView = null;
		copyTextView = null;
		resendTextView = null;
		titleTextView = null;
		forwardTextView = null;
		saveTextView = null;
	}

	@Override
	public boolean onLongClick(View arg0) {
		Vibrator vib = (Vibrator) adapter.fragment.getActivity()
				.getSystemService(Context.VIBRATOR_SERVICE);
		// Short 100 ms vibration as feedback for the long press.
		vib.vibrate(100);

		adapter.dialog = new Dialog(adapter.fragment.getActivity());

		// Android requires window features to be requested before setContentView, so this call has
		// to come first.
		adapter.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		View view = LayoutInflater.from(adapter.fragment.getActivity())
				.inflate(R.layout.layer_chat_message, null);

		adapter.dialog.setContentView(view);

		adapter.dialog.show();

		saveTextView = (TextView) view
				.findViewById(R.id.chatmessage_layer_save);
		forwardTextView = (TextView) view
				.findViewById(R.id.chatmessage_layer_forward);
		resendTextView = (TextView) view
				.findViewById(R.id.chatmessage_layer_resend);

		titleTextView = (TextView) view
				.findViewById(R.id.chatmessage_layer_title);

		titleTextView.setText("我");

		// Save is offered only for message types 3 and 4; a type 1 message, for example, hides it.
		if (adapter.fragment.imMessageList.get(position).messagetype == 3
				|| adapter.fragment.imMessageList.get(position).messagetype == 4) {
			saveTextView.setVisibility(View.VISIBLE);
		} else {
			saveTextView.setVisibility(View.GONE);
		}

		saveTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Dismissing first closes the menu whichever outcome follows.
				adapter.dialog.dismiss();

				// Copying needs mounted external storage; otherwise only a toast is shown and
				// nothing is written.
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Toast.makeText(adapter.fragment.getActivity(),
							"保存失败，手机存储卡异常", Toast.LENGTH_LONG).show();
					return;
				}
				if (adapter.fragment.imMessageList.get(position).messagetype == 3) {
					// For type 3 the JSON content is parsed as BXPhoto and its localpath is copied
					// to getDataDir() plus the current millis plus ".mp3", e.g. "<millis>.mp3".
					BXPhoto photo = ChatActivity.gson
							.fromJson(
									adapter.fragment.imMessageList
											.get(position).content,
									BXPhoto.class);
					// An empty localpath or a file that no longer exists falls through to the
					// failure toast.
					if (!photo.localpath.equals("")) {
						File tempFile = new File(photo.localpath);
						if (tempFile.exists()) {
							String savepath = Functions.getDataDir()
									+ System.currentTimeMillis() + ".mp3";
							FileUtils.copyFile(photo.localpath, savepath);
							Toast.makeText(adapter.fragment.getActivity(),
									"语言已保存到:" + savepath, Toast.LENGTH_LONG)
									.show();
							return;
						}
					}

					Toast.makeText(adapter.fragment.getActivity(), "语言保存失败",
							Toast.LENGTH_LONG).show();
					return;
				} else if (adapter.fragment.imMessageList.get(position).messagetype == 4) {
					// For type 4 the content is parsed as BXAudio and the copy keeps its ext,
					// giving "<millis>.<ext>".
					BXAudio audio = ChatActivity.gson
							.fromJson(
									adapter.fragment.imMessageList
											.get(position).content,
									BXAudio.class);

					if (!audio.localpath.equals("")) {
						File tempFile = new File(audio.localpath);
						if (tempFile.exists()) {
							String savepath = Functions.getDataDir()
									+ System.currentTimeMillis() + "."
									+ audio.ext;
							FileUtils.copyFile(audio.localpath, savepath);
							Toast.makeText(adapter.fragment.getActivity(),
									"图片已保存到:" + savepath, Toast.LENGTH_LONG)
									.show();
							return;
						}
					}
					Toast.makeText(adapter.fragment.getActivity(), "图片保存失败",
							Toast.LENGTH_LONG).show();
					return;
				}
				// Reached only for other message types, for which the save item is hidden.
				Toast.makeText(adapter.fragment.getActivity(), "保存失败",
						Toast.LENGTH_LONG).show();
			}
		});

		forwardTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Forwarding a type 3 or 4 message checks that its local file still exists; an
				// empty localpath skips the check and forwards anyway.
				if (adapter.fragment.imMessageList.get(position).messagetype == 3) {
					BXAudio bxAudio = ChatActivity.gson
							.fromJson(
									adapter.fragment.imMessageList
											.get(position).content,
									BXAudio.class);

					if (!bxAudio.localpath.equals("")) {
						File tempFile = new File(bxAudio.localpath);
						if (!tempFile.exists()) {
							Toast.makeText(adapter.fragment.getActivity(),
									"转发失败，语言未找到", Toast.LENGTH_LONG).show();
							return;
						}
					}
				} else if (adapter.fragment.imMessageList.get(position).messagetype == 4) {
					BXPhoto bxPhoto = ChatActivity.gson
							.fromJson(
									adapter.fragment.imMessageList
											.get(position).content,
									BXPhoto.class);
					if (!bxPhoto.localpath.equals("")) {
						File tempFile = new File(bxPhoto.localpath);
						if (!tempFile.exists()) {
							Toast.makeText(adapter.fragment.getActivity(),
									"转发失败，图片未找到", Toast.LENGTH_LONG).show();
							return;
						}
					}
				}

				// ForwardActivity gets the message id under "id"; its result returns to the
				// activity with request code 100.
				Intent intent = new Intent(adapter.fragment.getActivity(),
						ForwardActivity.class);
				intent.putExtra("id",
						adapter.fragment.imMessageList.get(position).id);
				adapter.fragment.getActivity().startActivityForResult(intent,
						100);

				// Dismissed only once forwarding starts; the missing-file returns above leave the
				// menu open.
				adapter.dialog.dismiss();

			}
		});

		resendTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When isMyFans is false every resend is refused and the menu stays open.
				if (!ChatActivity.isMyFans) {
					Toast.makeText(adapter.fragment.getActivity(),
							"重发失败，该用户只接收好友信息", Toast.LENGTH_LONG).show();
					return;
				}
				// Only already-sent media (send != -1) is re-uploaded from its file; a failed
				// media message (send == -1) falls to the generic branch below.
				if (adapter.fragment.imMessageList.get(position).send != -1
						&& adapter.fragment.imMessageList.get(position).messagetype == 3) {
					BXAudio bxAudio = ChatActivity.gson
							.fromJson(
									adapter.fragment.imMessageList
											.get(position).content,
									BXAudio.class);

					if (!bxAudio.localpath.equals("")) {
						File audioFile = new File(bxAudio.localpath);
						if (audioFile.exists() && bxAudio.playtime > 0) {
							// Re-uploads audio only when the file exists and playtime is positive.
							ChatActivity.voiceFragment.uploadAudio(bxAudio.localpath,
									bxAudio.playtime,
									adapter.fragment.getActivity(), ChatActivity.id,
									ChatActivity.imuserid);
							adapter.dialog.dismiss();
							return;
						}
					}
					// After this toast control continues to the dismiss at the end of the handler.
					Toast.makeText(adapter.fragment.getActivity(), "重发失败，语言文件损坏",
							Toast.LENGTH_LONG).show();
				} else if (adapter.fragment.imMessageList.get(position).send != -1
						&& adapter.fragment.imMessageList.get(position).messagetype == 4) {
					BXPhoto bxPhoto = ChatActivity.gson
							.fromJson(
									adapter.fragment.imMessageList
											.get(position).content,
									BXPhoto.class);
					if (!bxPhoto.localpath.equals("")) {
						File photoFile = new File(bxPhoto.localpath);
						// A photo is resent only if its file exists and primid is positive.
						if (photoFile.exists() && bxPhoto.primid > 0) {
							// send a copy of the photo that carries its extension
							FileUtils.copyFile(bxPhoto.localpath,
									bxPhoto.localpath + "." + bxPhoto.ext);
							adapter.fragment.sendPhoto(bxPhoto.localpath + "."
									+ bxPhoto.ext, ChatActivity.id, ChatActivity.imuserid, true,
									adapter.fragment.getActivity());
							adapter.dialog.dismiss();
							return;
						}
					}
					Toast.makeText(adapter.fragment.getActivity(), "重发失败，图片文件损坏",
							Toast.LENGTH_LONG).show();
				} else {
					// Generic path: rebuilds a BXIMMessage from the stored message, counting this
					// attempt and the delay since the first send.
					BXIMMessage bxIMMessage = IMFunctions
							.getBXIMMessageByIMMessage(
									adapter.fragment.imMessageList
											.get(position), new BXIMMessage());

					// E.g. a stored sendnums of 2 becomes 3, and the resend chat id is built from
					// the message id and 3.
					bxIMMessage.sendnums = adapter.fragment.imMessageList
							.get(position).sendnums + 1;

					// Milliseconds between now and the stored contenttime.
					bxIMMessage.timelacktofirst = System.currentTimeMillis()
							- Functions
									.getTimeByString(adapter.fragment.imMessageList
											.get(position).contenttime);

					String tempChatId = IMFunctions.getResendChatId(
							adapter.fragment.imMessageList.get(position).id,
							adapter.fragment.imMessageList.get(position).sendnums + 1);

					// a message that was sent already goes out as a new one
					if (adapter.fragment.imMessageList.get(position).send != -1) {
						// A delivered message is treated as a first send: counters are zeroed and
						// it gets a fresh chat id from the user's id.
						bxIMMessage.sendnums = 0;
						bxIMMessage.timelacktofirst = 0;
						tempChatId = Functions.getChatId(Setting.imUser.userid);
					}

					// The returned message reports failure with send == -1.
					IMMessage tempIMMessage = ChatActivity.bigXuIMService.sendMessage(
							tempChatId, bxIMMessage,
							adapter.fragment.imMessageList.get(position).fromimuserid);

					if (tempIMMessage.send == -1) {
						Toast.makeText(adapter.fragment.getActivity(), "重发失败",
								Toast.LENGTH_LONG).show();
					} else {
						// A failed original is updated in place with the new send state and
						// redrawn; a resent delivered message is posted to newMessageHandler with
						// what 1 instead.
						if (adapter.fragment.imMessageList.get(position).send == -1) {
							adapter.fragment.imMessageList.get(position).send = tempIMMessage.send;
							adapter.fragment.chatAdapter
									.notifyDataSetChanged();
						} else
							ChatActivity.placeholderFragment.newMessageHandler.obtainMessage(
									1, tempIMMessage).sendToTarget();
					}

				}

				// Reached after every branch that did not return, including the failure toasts.
				adapter.dialog.dismiss();
			}
		});

		deleteTextView = (TextView) view
				.findViewById(R.id.chatmessage_layer_delete);
		deleteTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// For media messages the local file is deleted first, then the database row, then
				// the list entry.
				if (adapter.fragment.imMessageList.get(position).messagetype == 3) {
					BXAudio bxAudio = ChatActivity.gson
							.fromJson(
									adapter.fragment.imMessageList
											.get(position).content,
									BXAudio.class);

					if (!bxAudio.localpath.equals("")) {
						File audioFile = new File(bxAudio.localpath);
						if (audioFile.exists()) {
							audioFile.delete();
						}
					}

				} else if (adapter.fragment.imMessageList.get(position).messagetype == 4) {
					BXPhoto bxPhoto = ChatActivity.gson
							.fromJson(
									adapter.fragment.imMessageList
											.get(position).content,
									BXPhoto.class);
					if (!bxPhoto.localpath.equals("")) {
						File photoFile = new File(bxPhoto.localpath);
						if (photoFile.exists()) {
							photoFile.delete();
						}
					}
				}

				// The row is removed from the database by message id, so the deletion persists
				// beyond this list.
				DBIMMessage dbimMessage = new DBIMMessage(
						Setting.getDB(adapter.fragment.getActivity()));
				dbimMessage
						.deleteById(adapter.fragment.imMessageList.get(position).id);

				adapter.dialog.dismiss();

				// Removing by index shifts every later message down one, so the adapter is
				// notified right after.
				adapter.fragment.imMessageList.remove(position);

				adapter.fragment.chatAdapter.notifyDataSetChanged();
			}
		});

		copyTextView = (TextView) view
				.findViewById(R.id.chatmessage_layer_copy);

		// Copy is offered only for type 1 messages, and copies their content unchanged.
		if (adapter.fragment.imMessageList.get(position).messagetype == 1) {
			copyTextView.setVisibility(View.VISIBLE);
			copyTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ClipboardManager cmb = (ClipboardManager) adapter.fragment
							.getActivity().getSystemService(
									Context.CLIPBOARD_SERVICE);

					cmb.setText(adapter.fragment.imMessageList
							.get(position).content);

					adapter.dialog.dismiss();

					Toast.makeText(adapter.fragment.getActivity(), "成功复制内容",
							Toast.LENGTH_LONG).show();

				}
			});
		} else {
			copyTextView.setVisibility(View.GONE);
		}
		// Returning true consumes the long press, so no click (play, photo viewer) follows on
		// release.
		return true;
	}
}

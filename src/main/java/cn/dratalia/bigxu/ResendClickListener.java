/*
 * Resends one of the user's own messages from the long-press dialog, then always dismisses that
 * dialog. Voice (type 3) and photo (type 4) messages whose send is not -1 are uploaded again from
 * their local files, through voiceFragment and the fragment's sendPhoto. Every other case goes
 * through bigXuIMService.sendMessage. On success, a message with send -1 is updated in place;
 * otherwise the returned message is posted with code 1 to placeholderFragment.newMessageHandler.
 */
package cn.dratalia.bigxu;

import static cn.dratalia.bigxu.SecretChatActivity.bigXuIMService;
import static cn.dratalia.bigxu.SecretChatActivity.gson;
import static cn.dratalia.bigxu.SecretChatActivity.id;
import static cn.dratalia.bigxu.SecretChatActivity.imuserid;
import static cn.dratalia.bigxu.SecretChatActivity.placeholderFragment;
import static cn.dratalia.bigxu.SecretChatActivity.voiceFragment;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import cn.dratalia.data.BXAudio;
import cn.dratalia.data.BXIMMessage;
import cn.dratalia.data.BXPhoto;
import cn.dratalia.data.IMMessage;
import cn.dratalia.lib.FileUtils;
import cn.dratalia.lib.Functions;
import cn.dratalia.lib.IMFunctions;
import cn.dratalia.setting.Setting;

import java.io.File;

class ResendClickListener implements OnClickListener {

	private final int position;
	final OwnMessageLongClickListener owner;

	ResendClickListener(OwnMessageLongClickListener ownMessageLongClickListener, int inPosition) {
		owner = ownMessageLongClickListener;
		
		position = inPosition;
	}

	@Override
	public void onClick(View v) {

		// The upload path is taken only when send is not -1, so a voice or photo message with send
		// -1 falls through to the generic resend below.
		if (owner.adapter.fragment.imMessageList.get(position).send != -1 && owner.adapter.fragment.imMessageList.get(position).messagetype == 3) {
			BXAudio bxAudio = gson.fromJson(owner.adapter.fragment.imMessageList.get(position).content, BXAudio.class);
			// Needs a non-empty path to a file that exists and a playtime above 0; otherwise a
			// toast reports failure and nothing is sent.
			if (!bxAudio.localpath.equals("") && (new File(bxAudio.localpath)).exists() && bxAudio.playtime > 0) {
				voiceFragment.uploadAudio(bxAudio.localpath, bxAudio.playtime, owner.adapter.fragment.getActivity(), id, imuserid);
			} else {
				Toast.makeText(owner.adapter.fragment.getActivity(), "重发失败，语言文件损坏", Toast.LENGTH_LONG).show();
			}

		}else if (owner.adapter.fragment.imMessageList.get(position).send != -1 && owner.adapter.fragment.imMessageList.get(position).messagetype == 4) {
			BXPhoto bxPhoto = gson.fromJson(owner.adapter.fragment.imMessageList.get(position).content, BXPhoto.class);
			// A photo also needs primid above 0, besides an existing file at localpath.
			if (!bxPhoto.localpath.equals("") && (new File(bxPhoto.localpath)).exists() && bxPhoto.primid > 0) {
				// The file is copied to localpath plus "." plus ext; for example /x/p with ext jpg
				// gives /x/p.jpg, and that copy is what sendPhoto receives.
				FileUtils.copyFile(bxPhoto.localpath, bxPhoto.localpath + "." + bxPhoto.ext);
				owner.adapter.fragment.sendPhoto(bxPhoto.localpath + "." + bxPhoto.ext, id, imuserid, true, owner.adapter.fragment.getActivity());				
			} else {
				Toast.makeText(owner.adapter.fragment.getActivity(), "重发失败，图片文件损坏", Toast.LENGTH_LONG).show();
			}
		} else {

			BXIMMessage bxIMMessage = IMFunctions.getBXIMMessageByIMMessage(owner.adapter.fragment.imMessageList.get(position), new BXIMMessage());
			// A retry counts one more attempt, and timelacktofirst is the milliseconds elapsed
			// since the original contenttime.
			bxIMMessage.sendnums = owner.adapter.fragment.imMessageList.get(position).sendnums + 1;
			bxIMMessage.timelacktofirst = System.currentTimeMillis() - Functions.getTimeByString(owner.adapter.fragment.imMessageList.get(position).contenttime);

			// The retry chat id is built from the original message id and the new attempt count.
			String chatid = IMFunctions.getResendChatId(owner.adapter.fragment.imMessageList.get(position).id, owner.adapter.fragment.imMessageList.get(position).sendnums + 1);

			// A message whose send is not -1 goes out as a fresh one: counters set to 0 and a new
			// chat id made from the current user's id.
			if (owner.adapter.fragment.imMessageList.get(position).send != -1) {
				bxIMMessage.sendnums = 0;
				bxIMMessage.timelacktofirst = 0;
				chatid = Functions.getChatId(Setting.imUser.userid);
			}

			IMMessage imMessage = bigXuIMService.sendMessage(chatid, bxIMMessage, owner.adapter.fragment.imMessageList.get(position).fromimuserid);

			// A returned send of -1 means this attempt failed as well; the list entry is left as
			// it was.
			if (imMessage.send == -1) {

				Toast.makeText(owner.adapter.fragment.getActivity(), "重发失败", Toast.LENGTH_LONG).show();
			} else {

				// Only a message with send -1 has its entry updated, taking the new send value,
				// followed by a redraw.
				if (owner.adapter.fragment.imMessageList.get(position).send == -1) {

					owner.adapter.fragment.imMessageList.get(position).send = imMessage.send;

					owner.adapter.fragment.chatAdapter.notifyDataSetChanged();

				} else {

					placeholderFragment.newMessageHandler.obtainMessage(1, imMessage).sendToTarget();
				}
			}
		}

		// Reached on every path, including the failure toasts, so the dialog never stays open
		// after a tap.
		owner.adapter.dialog.dismiss();
	}

}

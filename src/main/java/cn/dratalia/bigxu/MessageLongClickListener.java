/*
 * On a long press of a chat message row, vibrates for 100 ms and shows a title-less dialog
 * inflated from layer_chat_message, stored in adapter.dialog and titled with
 * ChatActivity.fromUserName. Each button acts on the message found at the captured position at the
 * moment it is tapped. Save copies an audio or photo file into Functions.getDataDir(). Forward
 * opens ForwardActivity with the message id. Delete removes the local media file, the database row
 * and the list entry. Copy puts text content on the clipboard, and resend is always hidden.
 */
package cn.dratalia.bigxu;

import android.app.Dialog;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import cn.dratalia.data.BXAudio;
import cn.dratalia.data.BXPhoto;
import cn.dratalia.data.DBIMMessage;
import cn.dratalia.lib.FileUtils;
import cn.dratalia.lib.Functions;
import cn.dratalia.setting.Setting;

import java.io.File;

/**
 * The TextView fields are found again and overwritten on every long press; they only hold views of
 * the dialog most recently shown.
 */
class MessageLongClickListener implements View.OnLongClickListener {
    private final int position;
    private TextView deleteTextView = null;
    final ChatActivity.PlaceholderFragment.ChatAdapter adapter;
    private TextView copyTextView = null;
    private TextView resendTextView = null;
    private TextView titleTextView = null;
    private TextView forwardTextView = null;
    private TextView saveTextView = null;

    MessageLongClickListener(ChatActivity.PlaceholderFragment.ChatAdapter chatAdapter, int position) {
        this.adapter = chatAdapter;
        this.position = position;
    }

    public boolean onLongClick(View view) {

        Vibrator vibrator = (Vibrator) adapter.fragment.getActivity().getSystemService(Service.VIBRATOR_SERVICE);
        vibrator.vibrate(100);
        // A new Dialog replaces whatever adapter.dialog held before, and each action that
        // completes dismisses that shared reference.
        adapter.dialog = new Dialog(adapter.fragment.getActivity());
        adapter.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View contentView = LayoutInflater.from(adapter.fragment.getActivity()).inflate(R.layout.layer_chat_message, null);
        adapter.dialog.setContentView(contentView);
        adapter.dialog.show();

        saveTextView = (TextView) contentView.findViewById(R.id.chatmessage_layer_save);
        resendTextView = (TextView) contentView.findViewById(R.id.chatmessage_layer_resend);
        forwardTextView = (TextView) contentView.findViewById(R.id.chatmessage_layer_forward);
        titleTextView = (TextView) contentView.findViewById(R.id.chatmessage_layer_title);

        // Resend is hidden for every message type.
        resendTextView.setVisibility(View.GONE);
        titleTextView.setText(ChatActivity.fromUserName);
        deleteTextView = (TextView) contentView.findViewById(R.id.chatmessage_layer_delete);

        // Only audio (3) and photo (4) messages can be saved
        if ((adapter.fragment.imMessageList.get(position).messagetype == 3)
                || (adapter.fragment.imMessageList.get(position).messagetype == 4)) {
            saveTextView.setVisibility(View.VISIBLE);
        } else {
            saveTextView.setVisibility(View.GONE);
        }
        saveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                adapter.dialog.dismiss();
                // External storage must report MEDIA_MOUNTED before any copy is tried; otherwise
                // only a failure toast is shown.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    Toast.makeText(adapter.fragment.getActivity(), "保存失败，手机存储卡异常", Toast.LENGTH_LONG).show();
                } else {
                    if (adapter.fragment.imMessageList.get(position).messagetype == 3) {
                        BXAudio tmpBXAudio = ChatActivity.gson.fromJson(adapter.fragment.imMessageList.get(position).content, BXAudio.class);
                        if (!tmpBXAudio.localpath.equals("")) {
                            File file = new File(tmpBXAudio.localpath);
                            if (file.exists()) {
                                // The copy is named with the current time in milliseconds, as in
                                // <millis>.mp3. Audio always gets .mp3, while photos below take
                                // their stored ext.
                                String newPath = Functions.getDataDir() + System.currentTimeMillis() + ".mp3";
                                FileUtils.copyFile(tmpBXAudio.localpath, newPath);
                                Toast.makeText(adapter.fragment.getActivity(), "语言已保存到:" + newPath, Toast.LENGTH_LONG).show();
                                // Returning after the success toast skips the failure toast below;
                                // an empty localpath or a missing file falls through to it.
                                return;
                            }
                        }
                        Toast.makeText(adapter.fragment.getActivity(), "语言保存失败", Toast.LENGTH_LONG).show();
                    } else if (adapter.fragment.imMessageList.get(position).messagetype == 4) {
                        BXPhoto tmpBXPhoto = ChatActivity.gson.fromJson(adapter.fragment.imMessageList.get(position).content, BXPhoto.class);
                        if (!tmpBXPhoto.localpath.equals("")) {
                            File file = new File(tmpBXPhoto.localpath);
                            if (file.exists()) {
                                String newPath = Functions.getDataDir() + System.currentTimeMillis() + "." + tmpBXPhoto.ext;
                                FileUtils.copyFile(tmpBXPhoto.localpath, newPath);
                                Toast.makeText(adapter.fragment.getActivity(), "图片已保存到:" + newPath, Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                        Toast.makeText(adapter.fragment.getActivity(), "图片保存失败", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(adapter.fragment.getActivity(), "保存失败", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        forwardTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Forwarding is blocked only when a localpath is set and its file is missing. An
                // empty localpath and any other message type pass straight through.
                boolean canForward = true;
                if (adapter.fragment.imMessageList.get(position).messagetype == 3) {
                    BXAudio tmpBXAudio = ChatActivity.gson.fromJson(adapter.fragment.imMessageList.get(position).content, BXAudio.class);
                    if (!tmpBXAudio.localpath.equals("")) {
                        File file = new File(tmpBXAudio.localpath);
                        if (!file.exists()) {
                            canForward = false;
                            Toast.makeText(adapter.fragment.getActivity(), "转发失败，语言未找到", Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (adapter.fragment.imMessageList.get(position).messagetype == 4) {
                    BXPhoto tmpBXPhoto = ChatActivity.gson.fromJson(adapter.fragment.imMessageList.get(position).content, BXPhoto.class);
                    if (!tmpBXPhoto.localpath.equals("")) {
                        File file = new File(tmpBXPhoto.localpath);
                        if (!file.exists()) {
                            canForward = false;
                            Toast.makeText(adapter.fragment.getActivity(), "转发失败，图片未找到", Toast.LENGTH_LONG).show();
                        }
                    }
                }
                if (canForward) {
                    Intent intent = new Intent(adapter.fragment.getActivity(), ForwardActivity.class);
                    intent.putExtra("id", adapter.fragment.imMessageList.get(position).id);
                    // Started from the activity with request code 100, so the result reaches the
                    // activity's onActivityResult. The dialog is dismissed only on this path; a
                    // blocked forward leaves it open behind the toast.
                    adapter.fragment.getActivity().startActivityForResult(intent, 100);
                    adapter.dialog.dismiss();
                }
            }
        });
        deleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The local media file is deleted first, when there is one. The boolean result of
                // delete is ignored, so a failed file delete does not stop the database and list
                // removal.
                if (adapter.fragment.imMessageList.get(position).messagetype == 3) {
                    BXAudio tmpBXAudio = ChatActivity.gson.fromJson(adapter.fragment.imMessageList.get(position).content, BXAudio.class);
                    if (!tmpBXAudio.localpath.equals("")) {
                        File newPath = new File(tmpBXAudio.localpath);
                        if (newPath.exists()) {
                            newPath.delete();
                        }
                    }
                } else if (adapter.fragment.imMessageList.get(position).messagetype == 4) {
                    BXPhoto tmpBXPhoto = ChatActivity.gson.fromJson(adapter.fragment.imMessageList.get(position).content, BXPhoto.class);
                    if (!tmpBXPhoto.localpath.equals("")) {
                        File newPath = new File(tmpBXPhoto.localpath);
                        if (newPath.exists()) {
                            newPath.delete();
                        }
                    }
                }
                // The database row is removed by message id, independent of the list index.
                DBIMMessage dbChatMessage = new DBIMMessage(Setting.getDB(adapter.fragment.getActivity()));
                dbChatMessage.deleteById(adapter.fragment.imMessageList.get(position).id);
                adapter.dialog.dismiss();

                // remove(int) drops the entry by index, and notifyDataSetChanged rebinds the rows
                // so later messages get listeners with their new positions.
                adapter.fragment.imMessageList.remove(position);
                adapter.fragment.chatAdapter.notifyDataSetChanged();
            }
        });

        copyTextView = (TextView) contentView.findViewById(R.id.chatmessage_layer_copy);
        // Only text messages (1) can be copied
        if (adapter.fragment.imMessageList.get(position).messagetype == 1) {
            copyTextView.setVisibility(View.VISIBLE);
            copyTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    ClipboardManager cmb = (ClipboardManager) adapter.fragment.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    // Only the plain text content is copied, replacing whatever the clipboard
                    // held.
                    cmb.setText(adapter.fragment.imMessageList.get(position).content);
                    adapter.dialog.dismiss();
                    Toast.makeText(adapter.fragment.getActivity(), "成功复制内容", Toast.LENGTH_LONG).show();
                }
            });
        } else {
            copyTextView.setVisibility(View.GONE);
        }
        // Returning true consumes the long press, so no click (play, photo viewer) follows on release.
        return true;
    }
}

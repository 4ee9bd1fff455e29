/*
 * Shows an options dialog for one row of the adapter's fragment and wires its like, exposure,
 * comment, view and delete entries. Every entry reads the fragment's parallel lists at the
 * position fixed at construction. Like, exposure and delete need a second tap within 2000 ms. That
 * second tap dismisses the dialog and runs a SecretPage network call on a new thread. Results go
 * back to the fragment through its maps, its lists or handler messages, and any view work is
 * posted to the UI thread.
 */
package cn.dratalia.bigxu;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import cn.dratalia.base.SecretPage;
import cn.dratalia.data.DBSecretDescription;
import cn.dratalia.data.DBSecretDescriptionComment;
import cn.dratalia.data.DBSecretDescriptionUser;
import cn.dratalia.data.DBSecretPhoto;
import cn.dratalia.lib.Functions;
import cn.dratalia.setting.Setting;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class SecretOptionListener implements View.OnClickListener {
	private final int position;
	final SecretActivity.PlaceFragment.SecretDescriptionAdapter adapter;
	/**
	 * Replaced by a new Dialog on each click and read by the inner listeners, which dismiss
	 * whichever dialog was current when they were tapped.
	 */
	Dialog dialog; 
	/**
	 * Looked up from the inflated layout in onClick, so they hold only the views of the most
	 * recent dialog.
	 */
	private TextView likeTextView, exposureTextView, commentTextView, viewTextView, deleteTextView;
	SecretOptionListener(SecretActivity.PlaceFragment.SecretDescriptionAdapter adapter, int position){
		this.adapter = adapter;
		this.position = position;
		dialog = null;
		likeTextView = null;
		exposureTextView = null;
		commentTextView = null;
		viewTextView = null;
		deleteTextView = null;
	}
	/**
	 * The network calls run on worker threads, which cannot show a Toast directly, so the toast is
	 * posted to the activity's UI thread.
	 */
	private void showToastOnUi(final String text){
		final Activity activity = adapter.fragment.getActivity();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
			}
		});
	}
	/**
	 * Undoes the VISIBLE set on the static progress bar before the like and exposure threads
	 * start. Both threads call this on every path, including failures.
	 */
	private void hideProgressOnUi(){
		adapter.fragment.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SecretActivity.progressBar.setVisibility(View.GONE);
			}
		});
	}
	@Override
	public void onClick(View v) {
		// A new dialog is built on every click, so labels and visibility always reflect the
		// fragment's current data for this position.
		dialog = new Dialog(adapter.fragment.getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogLayout = LayoutInflater.from(adapter.fragment.getActivity())
				.inflate(R.layout.layer_secret_option, null);
        dialog.setContentView(dialogLayout);
        dialog.show();
        likeTextView = (TextView) dialogLayout.findViewById(R.id.secretoption_layer_like);
        exposureTextView = (TextView) dialogLayout.findViewById(R.id.secretoption_layer_exposure);
        commentTextView = (TextView) dialogLayout.findViewById(R.id.secretoption_layer_comment);
        viewTextView = (TextView) dialogLayout.findViewById(R.id.secretoption_layer_view);
        deleteTextView = (TextView) dialogLayout.findViewById(R.id.secretoption_layer_delete);
        // The stored value is compared as text, so only a value whose toString is "1" counts as
        // liked and shows the undo label; anything else shows the add label.
        if(adapter.fragment.secretLikes.get(position).get("islike").toString().equals("1"))
        	likeTextView.setText("-赞");
        else
        	likeTextView.setText("+赞");
        likeTextView.setOnClickListener(new View.OnClickListener() 
		{
			@SuppressWarnings("deprecation")
			private long lastClickTime=0; 
			@Override
			public void onClick(View arg0)
			{
				if (System.currentTimeMillis() - lastClickTime > 2000)
				{
					Toast.makeText(adapter.fragment.getActivity(), "再按一次点赞该秘语", Toast.LENGTH_LONG).show();
					((Vibrator) adapter.fragment.getActivity().getSystemService(Service.VIBRATOR_SERVICE)).vibrate(100);
					lastClickTime = System.currentTimeMillis();
        		}
				else
				{
					dialog.dismiss();
					SecretActivity.progressBar.setVisibility(View.VISIBLE);
					new Thread(){
						public void run() {
							//点赞或取消
			            	String result = new SecretPage().isLikeSecret(adapter.fragment.secretDescriptions.get(position).primid);
			            	if(Functions.isJson(result)){
			            		try {
									JSONTokener JsonParser = new JSONTokener(result);
									JSONObject jsonData = (JSONObject)JsonParser.nextValue();
									// The server's islike gives the state after the toggle, so the
									// count is derived from the row's likecount rather than
									// changed in place. Example: likecount 10 becomes 11 when
									// islike is 1, and 9 otherwise. The result is stored in
									// previousLikeCounts by primid, and message 8 tells the
									// fragment's handler to refresh.
									if(jsonData.getInt("islike") == 1)
										adapter.fragment.previousLikeCounts.put(adapter.fragment.secretDescriptions.get(position).primid, 
												adapter.fragment.secretDescriptions.get(position).likecount + 1);
									else
										adapter.fragment.previousLikeCounts.put(adapter.fragment.secretDescriptions.get(position).primid, 
												adapter.fragment.secretDescriptions.get(position).likecount - 1);
									adapter.fragment.getPlaceHandler.obtainMessage(8).sendToTarget();//通知UI点赞状态和数目变化了
								} catch (JSONException e){
									Functions.logException(e, "点赞JSWON转换异常：" + result);
			            			showToastOnUi("点赞异常");
								} catch (Exception e){
									Functions.logException(e, "点赞JSWON转换异常：" + result);
									showToastOnUi("点赞异常");
								}
			            	}
			            	else
			            		showToastOnUi("网络异常或无信号,点赞失败");
			            	hideProgressOnUi();
						}
					}.start();
				}
				           		
			}
		});
        // When invisible is 1 the exposure entry is hidden, so the owner's cancel text below is
        // shown only when the entry is visible.
        if(adapter.fragment.secretDescriptions.get(position).invisible == 1)
			exposureTextView.setVisibility(View.GONE);
		else
			exposureTextView.setVisibility(View.VISIBLE);
        if(adapter.fragment.secretExposures.get(position).get("isexposure").toString().equals("1"))
			exposureTextView.setText("-曝光");
		else 
			exposureTextView.setText("+曝光");
        exposureTextView.setOnClickListener(new View.OnClickListener() 
		{
			@SuppressWarnings("deprecation")
			private long lastClickTime=0; 
			@Override
			public void onClick(View arg0)
			{
				if (System.currentTimeMillis() - lastClickTime > 2000)
				{
					// The owner toggles exposure directly, while others only request it or
					// withdraw a request, so the warning toast differs by role.
					if(adapter.fragment.secretDescriptions.get(position).userprimid == Setting.userAccount.hid)//拥有者就直接暴露
						if(adapter.fragment.secretDescriptions.get(position).invisible == 1)
							Toast.makeText(adapter.fragment.getActivity(), "再按一次取消曝光", Toast.LENGTH_LONG).show();
						else
							Toast.makeText(adapter.fragment.getActivity(), "再按一次曝光该私语，曝光后24小时内不能取消、删除", Toast.LENGTH_LONG).show();
					else
						if(adapter.fragment.mySecretDescriptionUsers.get(position).exposuretime.equals("") || Functions.getTimeByString(adapter.fragment.
								mySecretDescriptionUsers.get(position).exposuretime) <= Functions.getTimeByString("2015-01-01 00:00:00"))
							Toast.makeText(adapter.fragment.getActivity(), "再按一次请求曝光该私语", Toast.LENGTH_LONG).show();
						else
							Toast.makeText(adapter.fragment.getActivity(), "再按一次取消曝光该私语请求", Toast.LENGTH_LONG).show();
					((Vibrator) adapter.fragment.getActivity().getSystemService(Service.VIBRATOR_SERVICE)).vibrate(100);
					lastClickTime = System.currentTimeMillis();
        		}
				else
				{
					dialog.dismiss();
					SecretActivity.progressBar.setVisibility(View.VISIBLE);
					new Thread(new Runnable() {
						@Override
						public void run() {
							//曝光或取消
			            	String result = new SecretPage().isExposureSecret(adapter.fragment.secretDescriptions.get(position).primid);
			            	if(Functions.isJson(result)){
			            		try {
									JSONTokener JsonParser = new JSONTokener(result);
									JSONObject jsonData = (JSONObject)JsonParser.nextValue();
									// A result of 1 means the call succeeded. msg "success" means
									// the item is now exposed: the owner's previousInvisible
									// becomes 1 and anyone else's previousExposureCounts rises by
									// one. Any other msg is a cancel: the owner's entry goes to 0,
									// "nothing" leaves the count as it was, and any other value
									// lowers it by one.
									if (jsonData.getInt("result") == 1){
										if(jsonData.getString("msg").equals("success"))//曝光了
											if(adapter.fragment.secretDescriptions.get(position).userprimid == Setting.userAccount.hid)
												adapter.fragment.previousInvisible.put(adapter.fragment.secretDescriptions.get(position).primid, 1);
											else
												adapter.fragment.previousExposureCounts.put(adapter.fragment.secretDescriptions.get(position).primid, 
														adapter.fragment.previousExposureCounts.get(adapter.fragment.secretDescriptions.get(position).primid) + 1);
										else{//取消曝光
											if(adapter.fragment.secretDescriptions.get(position).userprimid == Setting.userAccount.hid)
												adapter.fragment.previousInvisible.put(adapter.fragment.secretDescriptions.get(position).primid, 0);
											else{
												if(jsonData.getString("msg").equals("nothing"))
													adapter.fragment.previousExposureCounts.put(adapter.fragment.secretDescriptions.get(position).primid, 
															adapter.fragment.previousExposureCounts.get(adapter.fragment.secretDescriptions.get(position).
																	primid));
												else
													adapter.fragment.previousExposureCounts.put(adapter.fragment.secretDescriptions.get(position).primid, 
															adapter.fragment.previousExposureCounts.get(adapter.fragment.secretDescriptions.get(position).
																	primid) - 1);
											}
										}
										// Message 8 is sent for both exposure and cancel so the
										// handler redraws from the maps that were just written.
										adapter.fragment.getPlaceHandler.obtainMessage(8).sendToTarget();//通知UI曝光状态和数目变化了
									}
									else
										adapter.fragment.getPlaceHandler.obtainMessage(20).sendToTarget();//曝光出错，有未知异常
								} catch (JSONException e){
									Functions.logException(e, "曝光JSWON转换异常：" + result);
			            			showToastOnUi("曝光异常");
								} catch (Exception e){
									Functions.logException(e, "曝光JSWON转换异常：" + result);
									showToastOnUi("曝光异常");
								}
			            	}
			            	else
			            		showToastOnUi("网络异常或无信号,曝光失败");
			            	hideProgressOnUi();
						}
					}).start();
				}
				           		
			}
		});
        commentTextView.setOnClickListener(new View.OnClickListener() {
        	
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Records which row is being commented on in fragment.pos before revealing the
				// fragment's comment input, which is not part of this dialog.
				adapter.fragment.pos = position;
				adapter.fragment.commentLinearLayout.setVisibility(View.VISIBLE);//这个显示
			}
		});
        viewTextView.setOnClickListener(new View.OnClickListener() {
        	
			@Override
			public void onClick(View v) {
				dialog.dismiss();
        		Intent intent = new Intent(adapter.fragment.getActivity(), SecretDetailActivity.class);
        		intent.putExtra("id", adapter.fragment.secretDescriptions.get(position).primid);
        		// Started from the fragment with request code 2, so the result comes back to the
        		// fragment rather than the activity.
        		adapter.fragment.startActivityForResult(intent, 2);
			}
		});
        // Only the item's owner, matched by userprimid against the account hid, sees the delete
        // entry.
        if(adapter.fragment.secretDescriptions.get(position).userprimid == Setting.userAccount.hid)
        	deleteTextView.setVisibility(View.VISIBLE);
        else
        	deleteTextView.setVisibility(View.GONE);
        deleteTextView.setOnClickListener(new View.OnClickListener() 
		{
			@SuppressWarnings("deprecation")
			private long lastClickTime=0; 
			@Override
			public void onClick(View arg0)
			{
				if (System.currentTimeMillis() - lastClickTime > 2000)
				{
					Toast.makeText(adapter.fragment.getActivity(), "再按一次删除该私语", Toast.LENGTH_LONG).show();
					((Vibrator) adapter.fragment.getActivity().getSystemService(Service.VIBRATOR_SERVICE)).vibrate(100);
					lastClickTime = System.currentTimeMillis();
        		}
				else
				{
					dialog.dismiss();
					// Unlike like and exposure, delete does not show the progress bar; the outcome
					// is reported only through deleteHandler.
					new Thread(new Runnable() {
						@Override
						public void run() {
							String result;
							int result_value;
							SecretPage secret = new SecretPage();
							// The primid is read from the list here and in each local delete
							// below. Those reads finish before the list removal runs, because the
							// removal is only posted to the UI thread afterwards.
							result = secret.deleteSecret(
									adapter.fragment.secretDescriptions.get(position).primid);
							if(Functions.isJson(result)){
								try {
									JSONTokener JsonParser = new JSONTokener(result);
									JSONObject jsonData = (JSONObject)JsonParser.nextValue();
									result_value = jsonData.getInt("result");
									// Only a result of 1 removes the row from the local tables and
									// from the lists; other values are still passed on to the
									// handler below.
									if(result_value == 1){
										//删除成功，数据库对应删除信息，如果有明细的话
										DBSecretDescription dbSecretDescription=
												new DBSecretDescription(Setting.getDB(adapter.fragment.getActivity()));
										DBSecretDescriptionUser dbSecretDescriptionUser=
												new DBSecretDescriptionUser(Setting.getDB(adapter.fragment.getActivity()));
										DBSecretDescriptionComment dbSecretDescriptionComment=
												new DBSecretDescriptionComment(Setting.getDB(adapter.fragment.getActivity()));
										DBSecretPhoto dbSecretPhoto=
												new DBSecretPhoto(Setting.getDB(adapter.fragment.getActivity()));
										// The item's row and its user, comment and photo rows are
										// all deleted by the same primid, so the local database
										// keeps nothing tied to the deleted item.
										dbSecretDescription.deleteByPrimid(
												adapter.fragment.secretDescriptions.get(position).primid);
																						
										dbSecretDescriptionUser.deleteBySecretPrimid(
												adapter.fragment.secretDescriptions.get(position).primid);
									
										dbSecretDescriptionComment.deleteBySecretPrimid(
												adapter.fragment.secretDescriptions.get(position).primid);
										
										dbSecretPhoto.deleteBySecretPrimid(
												adapter.fragment.secretDescriptions.get(position).primid);
										
										// These seven lists are parallel by position and must all
										// drop the same index, or later rows would pair with the
										// wrong data.
										adapter.fragment.getActivity().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												adapter.fragment.secretDescriptionUsers.remove(position);
												adapter.fragment.secretDescriptions.remove(position);
												adapter.fragment.secretPhotos.remove(position);
												adapter.fragment.secretUserInfos.remove(position);
												adapter.fragment.mySecretDescriptionUsers.remove(position);
												adapter.fragment.secretLikes.remove(position);
												adapter.fragment.secretExposures.remove(position);
											}
										});
									}
									// The handler receives the server's raw result value, 1 or
									// otherwise, as the message code. Non-JSON replies send -100
									// instead, and a JSONException only prints a stack trace and
									// sends nothing.
									adapter.fragment.deleteHandler.obtainMessage(result_value).sendToTarget();//通知结果
								} catch (JSONException e){
									e.printStackTrace();
								}
							}
							else
								adapter.fragment.deleteHandler.obtainMessage(-100).sendToTarget();//通知删除失败
						}
					}).start();					
				}           		
			}
		});
	}
	
}

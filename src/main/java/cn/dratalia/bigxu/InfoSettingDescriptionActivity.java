/*
 * Lets the user edit the profile signature, kept in the shared Setting.userInfo.description and
 * capped at 50 characters. The fragment fills the field from Setting, shows a live
 * remaining-character count, and on save sends every profile field with the new description
 * through HomePage.updateUserInfo on a background thread. That worker reads the JSON "result" and,
 * on 1, updates Setting.userInfo and the local database, then posts the code to UpdateInfoHandler.
 * The handler resets the progress UI and either shows a message or finishes. The activity also
 * finishes whenever it is paused.
 */
package cn.dratalia.bigxu;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.dratalia.base.HomePage;
import cn.dratalia.data.DBUserInfo;
import cn.dratalia.lib.Functions;
import cn.dratalia.setting.Setting;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.ref.WeakReference;

public class InfoSettingDescriptionActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_setting_description);
		getSupportActionBar().hide();
		// Add the fragment only on first creation; after recreation the fragment manager restores
		// the existing one, and adding again would stack a second copy into the container.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, new PlaceholderFragment()).commit();
		}
	}

	/**
	 * The view fields are package-private so the static UpdateInfoHandler can reach progressBar
	 * and saveButton through its weak reference.
	 */
	public static class PlaceholderFragment extends Fragment {

		EditText descriptionEditText = null;
		private ImageView avatarImageView = null;
		TextView leftNumsTextView = null;
		Button saveButton = null;
		ProgressBar progressBar = null;
		/**
		 * A Handler built without a Looper binds to the looper of the thread that constructs the
		 * fragment, here the main thread in onCreate, so messages from the worker thread run where
		 * views may be touched.
		 */
		UpdateInfoHandler updateInfoHandler = new UpdateInfoHandler(this);

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_info_setting_description, container, false);
			descriptionEditText = (EditText) rootView.findViewById(R.id.infosettingdescription_fragment_description);
			leftNumsTextView = (TextView) rootView.findViewById(R.id.infosettingdescription_fragment_leftnums);
			saveButton = (Button) rootView.findViewById(R.id.infosettingdescription_fragment_descriptionbtn);
			avatarImageView = (ImageView) rootView.findViewById(R.id.infosettingdescription_fragment_top_avatar);
			progressBar = (ProgressBar) rootView.findViewById(R.id.infosettingdescription_fragment_progress);

			// 初始化
			descriptionEditText.setText(Setting.userInfo.description);
			Setting.imageLoader.displayImage("drawable://2130837816", avatarImageView, Setting.displayImageOptionsForTopAvatar);

			// 监听输入框的焦点变化，显示剩余输入数字个数以及隐藏
			descriptionEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// The count shows only while focused and while room remains: 12 characters
					// shows "38", while exactly 50 shows blank instead of "0".
					if (hasFocus == true && 50 - descriptionEditText.getText().toString().length() > 0) {
						leftNumsTextView.setText(String.valueOf(50 - descriptionEditText.getText().toString().length()));
					} else {
						leftNumsTextView.setText("");
					}
				}
			});

			// 监听输入框的字数变化，显示剩余输入数字个数
			descriptionEditText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Over-long input is trimmed, e.g. pasting to 53 characters calls setText with
					// the first 50; that re-enters this watcher with length 50, and both passes
					// end showing "0".
					int length = descriptionEditText.getText().toString().length();
					if (length <= 0) {
						leftNumsTextView.setText("");
					} else if (length > 50) {
						descriptionEditText.setText(descriptionEditText.getText().toString().substring(0, 50));
						leftNumsTextView.setText("0");
					} else {
						leftNumsTextView.setText(String.valueOf(50 - length));
					}
				}
			});

			saveButton.setOnClickListener(new View.OnClickListener() {

				// Kept as a listener field rather than a local so the Runnable below can read it;
				// each click overwrites it.
				String description = "";

				@Override
				public void onClick(View v) {
					description = descriptionEditText.getText().toString();
					if (description.length() > 50) {
						Toast.makeText(getActivity(), "请填写合法的签名", Toast.LENGTH_LONG).show();
					} else if (description.equals(Setting.userInfo.description)) {
						getActivity().finish();
					} else {
						// The button stays disabled until the handler re-enables it, so only one
						// request runs from this screen at a time.
						progressBar.setVisibility(View.VISIBLE);
						saveButton.setEnabled(false);
						new Thread(new Runnable() {
							@Override
							public void run() {
								HomePage homePage = new HomePage();
								// The server call resends the whole profile, with every field
								// except the description read from Setting at the moment the
								// thread runs.
								String response = homePage.updateUserInfo(Setting.userAccount.username, Setting.userInfo.gender, Setting.userInfo.birthday, Setting.userInfo.hometown, Setting.userInfo.city, description);
								if (Functions.isJson(response)) {
									try {
										JSONTokener JsonParser = new JSONTokener(response);
										// A missing or non-integer "result" throws JSONException
										// and is reported as code 0, a plain failure.
										int result = ((JSONObject) JsonParser.nextValue()).getInt("result");
										if (result == 1) {
											// Memory and the database are updated before the
											// message is sent, so the profile is already stored
											// when the handler finishes the activity.
											Setting.userInfo.description = description;
											DBUserInfo dbUserInfo = new DBUserInfo(Setting.getDB(getActivity()));
											dbUserInfo.updateInfo(Setting.userInfo);
										}
										// The server code is passed through as msg.what: the
										// handler treats 1 as success, -100 as a network error and
										// any other value as a failure.
										updateInfoHandler.obtainMessage(result).sendToTarget();
									} catch (JSONException e) {
										e.printStackTrace();
										updateInfoHandler.obtainMessage(0).sendToTarget();
									}
								} else {
									// A response that is not JSON counts as a network error.
									updateInfoHandler.obtainMessage(-100).sendToTarget();
								}
							}
						}).start();
					}
				}
			});
			return rootView;
		}

		public static class UpdateInfoHandler extends Handler {

			/**
			 * A weak reference keeps a pending message from holding the fragment alive after its
			 * activity is gone.
			 */
			private WeakReference<PlaceholderFragment> placeholderFragment = null;
			private PlaceholderFragment thePlaceholderFragment = null;

			public UpdateInfoHandler(PlaceholderFragment tpf) {
				placeholderFragment = new WeakReference<PlaceholderFragment>(tpf);
			}

			@Override
			public void handleMessage(Message msg) {
				thePlaceholderFragment = placeholderFragment.get();
				// Replies are dropped if the fragment was collected, is detached, or its activity
				// is finishing.
				if (thePlaceholderFragment == null || thePlaceholderFragment.getActivity() == null || thePlaceholderFragment.getActivity().isFinishing()) {
					return;
				}
				thePlaceholderFragment.progressBar.setVisibility(View.GONE);
				thePlaceholderFragment.saveButton.setEnabled(true);
				if (msg.what == 1) {
					Toast.makeText(thePlaceholderFragment.getActivity(), "成功更新签名", Toast.LENGTH_LONG).show();
					thePlaceholderFragment.getActivity().finish();
				} else if (msg.what == -100) {
					Toast.makeText(thePlaceholderFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(thePlaceholderFragment.getActivity(), "更新失败，请重试", Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the foreground closes the screen, so a save still in flight reaches the handler
		// only to be dropped by its finishing check.
		finish();
	}
}

/*
 * Lets the user change the account name stored in Setting.userAccount.username, following the same
 * flow as the description screen. Save rejects an empty name or one over 50 characters, closes if
 * the name is unchanged, and otherwise sends the new name with the rest of the profile from
 * Setting.userInfo on a background thread. On result 1 the worker updates Setting.userAccount and
 * DBUserAccount, then posts the result code to UpdateInfoHandler, which resets the UI and shows a
 * message or finishes. The activity finishes on pause.
 */
package cn.dratalia.bigxu;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.dratalia.base.HomePage;
import cn.dratalia.data.DBUserAccount;
import cn.dratalia.lib.Functions;
import cn.dratalia.setting.Setting;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.ref.WeakReference;

public class InfoSettingNameActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_setting_name);
		getSupportActionBar().hide();
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, new PlaceholderFragment()).commit();
		}
	}

	public static class PlaceholderFragment extends Fragment {

		EditText nameEditText = null;
		Button saveButton = null;
		ProgressBar progressBar = null;
		/**
		 * Bound to the main thread's looper because the fragment is built in onCreate, so the
		 * worker's messages are handled on the UI thread.
		 */
		UpdateInfoHandler updateInfoHandler = new UpdateInfoHandler(this);
		private ImageView avatarImageView = null;

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_info_setting_name, container, false);
			nameEditText = (EditText) rootView.findViewById(R.id.infosettingname_fragment_name);
			saveButton = (Button) rootView.findViewById(R.id.infosettingname_fragment_namebtn);
			progressBar = (ProgressBar) rootView.findViewById(R.id.infosettingname_fragment_progress);
			avatarImageView = (ImageView) rootView.findViewById(R.id.infosettingname_fragment_avatar);

			// 初始化
			nameEditText.setText(Setting.userAccount.username);
			Setting.imageLoader.displayImage("drawable://2130837816", avatarImageView, Setting.displayImageOptionsForTopAvatar);

			saveButton.setOnClickListener(new View.OnClickListener() {

				// Held as a field so the worker Runnable can read the name captured at click time.
				String name = "";

				@Override
				public void onClick(View v) {
					name = nameEditText.getText().toString();
					// No character counter or trimming here, so both the empty case and the
					// 50-character limit are checked only on save.
					if (name.equals("") || name.length() > 50) {
						Toast.makeText(getActivity(), "请填写合法的姓名", Toast.LENGTH_LONG).show();
					} else if (name.equals(Setting.userAccount.username)) {
						getActivity().finish();
					} else {
						progressBar.setVisibility(View.VISIBLE);
						saveButton.setEnabled(false);
						new Thread(new Runnable() {
							@Override
							public void run() {
								HomePage homePage = new HomePage();
								// The new name goes in as the username argument while the other
								// fields come unchanged from Setting.userInfo.
								String response = homePage.updateUserInfo(name, Setting.userInfo.gender, Setting.userInfo.birthday, Setting.userInfo.hometown, Setting.userInfo.city, Setting.userInfo.description);
								if (Functions.isJson(response)) {
									try {
										JSONTokener JsonParser = new JSONTokener(response);
										int result = ((JSONObject) JsonParser.nextValue()).getInt("result");
										if (result == 1) {
											// Only the in-memory account and its database row
											// change on success; Setting.userInfo is untouched.
											Setting.userAccount.username = name;
											DBUserAccount dbUserAccount = new DBUserAccount(Setting.getDB(getActivity()));
											dbUserAccount.updateInfo(Setting.userAccount);
										}
										updateInfoHandler.obtainMessage(result).sendToTarget();
									} catch (JSONException e) {
										e.printStackTrace();
										// Unlike the description screen, unparsable JSON here is
										// reported as -100, the network-error message, instead of
										// a generic failure.
										updateInfoHandler.obtainMessage(-100).sendToTarget();
									}
								} else {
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

			private WeakReference<PlaceholderFragment> placeholderFragment = null;
			private PlaceholderFragment thePlaceholderFragment = null;

			public UpdateInfoHandler(PlaceholderFragment tpf) {
				placeholderFragment = new WeakReference<PlaceholderFragment>(tpf);
			}

			@Override
			public void handleMessage(Message msg) {
				thePlaceholderFragment = placeholderFragment.get();
				// Drop the reply when the fragment is gone, detached, or its activity is
				// finishing.
				if (thePlaceholderFragment == null || thePlaceholderFragment.getActivity() == null || thePlaceholderFragment.getActivity().isFinishing()) {
					return;
				}
				thePlaceholderFragment.progressBar.setVisibility(View.GONE);
				thePlaceholderFragment.saveButton.setEnabled(true);
				if (msg.what == 1) {
					Toast.makeText(thePlaceholderFragment.getActivity(), "成功更新姓名", Toast.LENGTH_LONG).show();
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
		// Closing on pause means a reply that arrives after the user leaves is discarded.
		finish();
	}
}

/*
 * Shows a screen about permissions with one button that opens the system details page for this
 * app, falling back to the application list, and one that closes the screen. The "from" intent
 * extra decides the close button's label and whether it opens HomeActivity first.
 */
package cn.dratalia.bigxu;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;

import cn.dratalia.setting.Setting;

public class PermissionActivity extends ActionBarActivity {

	private Button cancelButton = null;
	private Button settingButton = null;
	private int from = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_permission);
		getSupportActionBar().hide();

		cancelButton = (Button) findViewById(R.id.permission_activity_okbtn);
		settingButton = (Button) findViewById(R.id.permission_activity_settingbtn);
		// Without the extra, from is 0, giving the "close" label and no navigation to
		// HomeActivity.
		from = getIntent().getIntExtra("from", 0);

		settingButton.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("InlinedApi")
			@Override
			public void onClick(View v) {
				try {
					Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
					// The package URI points the settings screen at this app's own details page.
					localIntent.setData(Uri.parse("package:cn.dratalia.bigxu"));
					startActivity(localIntent);
				} catch (ActivityNotFoundException e) {
					// Used when no activity handles the app-details action.
					startActivity(new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS"));
				}
			}

		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only from == 1 opens HomeActivity before this screen finishes; other nonzero
				// values change just the label.
				if (from == 1) {
					startActivity(new Intent(PermissionActivity.this, HomeActivity.class));
				}
				finish();
			}

		});
		if (from != 0) {
			cancelButton.setText("完成");
		} else {
			cancelButton.setText("关闭");
		}
		// Runs on every creation, including recreation after a configuration change.
		Setting.saveSettingNotification(1);
	}
}

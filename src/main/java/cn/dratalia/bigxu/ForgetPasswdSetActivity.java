/*
 * Sets a new login password using an SMS captcha that arrives in the launching Intent under
 * "hsmscaptcha". The activity only hosts one fragment, which checks the two password fields and
 * sends the update request on a background thread. That thread turns the reply into an integer
 * code and posts it to SetHandler on the UI thread. SetHandler restores the form, then opens
 * HomeActivity, stays on the page, or returns to SigninActivity. The activity finishes on every
 * pause, so any screen started from here replaces it.
 */
package cn.dratalia.bigxu;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.dratalia.base.SettingPage;
import cn.dratalia.lib.Functions;
import cn.dratalia.setting.Setting;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.ref.WeakReference;

/**
 * 通过短信验证码设置新的登录密码。
 * 该Activity在onPause()时，就调用finish()。
 */
public class ForgetPasswdSetActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_passwd_set);

        getSupportActionBar().hide();
        // After a recreation the fragment manager restores the fragment itself, so adding it again
        // here would stack a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment()).commit();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Because this runs on every pause, starting HomeActivity or SigninActivity from the
        // fragment also ends this activity, and Back will not lead here again.
        this.finish();
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
          
    	EditText passwdEditText = null;
    	EditText confirmEditText = null;
    	Button okButton = null;
		private Button skipButton = null;
    	ProgressBar progressBar = null;
    	/**
    	 * Filled from the Intent in onCreateView; getStringExtra gives null if the extra is
    	 * absent, and that value is sent to the server unchanged.
    	 */
    	String hsmscaptcha = "";
		private TextView nameTextView = null;
		private ImageView avatarImageView = null;
		
        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View rootView = inflater.inflate(
                    R.layout.fragment_forget_passwd_set, container, false);
            
            passwdEditText = (EditText)rootView.findViewById(
            		R.id.forgetpasswdset_fragment_passwd);
            confirmEditText = (EditText) rootView.findViewById(
            		R.id.forgetpasswdset_fragment_confirm);
            progressBar = (ProgressBar) rootView.findViewById(
            		R.id.forgetpasswdset_fragment_progress);
            okButton = (Button)rootView.findViewById(
            		R.id.forgetpasswdset_fragment_okbtn);
            skipButton = (Button)rootView.findViewById(
            		R.id.forgetpasswdset_fragment_skiptn);
            nameTextView = (TextView)rootView.findViewById(
            		R.id.forgetpasswdset_fragment_name);
            avatarImageView = (ImageView) rootView.findViewById(
            		R.id.forgetpasswdset_fragment_avatar);
            
            //显示该用户头像
			Setting.imageLoader.displayImage(Setting.getAvatar(1), 
					avatarImageView, 
					Setting.displayImageOptionsForTopAvatar);
			nameTextView.setText(Setting.userAccount.username);
            
			//获得验证码
            hsmscaptcha = getActivity().getIntent().getStringExtra(
            		"hsmscaptcha");
            
            skipButton.setOnClickListener(
            		new OnClickListener() {
            			
            			// Kept per listener instance; starting at 0 makes the first press always
            			// just warn, since the current time minus 0 is far over 2000.
            			private long lastClickSkipTime = 0l;

						@Override
						public void onClick(View view) {
							//距上次点击超过2秒则只提示，2秒内再次点击则跳过
							if(System.currentTimeMillis() - lastClickSkipTime > 2000){
		    	            	final Toast toast = Toast.makeText(getActivity(),
		    	            			"再按一次跳过密码设置", Toast.LENGTH_LONG);
		    	                toast.show();
		    	                
		    	                //震动
		    	                Vibrator vibrator = (Vibrator) getActivity()
		    	                		.getSystemService(Service.VIBRATOR_SERVICE);
		    	                vibrator.vibrate(100);
		    	                
		    	                lastClickSkipTime = System.currentTimeMillis();
		    	                
			    	        //跳进Home
							} else {
								getActivity().startActivity(new Intent( getActivity(),
		    	        			HomeActivity.class));	
							}
							
						}
            	
            });

            okButton.setOnClickListener(
					new OnClickListener() {
						
						String passwd = "";
						private String confirm = "";
						// Built while onCreateView runs on the UI thread, so the handler binds to
						// the main looper and handleMessage may touch views; one handler serves
						// every press.
						SetHandler setHandler = new SetHandler(PlaceholderFragment.this);

						@Override
						public void onClick(View v) {
							passwd = passwdEditText.getText().toString().trim();
							confirm = confirmEditText.getText().toString().trim();
							// Lengths are counted after trim, so 6 to 30 characters inclusive are
							// accepted; for example "  abc12  " trims to 5 and is rejected.
							if(passwd.length() < 6 || passwd.length() >30 ){
								Toast.makeText(getActivity(), "请输入合法的新密码", Toast.LENGTH_LONG).show();
								passwdEditText.requestFocus();
								passwdEditText.setSelection(passwdEditText.getText().toString().length());
							} else if(! passwd.equals(confirm)) {
								Toast.makeText(getActivity(), "新的密码与确认密码不一致",
										Toast.LENGTH_LONG).show();
								confirmEditText.requestFocus();
	                            confirmEditText.setSelection(
	                            		confirmEditText.getText().toString().length());
							} else {
								progressBar.setVisibility(View.VISIBLE);
								// Disabling blocks a second request while one is pending;
								// SetHandler re-enables it for every result code.
								okButton.setEnabled(false);
								new Thread(new Runnable(){

									@Override
									public void run() {
										SettingPage settingPage = new SettingPage();
										
										// The request blocks, so it runs off the UI thread, and
										// this thread only sends message codes instead of touching
										// views.
										String result = settingPage.updatePasswdByHSMSCaptcha(
												passwd,hsmscaptcha);	
										//如果是json格式
										if(Functions.isJson(result)) {
											JSONTokener JsonParser = new JSONTokener(result);
											JSONObject JSONObj = null;
											try {
												JSONObj = (JSONObject)JsonParser.nextValue();
												// The server's "result" integer becomes msg.what
												// directly; if the key is missing or not a number,
												// getInt throws and the catch below sends -100
												// instead.
												setHandler.obtainMessage(
														JSONObj.getInt("result")).sendToTarget();
												
											} catch (JSONException e) {
												e.printStackTrace();
												setHandler.obtainMessage(-100).sendToTarget();
											}
										} else {	//返回值不是json格式
											// -100 is the local code for a reply that could not be
											// read, shown to the user as a network error.
											setHandler.obtainMessage(-100).sendToTarget();
										}
										
									}}).start();
								}
						}
	            	}
            );
            return rootView;
        }
        
        static class SetHandler extends Handler {
        	
        	private PlaceholderFragment thePlaceholderFragment = null;
        	/**
        	 * A weak reference lets a message that is still pending avoid keeping a removed
        	 * fragment alive.
        	 */
        	private WeakReference<PlaceholderFragment> placeholderFragment = null;

			public SetHandler(PlaceholderFragment placeholderFragment) {
				this.placeholderFragment = new WeakReference<PlaceholderFragment>(placeholderFragment);
			}
			
			@Override
			public void handleMessage(Message msg) {
				thePlaceholderFragment = placeholderFragment.get();
				// The result is dropped once the fragment is gone or its activity is finishing,
				// which happens whenever the user left the page before the reply came, since the
				// activity finishes on pause.
				if(thePlaceholderFragment == null ||
						thePlaceholderFragment.getActivity() == null ||
						thePlaceholderFragment.getActivity().isFinishing() ){
					return;
				}
				
				
				// Done before branching so the form is usable again whatever code arrived.
				thePlaceholderFragment.okButton.setEnabled(true);
				thePlaceholderFragment.progressBar.setVisibility(View.GONE);
				
				
				// 1 means success and opens Home, -1 keeps the user here to retype, and -100 is
				// the local read failure; any other value, such as 0, falls to the last branch.
				if(msg.what == 1){
					Toast.makeText(thePlaceholderFragment.getActivity(), 
							"成功设置密码", Toast.LENGTH_LONG).show();
					
					thePlaceholderFragment.getActivity().startActivity(
							new Intent(thePlaceholderFragment.getActivity(), HomeActivity.class));
				} else if(msg.what == -1){
					Toast.makeText(thePlaceholderFragment.getActivity(), 
							"失败，新密码不合法，请重输", Toast.LENGTH_LONG).show();
				} else if(msg.what == -100) {
					Toast.makeText(thePlaceholderFragment.getActivity(), 
							"网络错误，请重输", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(thePlaceholderFragment.getActivity(), 
							"失败，请重新获得验证码", Toast.LENGTH_LONG).show();
					
					// Back to SigninActivity's SMS-code page (tab "2") for a new code.
					Intent intent = new Intent(thePlaceholderFragment.getActivity(), SigninActivity.class);
			        intent.putExtra("tab", "2");
			        thePlaceholderFragment.getActivity().startActivity(intent);
				}
			}
        }

    }


}

package cn.dratalia.bigxu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.dratalia.base.IndexPage;
import cn.dratalia.lib.Functions;
import cn.dratalia.lib.TabFragmentPagerAdapter;
import cn.dratalia.setting.Setting;
import cn.dratalia.sync.SyncHome;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.ref.WeakReference;

/**
 * 登录页面：0 皕需号登录，1 注册，2 短信验证码登录（忘记密码）
 */
public class SigninActivity extends ActionBarActivity {

    private ViewPager viewPager = null;
    private TextView[] tabTextViews = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);
        getSupportActionBar().hide();

        tabTextViews = new TextView[]{(TextView) findViewById(R.id.signin_activity_signin),
                (TextView) findViewById(R.id.signin_activity_signup),
                (TextView) findViewById(R.id.signin_activity_captcha)};
        viewPager = (ViewPager) findViewById(R.id.signin_activity_viewpager);
        TabFragmentPagerAdapter tabFragmentPagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
        tabFragmentPagerAdapter.getFragments().add(new SigninFragment());
        tabFragmentPagerAdapter.getFragments().add(new SignupFragment());
        tabFragmentPagerAdapter.getFragments().add(new CaptchaFragment());
        viewPager.setAdapter(tabFragmentPagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTab(position);
            }
        });
        for (int i = 0; i < tabTextViews.length; i++) {
            final int item = i;
            tabTextViews[i].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    viewPager.setCurrentItem(item);
                }
            });
        }
        // ForgetPasswdSetActivity asks for page 2 with the String "2" after a refused code
        String tab = getIntent().getStringExtra("tab");
        viewPager.setCurrentItem(tab == null ? 0 : Integer.parseInt(tab));
        updateTab(viewPager.getCurrentItem());
    }

    private void updateTab(int item) {
        for (int i = 0; i < tabTextViews.length; i++) {
            tabTextViews[i].setTextColor(i == item ? Color.rgb(0, 0, 0) : Color.rgb(153, 153, 153));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 记录最终打开的界面，WelcomeActivity读取
        Setting.instanceBundle = new Bundle();
        Setting.instanceBundle.putString("ACTIVITY", "SigninActivity");
    }

    /**
     * 各页共用：进度条、结果Handler，以及登录成功之后的保存和同步
     */
    public static abstract class SigninBaseFragment extends Fragment {
        ProgressBar progressBar = null;
        SigninHandler signinHandler = new SigninHandler(this);
        Context appContext = null;

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            appContext = activity.getApplicationContext();
        }

        /**
         * 在工作线程中调用。result 1：保存皕需号，同步账号资料，然后由Handler打开next；
         * 否则把结果码交给Handler（非JSON为-100）。
         */
        void afterSignin(String response, final Intent next) {
            if (Functions.isJson(response)) {
                try {
                    JSONObject JSONObj = (JSONObject) new JSONTokener(response).nextValue();
                    int result = JSONObj.getInt("result");
                    if (result == 1) {
                        Setting.saveHid(JSONObj.getInt("hid"));
                        SyncHome syncHome = new SyncHome();
                        syncHome.setOnSyncUserAccountCallBack(new SyncHome.SyncUserAccountCallBack() {
                            @Override
                            public void OnSyncUserAccountCallBack(int _result, String message) {
                                signinHandler.obtainMessage(_result, _result == 1 ? next : null).sendToTarget();
                            }
                        });
                        syncHome.syncUserAccount(appContext);
                    } else {
                        signinHandler.obtainMessage(result).sendToTarget();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    signinHandler.obtainMessage(-100).sendToTarget();
                }
            } else {
                signinHandler.obtainMessage(-100).sendToTarget();
            }
        }

        /**
         * 发送短信验证码（arg1为1的结果）
         */
        void sendCaptcha(final String mobile, final boolean forSignup) {
            if (mobile.equals("")) {
                Toast.makeText(getActivity(), "请输入手机号码", Toast.LENGTH_LONG).show();
                return;
            }
            progressBar.setVisibility(View.VISIBLE);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    IndexPage indexPage = new IndexPage();
                    String response = forSignup ? indexPage.sendHSMSCaptcha(mobile, Setting.getIPAddress())
                            : indexPage.getHSMSCaptcha(mobile, Setting.getIPAddress());
                    int result = -100;
                    if (Functions.isJson(response)) {
                        try {
                            result = new JSONObject(response).getInt("result");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    signinHandler.obtainMessage(result, 1, 0).sendToTarget();
                }
            }).start();
        }

        void onResult(int result, int arg1) {
            if (result == -100) {
                Toast.makeText(getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
            } else if (arg1 == 1) {
                if (result == 1) {
                    Toast.makeText(getActivity(), "验证码已发出，可能需要等待1分钟", Toast.LENGTH_LONG).show();
                } else if (result <= -300 && result >= -303) {
                    Toast.makeText(getActivity(), "手机号码限制发送，请稍后再试", Toast.LENGTH_LONG).show();
                } else if (result == -5) {
                    Toast.makeText(getActivity(), "该手机号码已注册", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), "请输入正确的手机号码", Toast.LENGTH_LONG).show();
                }
            } else {
                onSigninResult(result);
            }
        }

        abstract void onSigninResult(int result);

        static class SigninHandler extends Handler {
            private WeakReference<SigninBaseFragment> fragment = null;

            public SigninHandler(SigninBaseFragment fragment) {
                this.fragment = new WeakReference<SigninBaseFragment>(fragment);
            }

            @Override
            public void handleMessage(Message msg) {
                SigninBaseFragment theFragment = fragment.get();
                if (theFragment != null && theFragment.getActivity() != null && !theFragment.getActivity().isFinishing()) {
                    theFragment.progressBar.setVisibility(View.GONE);
                    if (msg.obj instanceof Intent) {
                        theFragment.startActivity((Intent) msg.obj);
                        theFragment.getActivity().finish();
                    } else {
                        theFragment.onResult(msg.what, msg.arg1);
                    }
                }
            }
        }
    }

    // 皕需号和密码登录
    public static class SigninFragment extends SigninBaseFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_signin, container, false);
            final EditText hidEditText = (EditText) rootView.findViewById(R.id.signin_fragment_hid);
            final EditText passwdEditText = (EditText) rootView.findViewById(R.id.signin_fragment_passwd);
            progressBar = (ProgressBar) rootView.findViewById(R.id.signin_fragment_progress);
            rootView.findViewById(R.id.signin_fragment_okbtn).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    final String hid = hidEditText.getText().toString().trim();
                    final String passwd = passwdEditText.getText().toString();
                    if (hid.equals("")) {
                        Toast.makeText(getActivity(), "请输入皕需号", Toast.LENGTH_LONG).show();
                    } else if (passwd.equals("")) {
                        Toast.makeText(getActivity(), "请输入密码", Toast.LENGTH_LONG).show();
                    } else {
                        final Intent next = new Intent(getActivity(), HomeActivity.class);
                        progressBar.setVisibility(View.VISIBLE);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                afterSignin(new IndexPage().signin(hid, passwd), next);
                            }
                        }).start();
                    }
                }
            });
            return rootView;
        }

        @Override
        void onSigninResult(int result) {
            if (result == -1) {
                Toast.makeText(getActivity(), "该皕需号不存在", Toast.LENGTH_LONG).show();
            } else if (result == -2) {
                Toast.makeText(getActivity(), "密码错误", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), "登录失败，请重试", Toast.LENGTH_LONG).show();
            }
        }
    }

    // 注册：名称、手机、验证码、密码
    public static class SignupFragment extends SigninBaseFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_signup, container, false);
            final EditText nameEditText = (EditText) rootView.findViewById(R.id.signup_fragment_name);
            final EditText mobileEditText = (EditText) rootView.findViewById(R.id.signup_fragment_mobile);
            final EditText captchaEditText = (EditText) rootView.findViewById(R.id.signup_fragment_captcha);
            final EditText passwdEditText = (EditText) rootView.findViewById(R.id.signup_fragment_passwd);
            progressBar = (ProgressBar) rootView.findViewById(R.id.signup_fragment_progress);
            rootView.findViewById(R.id.signup_fragment_sendbtn).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    sendCaptcha(mobileEditText.getText().toString().trim(), true);
                }
            });
            rootView.findViewById(R.id.signup_fragment_okbtn).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    final String name = nameEditText.getText().toString().trim();
                    final String mobile = mobileEditText.getText().toString().trim();
                    final String captcha = captchaEditText.getText().toString().trim();
                    final String passwd = passwdEditText.getText().toString();
                    if (name.equals("") || name.length() > 50) {
                        Toast.makeText(getActivity(), "请输入名称", Toast.LENGTH_LONG).show();
                    } else if (mobile.equals("")) {
                        Toast.makeText(getActivity(), "请输入手机号码", Toast.LENGTH_LONG).show();
                    } else if (captcha.equals("")) {
                        Toast.makeText(getActivity(), "请输入验证码", Toast.LENGTH_LONG).show();
                    } else if (passwd.length() < 6 || passwd.length() > 30) {
                        Toast.makeText(getActivity(), "密码为6-30位字符", Toast.LENGTH_LONG).show();
                    } else {
                        final Intent next = new Intent(getActivity(), HomeActivity.class);
                        progressBar.setVisibility(View.VISIBLE);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                afterSignin(new IndexPage().signup(name, mobile, captcha, passwd), next);
                            }
                        }).start();
                    }
                }
            });
            return rootView;
        }

        @Override
        void onSigninResult(int result) {
            if (result == -1) {
                Toast.makeText(getActivity(), "请输入正确的手机号码", Toast.LENGTH_LONG).show();
            } else if (result == -2) {
                Toast.makeText(getActivity(), "验证码错误", Toast.LENGTH_LONG).show();
            } else if (result == -5) {
                Toast.makeText(getActivity(), "该手机号码已注册", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), "注册失败，请重试", Toast.LENGTH_LONG).show();
            }
        }
    }

    // 手机和短信验证码登录；忘记密码时登录后到ForgetPasswdSetActivity设置新密码
    public static class CaptchaFragment extends SigninBaseFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_signin_captcha, container, false);
            final EditText mobileEditText = (EditText) rootView.findViewById(R.id.signincaptcha_fragment_mobile);
            final EditText captchaEditText = (EditText) rootView.findViewById(R.id.signincaptcha_fragment_captcha);
            progressBar = (ProgressBar) rootView.findViewById(R.id.signincaptcha_fragment_progress);
            rootView.findViewById(R.id.signincaptcha_fragment_sendbtn).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    sendCaptcha(mobileEditText.getText().toString().trim(), false);
                }
            });
            View.OnClickListener signinListener = new View.OnClickListener() {
                public void onClick(View v) {
                    final String mobile = mobileEditText.getText().toString().trim();
                    final String captcha = captchaEditText.getText().toString().trim();
                    if (mobile.equals("")) {
                        Toast.makeText(getActivity(), "请输入手机号码", Toast.LENGTH_LONG).show();
                    } else if (captcha.equals("")) {
                        Toast.makeText(getActivity(), "请输入验证码", Toast.LENGTH_LONG).show();
                    } else {
                        final Intent next = new Intent(getActivity(), HomeActivity.class);
                        if (v.getId() == R.id.signincaptcha_fragment_forgetbtn) {
                            next.setClass(getActivity(), ForgetPasswdSetActivity.class);
                            next.putExtra("hsmscaptcha", captcha);
                        }
                        progressBar.setVisibility(View.VISIBLE);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                afterSignin(new IndexPage().signinByMobile(mobile, captcha), next);
                            }
                        }).start();
                    }
                }
            };
            rootView.findViewById(R.id.signincaptcha_fragment_okbtn).setOnClickListener(signinListener);
            rootView.findViewById(R.id.signincaptcha_fragment_forgetbtn).setOnClickListener(signinListener);
            return rootView;
        }

        @Override
        void onSigninResult(int result) {
            if (result == -1) {
                Toast.makeText(getActivity(), "该手机号码未注册", Toast.LENGTH_LONG).show();
            } else if (result == -2) {
                Toast.makeText(getActivity(), "验证码错误", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), "登录失败，请重试", Toast.LENGTH_LONG).show();
            }
        }
    }
}

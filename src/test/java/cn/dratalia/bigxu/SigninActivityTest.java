package cn.dratalia.bigxu;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import cn.dratalia.data.DBUserAccount;
import cn.dratalia.setting.Setting;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.Backend;

/** SigninActivity's pages as a new user meets them: sign up, sign in by hid and password, by SMS code, forgot password. */
public class SigninActivityTest extends StartTestBase {

    /** Taps a button and waits for the screen it opens; the sign-in is then saved and synced. */
    Intent signedIn(Activity activity, int id, Class<?> next) {
        click(activity, id);
        Intent intent = next(activity, next);
        assertEquals(Setting.getHid(), new DBUserAccount(Setting.getDB(app)).getInfoArrByPrimid(Setting.getHid()).hid);
        assertEquals(Setting.getHid(), Setting.userAccount.hid);
        return intent;
    }

    @Test
    public void signUp_sendCode_name_mobile_code_password() {
        SigninActivity activity = launch(SigninActivity.class, new Intent());
        click(activity, R.id.signin_activity_signup);
        tap(activity, R.id.signup_fragment_sendbtn, "请输入手机号码");
        type(activity, R.id.signup_fragment_mobile, "1380000");
        tap(activity, R.id.signup_fragment_sendbtn, "请输入正确的手机号码");
        type(activity, R.id.signup_fragment_mobile, "13800000001");
        tap(activity, R.id.signup_fragment_sendbtn, "验证码已发出，可能需要等待1分钟");
        tap(activity, R.id.signup_fragment_okbtn, "请输入名称");
        type(activity, R.id.signup_fragment_name, "小明");
        tap(activity, R.id.signup_fragment_okbtn, "请输入验证码");
        type(activity, R.id.signup_fragment_captcha, "000000".equals(Backend.captcha("13800000001")) ? "111111" : "000000");
        tap(activity, R.id.signup_fragment_okbtn, "密码为6-30位字符");
        type(activity, R.id.signup_fragment_passwd, "secret123");
        tap(activity, R.id.signup_fragment_okbtn, "验证码错误");
        type(activity, R.id.signup_fragment_captcha, Backend.captcha("13800000001"));
        signedIn(activity, R.id.signup_fragment_okbtn, HomeActivity.class);
        assertEquals("小明", Setting.userAccount.username);
        assertEquals("13800000001", Setting.userAccount.tel);
        // the mobile is now taken
        activity = launch(SigninActivity.class, new Intent());
        click(activity, R.id.signin_activity_signup);
        type(activity, R.id.signup_fragment_mobile, "13800000001");
        tap(activity, R.id.signup_fragment_sendbtn, "该手机号码已注册");
    }

    @Test
    public void signIn_hidAndPassword_wrongPassword_emptyFields() throws Exception {
        int hid = signUp("小红", "13800000002", "secret123");
        SigninActivity activity = launch(SigninActivity.class, new Intent());
        tap(activity, R.id.signin_fragment_okbtn, "请输入皕需号");
        type(activity, R.id.signin_fragment_hid, String.valueOf(hid + 1));
        tap(activity, R.id.signin_fragment_okbtn, "请输入密码");
        type(activity, R.id.signin_fragment_passwd, "secret123");
        tap(activity, R.id.signin_fragment_okbtn, "该皕需号不存在");
        type(activity, R.id.signin_fragment_hid, String.valueOf(hid));
        type(activity, R.id.signin_fragment_passwd, "secret124");
        tap(activity, R.id.signin_fragment_okbtn, "密码错误");
        assertEquals(0, Math.max(0, Setting.getHid()));
        type(activity, R.id.signin_fragment_passwd, "secret123");
        signedIn(activity, R.id.signin_fragment_okbtn, HomeActivity.class);
        assertEquals(hid, Setting.getHid());
        // the launcher, still in the same process, comes back to the sign-in screen it was left on
        Robolectric.buildActivity(SigninActivity.class).setup().pause();
        assertEquals(SigninActivity.class.getName(), route());
    }

    @Test
    public void signInBySmsCode() throws Exception {
        int hid = signUp("小刚", "13800000003", "secret123");
        SigninActivity activity = launch(SigninActivity.class, new Intent().putExtra("tab", "2"));
        tap(activity, R.id.signincaptcha_fragment_okbtn, "请输入手机号码");
        type(activity, R.id.signincaptcha_fragment_mobile, "13800000004");
        tap(activity, R.id.signincaptcha_fragment_sendbtn, "请输入正确的手机号码");
        type(activity, R.id.signincaptcha_fragment_mobile, "13800000003");
        tap(activity, R.id.signincaptcha_fragment_okbtn, "请输入验证码");
        tap(activity, R.id.signincaptcha_fragment_sendbtn, "验证码已发出，可能需要等待1分钟");
        String code = Backend.captcha("13800000003");
        type(activity, R.id.signincaptcha_fragment_captcha, code.equals("000000") ? "111111" : "000000");
        tap(activity, R.id.signincaptcha_fragment_okbtn, "验证码错误");
        type(activity, R.id.signincaptcha_fragment_captcha, code);
        signedIn(activity, R.id.signincaptcha_fragment_okbtn, HomeActivity.class);
        assertEquals(hid, Setting.getHid());
        // forgot password (the code page's second button, then ForgetPasswdSetActivity): ForgetPasswdSetActivityTest
    }
}

package cn.dratalia.bigxu;

import static cn.dratalia.bigxu.SettingActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import cn.dratalia.base.IndexPage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.Backend;

public class ForgetPasswdSetActivityTest extends AppTestBase {

    static void assertStarted(Activity from, Class<?> type) {
        waitUntil(type.getSimpleName(), 10000, () -> shadowOf(from).peekNextStartedActivity() != null);
        assertEquals(type.getName(), nextStarted(from).getComponent().getClassName());
    }

    @Test
    public void newPasswordWithTheSigninCode_thenHome() throws Exception {
        int hid = signUp("小明", "13800000001", "secret123");
        Activity signin = launch(SigninActivity.class, new Intent().putExtra("tab", "2"));
        type(signin, R.id.signincaptcha_fragment_mobile, "13800000001");
        click(signin, R.id.signincaptcha_fragment_sendbtn);
        toast("验证码已发出，可能需要等待1分钟");
        type(signin, R.id.signincaptcha_fragment_captcha, Backend.captcha("13800000001"));
        click(signin, R.id.signincaptcha_fragment_forgetbtn);
        waitUntil("the next screen", 10000, () -> shadowOf(signin).peekNextStartedActivity() != null);
        Activity set = launch(ForgetPasswdSetActivity.class, nextStarted(signin));
        assertEquals("小明", ((TextView) set.findViewById(R.id.forgetpasswdset_fragment_name)).getText().toString());

        type(set, R.id.forgetpasswdset_fragment_passwd, "12345");
        click(set, R.id.forgetpasswdset_fragment_okbtn);
        assertEquals("请输入合法的新密码", ShadowToast.getTextOfLatestToast());
        type(set, R.id.forgetpasswdset_fragment_passwd, "newpass1");
        type(set, R.id.forgetpasswdset_fragment_confirm, "newpass2");
        click(set, R.id.forgetpasswdset_fragment_okbtn);
        assertEquals("新的密码与确认密码不一致", ShadowToast.getTextOfLatestToast());
        type(set, R.id.forgetpasswdset_fragment_confirm, "newpass1");
        click(set, R.id.forgetpasswdset_fragment_okbtn);
        toast("成功设置密码");
        assertStarted(set, HomeActivity.class);
        assertEquals(1, new JSONObject(new IndexPage().signin(String.valueOf(hid), "newpass1")).getInt("result"));
    }

    @Test
    public void wrongCodeBackToSignin_andSkip() throws Exception {
        newUser("小明", "13800000001");
        Activity set = launch(ForgetPasswdSetActivity.class, new Intent().putExtra("hsmscaptcha", "0000"));
        type(set, R.id.forgetpasswdset_fragment_passwd, "newpass1");
        type(set, R.id.forgetpasswdset_fragment_confirm, "newpass1");
        click(set, R.id.forgetpasswdset_fragment_okbtn);
        toast("失败，请重新获得验证码");
        Intent back = nextStarted(set);
        assertEquals(SigninActivity.class.getName() + " 2", back.getComponent().getClassName() + " " + back.getStringExtra("tab"));

        click(set, R.id.forgetpasswdset_fragment_skiptn);
        assertEquals("再按一次跳过密码设置", ShadowToast.getTextOfLatestToast());
        click(set, R.id.forgetpasswdset_fragment_skiptn);
        assertStarted(set, HomeActivity.class);
    }
}

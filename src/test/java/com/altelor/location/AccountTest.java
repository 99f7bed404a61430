/*
 * Robolectric tests that drive the account screens end to end against a stub server. Inherited
 * helpers handle clicks, waits and screen hand-off, and StubServer.lastCode supplies the SMS code
 * the server issued for a phone. Some steps happen at once on the main thread and are asserted
 * directly; steps that go through the server are awaited with waitFor or waitToast. Static state
 * is shared, including AccountProvider's user and AbsListViewBaseActivity.sVersion, so tests that
 * change it reset it or log in first.
 */
package com.altelor.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.altelor.location.http.UserHttp;
import com.altelor.location.provider.AccountProvider;
import com.altelor.location.ui.AbsListViewBaseActivity;
import com.altelor.location.ui.ActivityChargeList;
import com.altelor.location.ui.ActivityLogin;
import com.altelor.location.ui.ActivityRegister;
import com.altelor.location.ui.ActivitySetting;
import com.altelor.location.ui.ActivityZone;
import com.altelor.location.ui.HomeActivity;
import com.altelor.location.model.Version;
import com.xmch.xmcharge.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** Login, header, profile and logout; register, reset and modify password; settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppHarness {

    /**
     * Location is granted before the build, so every call creates a fresh HomeActivity whose setup
     * runs with the permission already held. The first test relies on this to simulate a restart.
     */
    private static HomeActivity home() {
        grantLocation();
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * The view with this id must be an EditText, or the cast throws.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void waitToast(String text) {
        // String.valueOf turns a missing toast into the text "null", which never matches the
        // Chinese texts awaited, so polling simply continues.
        waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /** Logs in on the login screen with the SMS code that the stub server printed. */
    private static void codeLogin(ActivityLogin login, String phone) {
        type(login, R.id.et_phone, phone);
        // Waiting for the sent-toast before reading lastCode matters: the stub only holds a code
        // for the phone once it has handled this request.
        click(login, R.id.tv_get_code);
        waitToast("验证码已发送");
        type(login, R.id.et_code, StubServer.lastCode(phone));
        click(login, R.id.btn_login);
        // The login screen finishing is taken as the sign that the server accepted the code.
        waitFor(login::isFinishing);
    }

    private static int avatar(ImageView view) {
        // Returns the resource id the view's drawable was created from, or 0 when there is no
        // drawable, so results compare directly with R.drawable ids.
        return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void loginFromHeaderShowsNicknameThenProfileLogsOut() throws Exception {
        HomeActivity home = home();
        // The station list is built before login. Its header must therefore change to the nickname
        // while it is already open, not only when it is created.
        View stations = (View) Robolectric.buildActivity(ActivityChargeList.class).setup().get()
                .findViewById(R.id.iv_list_headtop).getParent();
        // With no user logged in, tapping the home header opens the login screen.
        click(home, R.id.iv_headtop);
        ActivityLogin login = next(home);
        codeLogin(login, PHONE1);
        assertEquals("张三", text(home, R.id.tv_name));
        assertEquals("张三", ((TextView) stations.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(TOKEN1, AccountProvider.getCurrentUser().memberToken);
        // Started again, a user without an avatar keeps the layout's icon in both headers.
        HomeActivity restarted = home();
        assertEquals("张三", text(restarted, R.id.tv_name));
        assertEquals(R.drawable.icon_avatar, avatar(restarted.findViewById(R.id.iv_headtop)));
        // A new station list, built after login, shows the same default avatar in its own header.
        assertEquals(R.drawable.icon_avatar, avatar(Robolectric.buildActivity(ActivityChargeList.class).setup().get()
                .findViewById(R.id.iv_list_headtop)));

        // Once logged in, the same header tap opens the profile screen instead of login.
        click(home, R.id.iv_headtop);
        ActivityZone zone = next(home);
        assertEquals("张三", text(zone, R.id.tv_nickname));
        assertEquals(PHONE1, text(zone, R.id.tv_phone));
        // Exit finishes the profile, clears the stored login, and resets the name in both open
        // headers to the login label.
        click(zone, R.id.tv_exit);
        assertTrue(zone.isFinishing());
        assertFalse(AccountProvider.isLogined());
        assertEquals("登录", text(home, R.id.tv_name));
        assertEquals("登录", ((TextView) stations.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongCodeAndGuardsScreens() throws Exception {
        HomeActivity home = home();
        // The order and wallet entries both redirect to login while no one is logged in.
        for (int entry : new int[]{R.id.ll_order, R.id.ll_wallet}) {
            click(home, entry);
            assertEquals(ActivityLogin.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        // The phone check runs first for both login and code request, before anything reaches the
        // server, so the toast is already there to assert.
        click(login, R.id.btn_login);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        click(login, R.id.tv_get_code);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_phone, PHONE1);
        click(login, R.id.btn_login);
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        // The code is sent to the server, so the refusal comes back asynchronously and has to be
        // awaited.
        type(login, R.id.et_code, "000000x");
        click(login, R.id.btn_login);
        waitToast("验证码错误");
        assertFalse(login.isFinishing());
        assertFalse(AccountProvider.isLogined());
        assertEquals("登录", text(home, R.id.tv_name));
        // A user made by code login has no password: password login refuses it.
        codeLogin(login, "13900000007");
        // UserHttp.login answers inline here, so the result's message is read without waiting.
        assertEquals("用户名或密码错误", UserHttp.getInstance().login("13900000007", "pass#1").message);
    }

    /** Register (pwd_model 0) from the login screen: code, countdown, result_code 0, the new password logs in. */
    @Test
    public void registerFromLoginScreen() throws Exception {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        click(login, R.id.tv_register);
        // The register screen is not started for real. The captured intent, carrying pwd_model 0,
        // is used to build it by hand.
        Intent request = shadowOf(login).getNextStartedActivity();
        assertEquals(0, request.getIntExtra("pwd_model", -1));
        ActivityRegister register = Robolectric.buildActivity(ActivityRegister.class, request).setup().get();
        // The protocol link is visible in register mode; reset mode further down hides it.
        assertEquals(View.VISIBLE, register.findViewById(R.id.show_protocol).getVisibility());
        String phone = "13900000009";
        type(register, R.id.account_et, phone);
        TextView resend = register.findViewById(R.id.verify_code_get);
        click(register, R.id.verify_code_get);
        waitFor(() -> !resend.isEnabled());
        // After a successful code request the button is disabled and counts down from 100.
        assertEquals("重新发送(100)", resend.getText().toString());
        // Advancing the main looper 100 seconds plays out the whole countdown, which re-enables
        // the button and restores its label.
        ShadowLooper.idleMainLooper(100, TimeUnit.SECONDS);
        assertTrue(resend.isEnabled());
        assertEquals("发送验证码", resend.getText().toString());
        type(register, R.id.password_et, "pass#1");
        type(register, R.id.verify_et, StubServer.lastCode(phone));
        click(register, R.id.confirm_btn);
        waitFor(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertEquals(0, shadowOf(register).getResultIntent().getIntExtra("result_code", -1));
        // The register result is handed back to the login screen by hand, since nothing in the
        // test delivers activity results on its own.
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, shadowOf(register).getResultIntent());
        assertEquals("操作成功，请登录", ShadowToast.getTextOfLatestToast());
        // A code of "0" means the server accepted the new password.
        assertEquals("0", UserHttp.getInstance().login(phone, "pass#1").code);
    }

    /** The checks in order, the code type per model (1 register, 3 reset/modify), server refusals. */
    @Test
    public void registerAndResetChecks() throws Exception {
        // The screen is built without extras, unlike the reset and modify screens later, which
        // arrive through real intents.
        ActivityRegister register = Robolectric.buildActivity(ActivityRegister.class).setup().get();
        click(register, R.id.confirm_btn);
        assertEquals("账号名不能为空", ShadowToast.getTextOfLatestToast());
        click(register, R.id.verify_code_get);
        assertEquals("账号名不能为空", ShadowToast.getTextOfLatestToast());
        type(register, R.id.account_et, PHONE1);
        click(register, R.id.confirm_btn);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        // "ab#1" has a special character but only 4 characters; "abc123" is long enough but has
        // none. Both get the same message.
        for (String weak : new String[]{"ab#1", "abc123"}) {
            type(register, R.id.password_et, weak);
            click(register, R.id.confirm_btn);
            assertEquals("密码至少6位，且包含特殊字符", ShadowToast.getTextOfLatestToast());
        }
        // "abc123#" passes: 7 characters including '#'. The next check, the empty code, is then
        // reached.
        type(register, R.id.password_et, "abc123#");
        click(register, R.id.confirm_btn);
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        click(register, R.id.verify_code_get);
        // PHONE1 is already registered, so the server refuses the code request. The button staying
        // enabled shows the countdown only starts on success.
        waitToast("Get verify code failed: 该手机号已注册");
        assertTrue(register.findViewById(R.id.verify_code_get).isEnabled());
        // Even the dummy code "1" reaches the server, which answers with the registered-phone
        // refusal behind the "Register Failed: " prefix.
        type(register, R.id.verify_et, "1");
        click(register, R.id.confirm_btn);
        waitToast("Register Failed: 该手机号已注册");
        assertFalse(register.isFinishing());

        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        // Forgot-password opens the same ActivityRegister in reset mode.
        click(login, R.id.tv_forget_pwd);
        ActivityRegister reset = next(login);
        assertEquals(View.GONE, reset.findViewById(R.id.show_protocol).getVisibility());
        assertEquals(reset.getString(R.string.reset_pwd), ((TextView) reset.findViewById(R.id.password_et)).getHint().toString());
        // Reset refuses the opposite case from register: a number that was never registered.
        type(reset, R.id.account_et, "13900000008");
        click(reset, R.id.verify_code_get);
        waitToast("Get verify code failed: 该手机号未注册");
        type(reset, R.id.account_et, PHONE2);
        type(reset, R.id.password_et, "new#pwd");
        // With a registered phone and a wrong code, the server rejects the reset itself.
        type(reset, R.id.verify_et, "1");
        click(reset, R.id.confirm_btn);
        waitToast("Reset password failed: 验证码错误");
        // A real code must be requested before the reset can go through.
        click(reset, R.id.verify_code_get);
        waitFor(() -> !reset.findViewById(R.id.verify_code_get).isEnabled());
        type(reset, R.id.verify_et, StubServer.lastCode(PHONE2));
        click(reset, R.id.confirm_btn);
        waitFor(reset::isFinishing);
        assertEquals(0, shadowOf(reset).getResultIntent().getIntExtra("result_code", -1));
        // The old password no longer matters; the new one logs in.
        assertEquals("0", UserHttp.getInstance().login(PHONE2, "new#pwd").code);
    }

    /** Settings from the drawer: version, the newer one, modify password (pwd_model 2) for the user. */
    @Test
    public void settingsShowVersionAndModifyPassword() throws Exception {
        login(PHONE1, TOKEN1, "张三");
        // sVersion is static, so it is cleared first. That makes the settings screen see no newer
        // version, whatever earlier tests stored.
        AbsListViewBaseActivity.sVersion = null;
        HomeActivity home = home();
        click(home, R.id.ll_setting);
        ActivitySetting setting = next(home);
        assertEquals("V1.0", text(setting, R.id.tv_version));
        assertEquals(View.GONE, setting.findViewById(R.id.tv_new_version).getVisibility());
        // Modify password reaches ActivityRegister from settings and uses the modify hint.
        click(setting, R.id.ll_modify_pwd);
        ActivityRegister modify = next(setting);
        assertEquals(modify.getString(R.string.modify_pwd), ((TextView) modify.findViewById(R.id.password_et)).getHint().toString());
        type(modify, R.id.account_et, PHONE1);
        click(modify, R.id.verify_code_get);
        waitFor(() -> !modify.findViewById(R.id.verify_code_get).isEnabled());
        type(modify, R.id.password_et, "mod!fy");
        type(modify, R.id.verify_et, StubServer.lastCode(PHONE1));
        click(modify, R.id.confirm_btn);
        waitFor(modify::isFinishing);
        assertEquals(0, shadowOf(modify).getResultIntent().getIntExtra("result_code", -1));
        assertEquals("0", UserHttp.getInstance().login(PHONE1, "mod!fy").code);

        // Version code 2 counts as newer than the running V1.0, so the settings screen shows the
        // new-version label with its name.
        AbsListViewBaseActivity.sVersion = new Version(new JSONObject("{\"versionCode\":2,\"versionName\":\"1.1.0\"}"));
        try {
            setting = Robolectric.buildActivity(ActivitySetting.class).setup().get();
            assertEquals(View.VISIBLE, setting.findViewById(R.id.tv_new_version).getVisibility());
            assertEquals("新版本 V1.1.0", text(setting, R.id.tv_new_version));
        } finally {
            // Resetting in finally keeps the static value from leaking into later tests, even if
            // an assertion fails.
            AbsListViewBaseActivity.sVersion = null;
        }
    }
}

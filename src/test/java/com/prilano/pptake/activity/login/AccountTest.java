/*
 * Runs the account screens, covering registration, password and phone-code sign-in, two social
 * buttons, finding a password and resetting it, against the server Harness runs. Check codes are
 * read straight from that server with lastCheckCode(phone, purpose): registration uses \"2\",
 * phone sign-in \"3\" and find-password \"1\". Each test uses its own phone numbers and user
 * names, so one test's accounts and codes cannot clash with another's. Screens are driven by
 * setting EditText text and calling performClick. Replies from the server arrive later, so the
 * tests wait with Harness.waitFor on a toast, a dialog or the activity finishing. Success is read
 * from Global.userInfo and the stored preferences.
 */
package com.prilano.pptake.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.brivara.digitalprint.activity.ProductInfoActivity;
import com.brivara.digitalprint.model.Global;
import com.brivara.stubs.server.PrintServer;
import com.prilano.pptake.Harness;
import com.prilano.pptake.R;
import com.prilano.pptake.utils.PPtakeSharedPrefence;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, sign-in, find and reset password through the app's screens against the print-service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void registerSendsCodeAndMakesAccountOnce() throws Exception {
        PrintServer server = Harness.server();
        PPtakeRegisteActivity screen = Robolectric.buildActivity(PPtakeRegisteActivity.class).setup().get();
        // The code is read from the server after the sent dialog has been dismissed.
        String code = requestRegisterCode(server, screen, "13570010001");
        // The terms link opens a product page.
        click(screen, R.id.txt_register_tiaokuan);
        assertEquals(ProductInfoActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // An empty field or two different passwords: their message, and no request (no progress dialog).
        fillRegister(screen, "", "secret1", "secret1", code);
        assertToastAndNothingSent(screen, "请输入用户名");
        fillRegister(screen, "acct_reg", "secret1", "secret2", code);
        assertToastAndNothingSent(screen, "两次密码输入不一致");

        // The same code is still accepted, because the two failed attempts above never reached the
        // server.
        fillRegister(screen, "acct_reg", "secret1", "secret1", code);
        click(screen, R.id.activity_regist_btn);
        Harness.waitFor(screen::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

        // A fresh phone and code with the same user name is refused by name, and the screen stays
        // open.
        PPtakeRegisteActivity again = Robolectric.buildActivity(PPtakeRegisteActivity.class).setup().get();
        fillRegister(again, "acct_reg", "secret1", "secret1", requestRegisterCode(server, again, "13570010002"));
        click(again, R.id.activity_regist_btn);
        waitForToast("账号名已注册");
        assertFalse(again.isFinishing());
    }

    @Test
    public void passwordLoginIsRememberedAndHandedToSdk() throws Exception {
        // Registers first so that the sign-in has an account to find.
        register("登录测试", "pass123", "13570010011");
        PPtakeLoginActivity screen = Robolectric.buildActivity(PPtakeLoginActivity.class).setup().get();
        // The screen opens on the phone form, as phoneCodeLogin types there without switching.
        // This button switches to the name and password fields.
        click(screen, R.id.button_activityLogin_normalView_exchange);
        type(screen, R.id.edittext_activityLogin_normalView_username, "登录测试");

        // One character off from the registered password.
        type(screen, R.id.edittext_activityLogin_normalView_password, "pass124");
        click(screen, R.id.button_activityLogin_normalView_login);
        waitForToast("用户名或密码错误");
        assertFalse(screen.isFinishing());

        type(screen, R.id.edittext_activityLogin_normalView_password, "pass123");
        click(screen, R.id.button_activityLogin_normalView_login);
        Harness.waitFor(screen::isFinishing);

        // Reads back what the screen stored on sign-in.
        PPtakeSharedPrefence prefs = new PPtakeSharedPrefence(screen);
        JSONObject stored = new JSONObject(prefs.getUserInfo());
        assertEquals("登录测试", stored.getString("UserName"));
        assertEquals("13570010011", stored.getString("Mobile"));
        assertTrue(prefs.getUserLoginState());
        assertTrue(prefs.isRemember());
        assertEquals(stored.getString("UserID"), Global.userInfo.getString("UserID"));

        assertEquals("", prefs.getPassword()); // the password itself is not kept
        // A fresh screen fills in the remembered user name but leaves the password empty.
        PPtakeLoginActivity next = Robolectric.buildActivity(PPtakeLoginActivity.class).setup().get();
        assertEquals("登录测试", text(next, R.id.edittext_activityLogin_normalView_username));
        assertEquals("", text(next, R.id.edittext_activityLogin_normalView_password));
    }

    @Test
    public void phoneCodeLogin() throws Exception {
        PrintServer server = Harness.server();
        PPtakeLoginActivity screen = Robolectric.buildActivity(PPtakeLoginActivity.class).setup().get();
        // requestLoginCode has already typed the phone number, so only the code is typed next.
        String code = requestLoginCode(server, screen, "13570010021");

        type(screen, R.id.edittext_activityLogin_phoneView_password, code);
        click(screen, R.id.button_activityLogin_phoneView_login);

        Harness.waitFor(screen::isFinishing);
        assertEquals("13570010021", Global.userInfo.getString("Mobile"));
        assertTrue(new PPtakeSharedPrefence(screen).getUserLoginState());
    }

    @Test
    public void qqLoginThroughStandInAccountAndWeChatIsNotInstalled() throws Exception {
        Harness.server();
        PPtakeLoginActivity screen = Robolectric.buildActivity(PPtakeLoginActivity.class).setup().get();

        // The first social button only shows its toast here, and the screen stays open.
        click(screen, R.id.wx_login_linearlayout);
        assertEquals("没有安装微信,请先安装微信!", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // The second social button completes sign-in. Its account is stored as well as held in
        // memory.
        click(screen, R.id.qq_login_linearlayout);
        Harness.waitFor(screen::isFinishing);
        assertEquals("and_qq", Global.userInfo.getString("LoginType"));
        assertEquals(com.tencent.connect.UserInfo.NICKNAME, Global.userInfo.getString("RealName"));
        JSONObject stored = new JSONObject(new PPtakeSharedPrefence(screen).getUserInfo());
        assertEquals(Global.userInfo.getString("UserID"), stored.getString("UserID"));
    }

    @Test
    public void findPasswordThenResetThenNewPasswordLogsIn() throws Exception {
        PrintServer server = Harness.server();
        register("acct_find", "oldpass1", "13570010031");

        PPtakeFindPassword find = Robolectric.buildActivity(PPtakeFindPassword.class).setup().get();
        type(find, R.id.activity_find_password_username, "acct_find");
        type(find, R.id.activity_find_password_phone, "13570010031");
        // The find screen's request is stored under purpose \"1\".
        click(find, R.id.activity_find_password_phone_get_code);
        waitForCodeSentDialog();
        type(find, R.id.activity_find_password_phone_code, server.lastCheckCode("13570010031", "1"));
        click(find, R.id.activity_find_password_btn);
        // peek leaves the intent in place so that the next line can take it.
        Harness.waitFor(() -> shadowOf(find).peekNextStartedActivity() != null);
        Intent toReset = shadowOf(find).getNextStartedActivity();
        assertEquals(PPtakeResetPassword.class.getName(), toReset.getComponent().getClassName());

        PPtakeResetPassword reset = Robolectric.buildActivity(PPtakeResetPassword.class, toReset).setup().get();
        type(reset, R.id.activity_reset_pwd, "newpass1");
        type(reset, R.id.activity_reset_again_pwd, "newpass2");
        // Mismatched passwords are caught on the screen itself, so the toast is present at once
        // without any wait.
        click(reset, R.id.activity_reset_sure_btn);
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.activity_reset_pwd, "newpass1");
        type(reset, R.id.activity_reset_again_pwd, "newpass1");
        click(reset, R.id.activity_reset_sure_btn);
        waitForToast("密码重置成功");
        Intent toLogin = shadowOf(reset).getNextStartedActivity();
        assertEquals(PPtakeLoginActivity.class.getName(), toLogin.getComponent().getClassName());

        // The sign-in screen is built from the intent the reset screen started.
        PPtakeLoginActivity login = Robolectric.buildActivity(PPtakeLoginActivity.class, toLogin).setup().get();
        click(login, R.id.button_activityLogin_normalView_exchange);
        type(login, R.id.edittext_activityLogin_normalView_username, "acct_find");
        type(login, R.id.edittext_activityLogin_normalView_password, "newpass1");
        click(login, R.id.button_activityLogin_normalView_login);
        Harness.waitFor(login::isFinishing);
        assertEquals("acct_find", Global.userInfo.getString("UserName"));
    }

    /** The service's check codes as the screens meet them: one phone and purpose each, used once. */
    @Test
    public void checkCodesHoldForTheirPhoneAndPurposeOnce() throws Exception {
        PrintServer server = Harness.server();
        String phone = "13570010041";
        PPtakeRegisteActivity register = Robolectric.buildActivity(PPtakeRegisteActivity.class).setup().get();
        String registerCode = requestRegisterCode(server, register, phone);
        // otherCode gives a well-formed six-digit code that is one higher, so it is wrong for this
        // phone.
        fillRegister(register, "acct_codes", "secret1", "secret1", otherCode(registerCode));
        click(register, R.id.activity_regist_btn);
        waitForToast("验证码已失效");

        // The registration code is offered for phone sign-in and refused.
        PPtakeLoginActivity login = Robolectric.buildActivity(PPtakeLoginActivity.class).setup().get();
        type(login, R.id.edittext_activityLogin_phoneView_phone, phone);
        type(login, R.id.edittext_activityLogin_phoneView_password, registerCode);
        click(login, R.id.button_activityLogin_phoneView_login);
        waitForToast("验证码错误或已失效");

        String loginCode = requestLoginCode(server, login, phone);
        type(login, R.id.edittext_activityLogin_phoneView_password, loginCode);
        click(login, R.id.button_activityLogin_phoneView_login);
        Harness.waitFor(login::isFinishing);

        // A second use of the same sign-in code is refused.
        PPtakeLoginActivity again = Robolectric.buildActivity(PPtakeLoginActivity.class).setup().get();
        type(again, R.id.edittext_activityLogin_phoneView_phone, phone);
        type(again, R.id.edittext_activityLogin_phoneView_password, loginCode);
        click(again, R.id.button_activityLogin_phoneView_login);
        waitForToast("验证码错误或已失效");
        assertFalse(again.isFinishing());
    }

    /** The phone-number rules as the get-code buttons apply them: a wrong number gets its message and no code. */
    @Test
    public void wrongPhoneNumbersGetNoCode() throws Exception {
        PrintServer server = Harness.server();
        PPtakeLoginActivity login = Robolectric.buildActivity(PPtakeLoginActivity.class).setup().get();
        // Each pair holds a typed number and the toast it must get: empty, a number starting 12,
        // and ten digits.
        String[][] loginCases = {
                {"", "请输入手机号码"}, {"12570010051", "请填写正确的手机号码"}, {"1357001005", "请填写正确的手机号码"},
        };
        for (String[] c : loginCases) {
            type(login, R.id.edittext_activityLogin_phoneView_phone, c[0]);
            click(login, R.id.login_phone_get_code);
            // The typed number is the assert message, so a failure names its case.
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
        }
        PPtakeRegisteActivity register = Robolectric.buildActivity(PPtakeRegisteActivity.class).setup().get();
        // For a ten-digit number, the register screen shows a different message than the sign-in
        // screen.
        String[][] registerCases = {{"23570010051", "请填写正确的手机号码"}, {"1357001005", "手机号码为11位"}};
        for (String[] c : registerCases) {
            type(register, R.id.activity_regist_binding_phone, c[0]);
            click(register, R.id.activity_regist_get_code_btn);
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
        }
        // No sign-in code was made for a refused number.
        assertNull(server.lastCheckCode("12570010051", "3"));
    }

    // ---- steps on the screens ----

    /** Makes an account through the register screen. */
    private static void register(String user, String password, String phone) throws Exception {
        PPtakeRegisteActivity screen = Robolectric.buildActivity(PPtakeRegisteActivity.class).setup().get();
        fillRegister(screen, user, password, password, requestRegisterCode(Harness.server(), screen, phone));
        click(screen, R.id.activity_regist_btn);
        Harness.waitFor(screen::isFinishing);
    }

    private static String requestRegisterCode(PrintServer server, PPtakeRegisteActivity screen, String phone) throws Exception {
        type(screen, R.id.activity_regist_binding_phone, phone);
        click(screen, R.id.activity_regist_get_code_btn);
        waitForCodeSentDialog();
        String code = server.lastCheckCode(phone, "2");
        assertNotNull(code);
        return code;
    }

    private static String requestLoginCode(PrintServer server, PPtakeLoginActivity screen, String phone) throws Exception {
        // Remembers the previous code, so a code left from an earlier request cannot satisfy the
        // wait.
        String before = server.lastCheckCode(phone, "3");
        type(screen, R.id.edittext_activityLogin_phoneView_phone, phone);
        click(screen, R.id.login_phone_get_code);
        // No sent dialog is awaited here; the wait ends once the server holds a new code for the
        // phone.
        Harness.waitFor(() -> server.lastCheckCode(phone, "3") != null && !server.lastCheckCode(phone, "3").equals(before));
        return server.lastCheckCode(phone, "3");
    }

    private static void fillRegister(Activity screen, String user, String password, String again, String code) {
        type(screen, R.id.activity_regist_username, user);
        type(screen, R.id.activity_regist_password, password);
        type(screen, R.id.activity_regist_again_password, again);
        type(screen, R.id.activity_regist_phone_code, code);
    }

    private static void waitForCodeSentDialog() throws Exception {
        Harness.waitFor(() -> Harness.dialogTexts().contains("验证码发送成功，请注意查收"));
        Harness.clickDialogButton("确定");
    }

    private static void assertToastAndNothingSent(Activity screen, String message) {
        click(screen, R.id.activity_regist_btn);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertNull(Harness.latestDialog());
    }

    private static void waitForToast(String message) throws Exception {
        // Polls because the toast appears only after the server answers.
        Harness.waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String otherCode(String code) {
        // Adds one, wraps at a million and pads with zeros to six digits: 004211 becomes 004212
        // and 999999 becomes 000000. parseInt reads the leading zeros as decimal.
        return String.format("%06d", (Integer.parseInt(code) + 1) % 1000000);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    private static void click(Activity screen, int id) {
        // No looper idle follows, unlike SelectImageTest's click, so callers that need the result
        // wait for it themselves.
        screen.findViewById(id).performClick();
    }
}

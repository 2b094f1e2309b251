/*
 * Covers the personal screens. The first test signs in as a new server user through a login
 * request, then walks the phone screen: the number shown masked, unbinding through a confirmation
 * dialog, and changing the number in BindPhoneActivity with the check code the server recorded.
 * The second test calls the online service page's WebViewClient directly: a tel: link starts a
 * view intent with the same URI, while another link is kept by the client without starting any
 * activity.
 */
package com.brivara.digitalprint.activity.personal;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.model.Global;
import com.brivara.digitalprint.network.CallService;
import com.brivara.digitalprint.network.PPtakeCallService;
import com.brivara.stubs.server.PrintServer;
import com.prilano.pptake.Harness;
import com.prilano.pptake.bean.response.LoginResponseBean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonalTest {

    @Test
    public void phoneIsMaskedUnboundAndChanged() throws Exception {
        PrintServer server = Harness.server();
        signIn();
        Intent intent = new Intent().putExtra("phoneNo", "13812345678");
        PhoneActivity phone = Robolectric.buildActivity(PhoneActivity.class, intent).setup().get();
        // The phone screen keeps the first three and the last four digits: 13812345678 is shown as
        // 138****5678.
        assertTrue(Harness.texts(phone.getWindow().getDecorView()).contains("您的手机号码：138****5678"));

        phone.findViewById(R.id.button_activityPhone_unbind).performClick();
        assertTrue(Harness.dialogTexts().contains("您确定要解除绑定吗？"));
        // Answering yes sends the unbind request; the success dialog appears only after the reply,
        // so the test waits for it.
        Harness.clickDialogButton("是");
        Harness.waitFor(() -> Harness.dialogTexts().contains("解绑成功"));
        Harness.clickDialogButton("确定");
        assertTrue(phone.isFinishing());

        // A new PhoneActivity is built because the first one has finished.
        phone = Robolectric.buildActivity(PhoneActivity.class, intent).setup().get();
        phone.findViewById(R.id.button_activityPhone_change).performClick();
        Intent change = shadowOf(phone).getNextStartedActivity();
        // BindType "change" gives the bind screen the title 更换手机.
        assertEquals("change", change.getStringExtra("BindType"));
        final BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, change).setup().get();
        assertEquals("更换手机", bind.getTitle().toString());
        String mobile = newMobile();
        ((EditText) bind.findViewById(R.id.editText_activityBindPhone_phone)).setText(mobile);
        bind.findViewById(R.id.button_activityBindPhone_getCode).performClick();
        // The toast comes only after the server replies to the code request.
        Harness.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) bind.findViewById(R.id.editText_activityBindPhone_code)).setText(server.lastCheckCode(mobile, "4"));
        // The code typed on the line above is the one PrintServer recorded for this number, so the
        // bind succeeds.
        bind.findViewById(R.id.button_activityBindPhone_sure).performClick();
        Harness.waitFor(() -> Harness.dialogTexts().contains("绑定成功"));
        // A successful bind writes the new number into Global.userInfo.
        assertEquals(mobile, Global.userInfo.getString("Mobile"));
        Harness.clickDialogButton("确定");
        assertTrue(bind.isFinishing());
    }

    @Test
    public void serviceOnlineDialsTelLinksAndKeepsOthers() {
        ServiceOnlineActivity activity = Robolectric.buildActivity(ServiceOnlineActivity.class).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.webView_activityServiceOnline);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://"));

        // shouldOverrideUrlLoading returns true for tel: links and starts ACTION_VIEW with the
        // unchanged URI.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:4000000000"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals(Uri.parse("tel:4000000000"), dial.getData());

        // Other links also return true, but nothing is started.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://support.example/other"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** A number no account holds yet. */
    private static String newMobile() {
        // %08d pads the random part to eight digits, so every number has 11 digits, such as
        // 13900004321 for 4321.
        return "139" + String.format("%08d", new Random().nextInt(100000000));
    }

    /** A new account of the stand-in (a first QQ sign-in), kept as the signed-in user. */
    private static void signIn() throws Exception {
        // Same single-request pattern as post() in CouponCodeListTest: a one-slot array that is
        // filled on the main looper.
        final CallService.CallData[] reply = new CallService.CallData[1];
        new PPtakeCallService(data -> reply[0] = data).callOAService("", "LoginReq",
                new JSONObject().put("UserName", "openid-" + UUID.randomUUID()).put("LoginType", "and_qq"));
        Harness.waitFor(() -> reply[0] != null);
        Global.userInfo = new LoginResponseBean(new String(reply[0].responseBody, StandardCharsets.UTF_8)).userInfo;
    }
}

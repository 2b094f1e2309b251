/*
 * Drives the order pay screen under Robolectric. It starts where an SDK screen asks the client
 * listener to pay, goes through choosing Alipay or WeChat and pressing pay, and ends with how the
 * outcome is reported. openPay builds the pay screen from the intent the listener starts.
 * lastPayResult reads the newest message logged under SDKTools.TAG, whose result string ends with
 * a state code, the order number and a notice. Each test first points the service at a server,
 * through Harness.server() or a local HttpServer, and checks failures through the latest toast and
 * that log message.
 */
package com.prilano.pptake.alipay;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.brivara.digitalprint.activity.gifts.GiftsProductInfoActivity;
import com.brivara.digitalprint.model.Global;
import com.brivara.digitalprint.utils.SDKTools;
import com.prilano.pptake.Harness;
import com.prilano.pptake.R;
import com.prilano.pptake.utils.PPtakeTools;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.LocalWXAPI;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderPayTest {

    /**
     * Alipay path: with the zfb option checked, pressing pay runs until the screen finishes by
     * itself. Then the toast and the logged result must both carry state code 1 for this order.
     */
    @Test
    public void alipayAnswersUnpaidSoTheSdkHearsOfTheFailure() throws Exception {
        Harness.server();
        final OrderPayActivity pay = openPay("1990", "PN20260001");
        // total_pay is shown divided by 100 with two decimals, so "1990" becomes 19.90.
        assertEquals("19.90", ((TextView) pay.findViewById(R.id.txt_pay_money)).getText().toString());

        pay.findViewById(R.id.img_zfb_check).performClick();
        pay.findViewById(R.id.btn_pay).performClick();
        // The pay call does not finish at once, so the test polls until the activity is finishing
        // instead of asserting straight after the click.
        Harness.waitFor(pay::isFinishing);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(lastPayResult().endsWith("statecode={1};order_no={PN20260001};notify={支付失败};"));
    }

    @Test
    public void wechatGetsThePrepayOrderOfTheServiceAndBackReportsAFailure() throws Exception {
        Harness.server();
        // lastReq is static and outlives each test, so it is cleared first; otherwise the wait
        // below could pass on a request left by an earlier test.
        LocalWXAPI.lastReq = null;
        OrderPayActivity pay = openPay("5", "PN20260002");
        // "5" divided by 100 gives 0.05, so the leading zero is kept.
        assertEquals("0.05", ((TextView) pay.findViewById(R.id.txt_pay_money)).getText().toString());

        pay.findViewById(R.id.img_wx_check).performClick();
        pay.findViewById(R.id.btn_pay).performClick();
        // The WeChat request goes out only after the prepay reply arrives, so the test waits for
        // it rather than reading it right after the click.
        Harness.waitFor(() -> LocalWXAPI.lastReq != null);
        PayReq req = (PayReq) LocalWXAPI.lastReq;
        assertEquals("wxstandin0000001 1900000001 Sign=WXPay", req.appId + " " + req.partnerId + " " + req.packageValue);
        // Checks the shape of the prepay id, a 32-character nonce and a 32-digit uppercase hex
        // signature; the screen stays open while it waits for the WeChat app to answer.
        assertTrue(req.prepayId.startsWith("wx") && req.nonceStr.length() == 32 && req.sign.matches("[0-9A-F]{32}"));
        assertFalse(pay.isFinishing());

        // the app to pay with is not there: the user goes back
        pay.findViewById(com.brivara.digitalprint.R.id.button_activityBase_backBtn).performClick();
        // Going back finishes the screen and reports the same failure string and state code as the
        // Alipay path.
        assertTrue(pay.isFinishing());
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(lastPayResult().endsWith("statecode={1};order_no={PN20260002};notify={支付失败};"));
    }

    @Test
    public void aPayReplyWithoutItsOrderShowsAFailure() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build
        // Global.serviceAddress.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            // The reply carries a status and an empty error message but no order, the case the
            // test name describes.
            byte[] reply = "<PayRsp><Status>1</Status><ErrorMsg></ErrorMsg></PayRsp>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        http.start();
        Global.serviceAddress = "http://127.0.0.1:" + http.getAddress().getPort();
        final OrderPayActivity pay = openPay("100", "PN20260003");
        pay.findViewById(R.id.img_zfb_check).performClick();
        pay.findViewById(R.id.btn_pay).performClick();
        // Each failed press of pay adds exactly one toast, so counts of 1 and then 2 show that
        // both Alipay and WeChat fail on this reply and that neither closes the screen.
        Harness.waitFor(() -> ShadowToast.shownToastCount() == 1);
        pay.findViewById(R.id.img_wx_check).performClick();
        pay.findViewById(R.id.btn_pay).performClick();
        Harness.waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
        // After this server stops at once, Harness.server() is called again, because
        // Global.serviceAddress still names the stopped server.
        http.stop(0);
        Harness.server();
    }

    /** The app opens the SDK; an SDK screen asks the app to pay for the order. */
    private static OrderPayActivity openPay(String totalPayFen, String printNo) {
        // GiftsProductInfoActivity plays the SDK screen that first opens the SDK and then requests
        // payment.
        Activity sdkScreen = Robolectric.buildActivity(GiftsProductInfoActivity.class).setup().get();
        SDKTools.showPPTakeWith(sdkScreen, "");
        // Taking the first started intent off the queue here means the next one read is the pay
        // intent.
        shadowOf(sdkScreen).getNextStartedActivity();   // the SDK's first screen
        // All order values are strings, including the amount.
        Map<Object, Object> order = new HashMap<Object, Object>();
        order.put("total_pay", totalPayFen);
        order.put("accept_phone", "13812345678");
        order.put("print_no", printNo);
        PPtakeTools.getInstance().clientListener.payForPPTakeProduct(sdkScreen, order);
        Intent intent = shadowOf(sdkScreen).getNextStartedActivity();
        // Fails if the listener started any screen other than OrderPayActivity.
        assertEquals(OrderPayActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(OrderPayActivity.class, intent).setup().get();
    }

    /**
     * Returns the newest message under SDKTools.TAG; with no such message, logs.get(-1) throws.
     */
    private static String lastPayResult() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(SDKTools.TAG);
        return logs.get(logs.size() - 1).msg;
    }
}

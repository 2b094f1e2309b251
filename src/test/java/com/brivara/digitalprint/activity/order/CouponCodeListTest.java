/*
 * Tests the screen that lists coupon cards (type 25) or red packets (type 32). open() always hands
 * over the same three-row cart and a total of 60, plus an optional coupon list. With a null list
 * the screen loads the signed-in user's cards from the server; with a given list it splits the
 * cards into usable and unusable ones. shown() reads the adapter back as card numbers with a bar
 * before the first unusable card, and result() checks the result intent the screen closed with.
 * post() sends a single request through PPtakeCallService without any screen, and is used here to
 * sign in and bind a code.
 */
package com.brivara.digitalprint.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.bean.UserCouponCodeBean;
import com.brivara.digitalprint.model.Global;
import com.brivara.digitalprint.network.CallService;
import com.brivara.digitalprint.network.PPtakeCallService;
import com.prilano.pptake.Harness;
import com.prilano.pptake.bean.response.LoginResponseBean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CouponCodeListTest {

    /** Two rows of P2001 (2 x 3 and 1 x 4 sheets: 10 in all) and one of P1001. */
    private static final String CART = "[{\"ProductID\":\"P2001\",\"CountAll\":2,\"TemplateInfoPagesNum\":3},"
            + "{\"ProductID\":\"P1001\",\"CountAll\":1,\"TemplateInfoPagesNum\":1},"
            + "{\"ProductID\":\"P2001\",\"CountAll\":1,\"TemplateInfoPagesNum\":4}]";

    @Test
    public void loadsTheUsersCouponsBindsACodeAndReturnsThePickedOne() throws Exception {
        Harness.server();
        // A random openid makes the server create a new user, so no card bound in another run or
        // test shows up. The screen reads the UserID from Global.userInfo.
        Global.userInfo = new LoginResponseBean(post("LoginReq", new JSONObject()
                .put("UserName", "openid-" + UUID.randomUUID()).put("LoginType", "and_qq"))).userInfo;
        // The code is bound before the screen opens, so the service list holds exactly this one
        // card.
        post("BindCouponCodeReq", new JSONObject().put("UserID", Global.userInfo.get("UserID")).put("CouponCode", "YH50OFF10"));

        // no coupon list handed over: the user's coupon cards come from the service
        final CouponCodeListAcitiviy activity = open(25, null);
        final ListView list = (ListView) activity.findViewById(R.id.lv_couponcode_list);
        // A count of 2 is the header row plus the single card; shown() starts at index 1 to skip
        // the header.
        Harness.waitFor(() -> list.getAdapter().getCount() == 2);   // header + the card
        assertEquals("YH50OFF10", shown(activity));
        assertEquals("优惠卡", activity.getTitle().toString());

        activity.findViewById(R.id.btn_couponcodelist_use).performClick();
        // With an empty code field, the button shows only a toast and leaves no dialog on screen.
        assertEquals("请填写优惠卡号码", ShadowToast.getTextOfLatestToast());
        assertNull(Harness.latestDialog());

        // a red packet's code turns the screen into the red packet list
        ((EditText) activity.findViewById(R.id.et_couponcodelist_content)).setText("hb30off5");
        // A code the server files as a red packet switches the screen's title to 红包 and lists red
        // packets. The wait also covers the loading dialog closing. The code typed in lower case
        // is listed in upper case.
        activity.findViewById(R.id.btn_couponcodelist_use).performClick();
        Harness.waitFor(() -> "红包".equals(activity.getTitle().toString()) && Harness.latestDialog() == null);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("HB30OFF5", shown(activity));

        // Position 1 is the first card below the header.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // Picking a card returns isuse false together with the picked bean. The type in the result
        // is 32 because the screen switched to red packets.
        assertTrue(result(activity).startsWith("false "));
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(32, result.getIntExtra("type", 0));
        assertEquals("HB30OFF5", ((UserCouponCodeBean) result.getSerializableExtra("selectData")).getCardNo());
    }

    /** Total 60 yuan, 10 sheets of P2001: usable ones first, each group in the given order. */
    @Test
    public void usableCouponsComeFirstByAmountOrSheets() throws Exception {
        ArrayList<UserCouponCodeBean> coupons = new ArrayList<UserCouponCodeBean>();
        coupons.add(coupon("a100", "h0002", "100", "1", ""));     // amount not reached
        coupons.add(coupon("b50", "h0002", "50", "1", ""));
        coupons.add(coupon("c10", "h0004", "10", "1", "P2001"));  // 2*3 + 1*4 sheets
        coupons.add(coupon("d11", "h0004", "11", "1", "P2001"));  // one sheet short
        coupons.add(coupon("e30", "h0002", "30", "0", ""));       // status not "1"
        coupons.add(coupon("f1", "h0004", "1", "1", "P9999"));    // product not in the cart

        CouponCodeListAcitiviy cards = open(25, coupons);
        // Total 60 and 10 sheets of P2001: a100 needs 100 > 60; b50 passes; c10 needs 10 ≤ 10
        // sheets; d11 needs 11 > 10; e30 has status 0; f1's product is not in the cart. For type
        // 32 only the amount and the status count, so d11 and f1 become usable too.
        assertEquals("b50 c10 | a100 d11 e30 f1", shown(cards));
        ListView list = (ListView) cards.findViewById(R.id.lv_couponcode_list);
        // The adapter rows are header, b50, c10, a100, so position 3 is the first unusable card.
        // Tapping it leaves the screen open.
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);  // a100
        assertFalse(cards.isFinishing());

        // red packets know only the amount
        assertEquals("b50 c10 d11 f1 | a100 e30", shown(open(32, coupons)));
    }

    @Test
    public void noCouponOrBackReturnsWithoutOne() throws Exception {
        ArrayList<UserCouponCodeBean> coupons = new ArrayList<UserCouponCodeBean>();
        coupons.add(coupon("b50", "h0002", "50", "1", ""));
        CouponCodeListAcitiviy activity = open(25, coupons);
        ListView list = (ListView) activity.findViewById(R.id.lv_couponcode_list);
        // The no-use button sits in the header row at position 0.
        Button noUse = (Button) list.getAdapter().getView(0, null, list).findViewById(R.id.btn_couponcode_list_no_use);
        assertEquals("不使用优惠卡", noUse.getText().toString());
        noUse.performClick();
        // The no-use button returns isuse true and no selectData.
        assertEquals("true null", result(activity));

        activity = open(25, coupons);
        activity.findViewById(R.id.button_activityBase_backBtn).performClick();
        // Back also closes with RESULT_OK, but with isuse false and no card.
        assertEquals("false null", result(activity));
    }

    /** isuse and selectData of the result the screen closed with. */
    private static String result(CouponCodeListAcitiviy activity) {
        assertTrue(activity.isFinishing());
        // Every closing path checked here sets RESULT_OK, so callers tell the paths apart only by
        // isuse and selectData.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // selectData is appended through its string form, so a missing card reads as "null".
        return result.getBooleanExtra("isuse", false) + " " + result.getSerializableExtra("selectData");
    }

    private static CouponCodeListAcitiviy open(int type, ArrayList<UserCouponCodeBean> coupons) {
        // coupons may be null; the screen then fetches its own list, as the first test shows.
        Intent intent = new Intent().putExtra("CartList", CART).putExtra("TotalPrice", 60.0)
                .putExtra("type", type).putExtra("couponlist", coupons);
        return Robolectric.buildActivity(CouponCodeListAcitiviy.class, intent).setup().get();
    }

    /** The shown card numbers, usable ones before the bar. */
    private static String shown(CouponCodeListAcitiviy activity) {
        ListView list = (ListView) activity.findViewById(R.id.lv_couponcode_list);
        String out = "";
        // Starting at 1 skips the header row, and the bound leaves out footer rows; usability is
        // read from each bean.
        for (int i = 1; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            UserCouponCodeBean bean = (UserCouponCodeBean) list.getAdapter().getItem(i);
            // The bar goes in only once, before the first unusable card, so "b50 c10 | a100" shows
            // usable cards first.
            out += (!bean.getUsable() && !out.contains("|") ? " |" : "") + " " + bean.getCardNo();
        }
        return out.trim();
    }

    private static UserCouponCodeBean coupon(String cardNo, String code, String x, String status, String productId)
            throws Exception {
        // X holds the threshold that the test above compares with the total or with the sheet
        // count. Money and EndTime are the same for every card.
        return new UserCouponCodeBean(new JSONObject().put("CardNo", cardNo).put("CouponCode", code).put("X", x)
                .put("Status", status).put("Productid", productId).put("Money", "5").put("EndTime", "2099-12-31"));
    }

    /** One request to the stand-in through the app's call service; the reply's text. */
    private static String post(String msgType, JSONObject content) throws Exception {
        // A one-slot array lets the callback lambda store the reply. waitFor keeps running the
        // main looper until the callback has stored it.
        final CallService.CallData[] reply = new CallService.CallData[1];
        new PPtakeCallService(data -> reply[0] = data).callOAService("", msgType, content);
        Harness.waitFor(() -> reply[0] != null);
        // The reply body is decoded as UTF-8 text.
        return new String(reply[0].responseBody, StandardCharsets.UTF_8);
    }
}

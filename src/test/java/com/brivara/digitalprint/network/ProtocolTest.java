/*
 * Checks three layers below the screens. BaseResponseBean and XMLUtils turn reply XML into a
 * message type and JSON fields; StringUtils hashes passwords with MD5; PPtakeCallService reports a
 * refused connection as an error reply and drops a cancelled call. Only the last test makes
 * network calls, and it uses a local port where nothing listens instead of the Harness server.
 */
package com.brivara.digitalprint.network;

import android.os.Looper;

import com.brivara.digitalprint.bean.response.BaseResponseBean;
import com.brivara.digitalprint.utils.StringUtils;
import com.brivara.digitalprint.utils.XMLUtils;
import com.prilano.pptake.Harness;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The rules of the SDK's protocol with the print service that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

    @Test
    public void replyXmlGivesRootAndFieldTexts() throws Exception {
        // The reply mixes entity-escaped JSON inside an element, an empty element and a
        // self-closing element.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><LoginRsp><Status>1</Status><ErrorMsg></ErrorMsg>"
                + "<UserInfo>{\"RealName\":\"A&amp;B &lt;C&gt;\",\"UserID\":\"7\"}</UserInfo><Mobile/></LoginRsp>";

        // msgType is the root element's name.
        assertEquals("LoginRsp", new BaseResponseBean(xml).msgType);
        JSONObject fields = XMLUtils.ReadXmlString(xml).getJSONObject("LoginRsp");
        assertEquals("1", fields.getString("Status"));
        assertEquals("", fields.getString("ErrorMsg"));
        // Both the empty and the self-closing element read as an empty string.
        assertEquals("", fields.getString("Mobile"));
        // The XML parser unescapes the entities once, so the JSON inside parses to the plain text.
        assertEquals("A&B <C>", new JSONObject(fields.getString("UserInfo")).getString("RealName"));

        // Text that is not XML leaves msgType as an empty string instead of throwing.
        assertEquals("", new BaseResponseBean("internal error").msgType);
        try {
            XMLUtils.ReadXmlString("");
            fail("empty reply parsed");
        } catch (JSONException expected) {
            // the beans catch it and keep their defaults
        }
    }

    @Test
    public void md5IsFullLowerCaseHex() {
        // Each expected value is 32 lower-case hex digits. The second starts with zeros, so
        // leading zero bytes must be kept; the third hashes non-ASCII text, so the byte encoding
        // counts.
        assertEquals("e14fcd72fc01736928c70c08a0328de5", StringUtils.getMd5Password("123456"));
        assertEquals("0060e5f927882db9a0cd112a6d12f20b", StringUtils.getMd5Password("jk8ssl"));
        assertEquals("a827ee2c010a61c2c42047626973e60a", StringUtils.getMd5Password("密码"));
    }

    @Test
    public void unreachableServiceRepliesWithErrorAndCancelDropsTheReply() throws Exception {
        int port;
        // Binding to port 0 takes a free port; closing the socket at once leaves a port that
        // refuses connections.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        final List<CallService.CallData> replies = new ArrayList<CallService.CallData>();
        PPtakeCallService caller = new PPtakeCallService(new CallService.CallServiceListener() {
            @Override
            public void callFinish(CallService.CallData callData) {
                replies.add(callData);
            }
        });
        String url = "http://127.0.0.1:" + port;
        int dropped = caller.callOAService(url, "LoginReq", new JSONObject());
        // The first call is cancelled by its id before the second call is made, and the ids must
        // increase.
        caller.cancelCallService(dropped);
        int id = caller.callOAService(url, "LoginReq", new JSONObject());
        assertTrue(id > dropped);

        Harness.waitFor(() -> !replies.isEmpty());
        // After the first reply arrives, the sleep and one more idle give any late reply from the
        // dropped call time to be delivered, so a size of 1 shows it was discarded.
        Thread.sleep(200); // the dropped call has failed by now too
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, replies.size());
        CallService.CallData reply = replies.get(0);
        assertEquals(id, reply.id);
        assertTrue(reply.responseCode != 200);
        // A failed call carries an empty body rather than no body, along with a non-200 code and
        // the error text.
        assertEquals(0, reply.responseBody.length);
        assertEquals("网络连接失败，请检查网络", reply.errorMsg);
    }
}

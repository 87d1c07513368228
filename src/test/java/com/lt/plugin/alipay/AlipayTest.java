/*
 * Checks Alipay's two ways to pay against the PayTask stub, which answers unpaid unless a test
 * turns on its paid answer. awaitResult pumps the main looper until a result lands. It then
 * requires exactly one result, delivered on the main thread.
 */
package com.lt.plugin.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.lt.plugin.ActivityBase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlipayTest {
    private final ActivityBase activity = Robolectric.setupActivity(ActivityBase.class);
    private final List<String> results = new ArrayList<>();
    private final List<Thread> threads = new ArrayList<>();

    @After
    public void unpaid() {
        // The paid switch is static, so it is reset after each test; otherwise a paid answer would
        // leak into the next.
        PayTask.setAnswerPaid(false);
    }

    /** Runs the main looper until a result arrived, noting the thread it came on. */
    private String awaitResult() throws InterruptedException {
        // At most 500 polls 10 ms apart, about five seconds, ending early on a result.
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, results.size());
        // Only the first thread is checked, which is enough once exactly one result is required.
        assertEquals(Looper.getMainLooper().getThread(), threads.get(0));
        return results.get(0);
    }

    private void onResult(String result) {
        results.add(result);
        threads.add(Thread.currentThread());
    }

    @Test
    public void payUnpaidGivesTheWholeResult() throws Exception {
        new Alipay().pay(activity, "out_trade_no=1&total_amount=0.01", this::onResult);

        JSONObject result = new JSONObject(awaitResult());
        assertEquals(PayTask.STATUS_NOT_PAID, result.getString("resultStatus"));
        assertTrue(result.has("memo"));
        assertTrue(result.has("result"));
    }

    @Test
    public void payPaidGivesNull() throws Exception {
        PayTask.setAnswerPaid(true);
        new Alipay().pay(activity, "out_trade_no=2&total_amount=0.01", this::onResult);

        // A paid pay answers null, not the result text.
        assertNull(awaitResult());
    }

    @Test
    public void interceptUrlOfAPaidCashierPageGivesItsReturnUrl() throws Exception {
        PayTask.setAnswerPaid(true);
        String cashier = "https://mclient.alipay.com/cashier/mobilepay.htm?return_url=https%3A%2F%2Fshop.test%2Fdone%3Fo%3D3";

        assertTrue(new Alipay().interceptUrl(activity, cashier, this::onResult));
        // The return URL comes decoded: %3A, %2F, %3F and %3D become :, /, ? and =.
        assertEquals("https://shop.test/done?o=3", awaitResult());
    }

    @Test
    public void interceptUrlGivesNoCallbackWithoutAReturnUrl() throws Exception {
        assertFalse(new Alipay().interceptUrl(activity, "https://shop.test/cart", this::onResult));
        // Unpaid: the cashier page is taken, but its result has an empty return URL
        assertTrue(new Alipay().interceptUrl(activity, "https://mclient.alipay.com/cashier/mobilepay.htm?return_url=x", this::onResult));
        // The stub answers on its own thread, so the test waits and idles before checking that
        // nothing arrived.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());
    }
}

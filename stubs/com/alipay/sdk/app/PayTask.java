/*
 * Stand-in for the Alipay SDK's payment task (a payment service, not rebuilt): it takes no money and
 * answers unpaid. Only a test's own call to setAnswerPaid makes it answer paid.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.alipay.sdk.util.H5PayResultModel;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public static final String STATUS_PAID = "9000";
    public static final String STATUS_NOT_PAID = "6001";
    public static final String STATUS_FAILED = "4000";

    private static volatile boolean answerPaid = false;

    /** For tests only. */
    public static void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }

    /**
     * The activity is ignored here; the SDK's PayTask uses it to open its payment screens.
     */
    public PayTask(Activity activity) {
    }

    /** The result of paying the order: an empty order fails, any other is paid only when set so. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        // showLoading is ignored and the answer is built at once, whereas the SDK's payV2 blocks
        // while its payment screens run.
        Map<String, String> result = new HashMap<>();
        if (TextUtils.isEmpty(orderInfo)) {
            result.put("resultStatus", STATUS_FAILED);
            result.put("memo", "the order is empty");
            result.put("result", "");
        } else if (answerPaid) {
            result.put("resultStatus", STATUS_PAID);
            result.put("memo", "");
            result.put("result", orderInfo);
        } else {
            result.put("resultStatus", STATUS_NOT_PAID);
            result.put("memo", "not paid");
            result.put("result", "");
        }
        return result;
    }

    /**
     * Whether the URL is an Alipay cashier page. If so, the callback gets its result later, from
     * another thread; only a paid one carries the page's return_url.
     */
    public boolean payInterceptorWithUrl(String url, boolean showLoading, H5PayCallback callback) {
        final Uri uri = Uri.parse(url);
        final String host = uri.getHost();
        if (host == null || !(host.equals("alipay.com") || host.endsWith(".alipay.com"))) {
            return false;
        }
        final boolean paid = answerPaid;
        new Thread(() -> {
            String returnUrl = paid ? uri.getQueryParameter("return_url") : null;
            callback.onPayResult(new H5PayResultModel(paid ? STATUS_PAID : STATUS_NOT_PAID,
                    returnUrl == null ? "" : returnUrl));
        }).start();
        return true;
    }
}

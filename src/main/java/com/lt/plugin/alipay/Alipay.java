/*
 * Sends payments to the Alipay SDK's PayTask in two ways. interceptUrl hands a page URL to the
 * SDK's H5 interceptor and forwards any non-empty return URL to the callback on the UI thread. pay
 * calls payV2 on a new background thread, wraps the raw result in PayResult, and posts it as a
 * MSG_PAY_RESULT message to a PayResultHandler bound to the main looper. The handler reports
 * success as a null result and any other status as the result's string form, so callers tell the
 * outcomes apart by null versus non-null.
 */
package com.lt.plugin.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;

import core.PayPlugin;
import core.Plugin;
import core.ResultCallback;

import payment.PayResult;

public class Alipay implements Plugin,PayPlugin {
    public static final int MSG_PAY_RESULT = 1;

    @Override
    public boolean interceptUrl(final Activity activity, final String orderInfo,ResultCallback<String > callback) {
        // The SDK's boolean is returned unchanged, so the caller learns whether the URL was taken
        // over. The lambda is not assumed to run on the UI thread, which is why the callback goes
        // through runOnUiThread.
        return  new PayTask(activity).payInterceptorWithUrl(orderInfo, true, (H5PayResultModel result) -> {
            final String url = result.getReturnUrl();
            if (!TextUtils.isEmpty(url) && callback!=null) {
                activity.runOnUiThread(() -> callback.onResult(url));
            }
        });
    }

    @Override
    public void pay(Activity activity, String orderInfo,ResultCallback<String > callback) {
        final Handler handler = new PayResultHandler(callback);
        // payV2 runs on its own thread, and the result reaches the caller only through the
        // main-looper handler created above.
        Runnable payRunnable = () -> {
            PayTask alipay = new PayTask(activity);
            PayResult result = new PayResult(alipay.payV2(orderInfo, true));

            Message msg = new Message();
            msg.what = MSG_PAY_RESULT;
            msg.obj = result;
            handler.sendMessage(msg);
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    public static class PayResultHandler extends Handler {
        public final ResultCallback<String> callback;

        public PayResultHandler(ResultCallback<String> callback) {
            // Binding to the main looper makes handleMessage run on the UI thread, whichever
            // thread calls sendMessage.
            super(Looper.getMainLooper());
            this.callback = callback;
        }

        // 在主线程中处理支付结果
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PAY_RESULT: {
                    PayResult result = (PayResult) msg.obj;

                    String resultStatus = result.getResultStatus();
                    // TextUtils.equals accepts null, so a missing status falls into the failure
                    // branch.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 说明已经支付完成
                        if (callback != null) {
                            callback.onResult(null);
                        }
                    } else {
                        // 说明未支付成功
                        if (callback != null) {
                            callback.onResult(result.toString());
                        }
                    }

                    break;
                }
                default:
                    break;
            }
        }
    }
}

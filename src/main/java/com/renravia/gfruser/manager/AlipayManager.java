/*
 * Turns payment results posted as messages into a stored pay state and a screen change. init
 * builds a main-looper Handler, and it must run before getHandler is used. The paying code sends a
 * Message whose what is SDK_PAY_FLAG and whose obj is a result map. The handler saves the outcome
 * through SpSaveData, then reads the pending order type saved earlier and decides from it whether
 * to open MainActivity.
 */
package com.renravia.gfruser.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.bu_ish.utils.TipToast;
import com.renravia.gfruser.activity.MainActivity;
import com.renravia.gfruser.model.SpSaveData;

import java.util.Map;

/**
 * Handler manager
 */
public class AlipayManager {

    /**
     * Message code the handler acts on; any other what, SDK_AUTH_FLAG included, falls to the
     * default branch and is ignored.
     */
    public static final int SDK_PAY_FLAG = 1;

    public static final int SDK_AUTH_FLAG = 2;

    /**
     * Static and shared by every instance, and replaced each time init runs; getHandler returns
     * null until init has been called.
     */
    private static Handler ALIPAY_HANDLER;

    private static AlipayManager INSTANCE;

    public static void init(final Context context) {
        // Bound to the context's main looper, so the toast and the activity start run on the UI
        // thread whichever thread sends the message.
        ALIPAY_HANDLER = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SDK_PAY_FLAG: {
                        String payStates = SpSaveData.getPayOrderType(context);
                        // The cast is unchecked: obj must be a Map of String to String, or the
                        // first get throws ClassCastException.
                        @SuppressWarnings("unchecked")
                        Map<String, String> payResult = (Map<String, String>) msg.obj;
                        /**
                         * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                         */
                        String resultInfo = payResult.get("result");// 同步返回需要验证的信息
                        String resultStatus = payResult.get("resultStatus");
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                            SpSaveData.savePayStates(context,2);
                        } else {
                            // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                            TipToast.show("\u652f\u4ed8\u5931\u8d25");
                            // Failure is stored as 1 after the toast; success stored 2 above, so
                            // getPayStates tells the two apart.
                            SpSaveData.savePayStates(context,1);
                        }
                        // Member orders stay on the current screen; any other saved type opens
                        // MainActivity with an order extra of 1, including an empty one when
                        // nothing was saved.
                        if (!payStates.contains("MemberOrder")) {
                            if (payStates.contains("StoreOrder")) {
                                Intent intent1 = new Intent(context, MainActivity.class);
                                intent1.putExtra("order",1);
                                // NEW_TASK is needed because the context may not be an Activity,
                                // and starting an activity from a non-Activity context requires
                                // this flag.
                                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent1);
                            } else {
                                Intent intent = new Intent(context, MainActivity.class);
                                intent.putExtra("order",1);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        };
    }

    public static synchronized AlipayManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AlipayManager();
        }

        return INSTANCE;
    }

    public Handler getHandler() {
        return ALIPAY_HANDLER;
    }

}

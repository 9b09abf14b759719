/*
 * Handler for ChargeView's payment polling. Each of the two query message kinds marks ChargeView
 * as polling and sends a WeChat or Alipay order query; OrderQueryListener handles the reply and
 * clears the flag. Any other message is read as a payment result string: a status other than 9000
 * cancels the order and shows a cancelable failure dialog, and otherwise the Alipay QR-code result
 * is queried.
 */
package com.calvivio.shuowan.sdk.pay;

import android.os.Handler;
import android.os.Message;

import com.calvivio.shuowan.sdk.patch.utils.ApiClient;

final class PollHandler extends Handler {

    ChargeView chargeView;

    PollHandler(ChargeView view) {
        chargeView = view;
    }

    @Override
    public final void handleMessage(final Message msg) {
        if (msg.what == ChargeView.MSG_QUERY_WECHAT_ORDER) {
            chargeView.isPolling = true;
            ApiClient.queryOrder(chargeView.getContext(), chargeView.orderid, new OrderQueryListener(this));
        } else if (msg.what == ChargeView.MSG_QUERY_ALIPAY_ORDER) {
            chargeView.isPolling = true;
            ApiClient.queryAliOrder(chargeView.getContext(), chargeView.orderid, new OrderQueryListener(this));
        } else {
            String msgStr = (String) msg.obj;
            // A null message object skips the status check and goes straight to the QR-code result
            // query.
            if ((msgStr != null)) {
                String[] alipayResult = msgStr.split(";");
                // The status is the text between the first '{' and the last '}' of the first ';'
                // segment, so "a={9000};b={x}" yields 9000. A non-numeric status or a missing
                // second segment makes the parsing throw.
                int resultStatus =
                        Integer.parseInt(alipayResult[0].substring(alipayResult[0].indexOf("{") + 1,
                                alipayResult[0].lastIndexOf("}")));
                alipayResult[1].substring(alipayResult[1].indexOf("{") + 1, alipayResult[1].lastIndexOf("}"));
                if (resultStatus != 9000) {
                    ApiClient.cancelOrder(chargeView.getContext(), chargeView.orderid);
                    new PayFailedDialog(chargeView.getContext(), chargeView).setCancelable(true).showDialog();
                    return;
                }
            }
            chargeView.queryAliQRcodeResult();
        }
    }
}

package com.calvivio.shuowan.sdk.pay;

import com.calvivio.shuowan.sdk.patch.utils.ResultCallback;

final class OrderRetryListener implements ResultCallback {

    private PollHandler handler;

    OrderRetryListener(PollHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onResult(boolean success, String msg, String result) {
        handler.chargeView.isPolling = false;
        if (!handler.chargeView.isClosedQrDialog && (success)) {
            handler.chargeView.qrDialog.dismiss();
            handler.chargeView.pollingTimer.cancel();
            handler.chargeView.pollingTimer.purge();
            if ("sucess".equals(result)) {
                new PaySuccessDialog(handler.chargeView.getContext(), handler.chargeView).showDialog();
            } else {
                new PaySuccessView(handler.chargeView.getContext(), handler.chargeView).show();
            }
        }
    }

}

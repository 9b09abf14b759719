/*
 * Receives the result of a request started from an EventDialog: on every call it closes the
 * progress dialog and shows the message as a toast. Only on success does it open SDKActivity with
 * a voucher URL, if one can be built, and then close the event dialog and run its click handling.
 */
package com.calvivio.shuowan.sdk.patch.view;

import android.content.Intent;

import com.calvivio.shuowan.sdk.SDKActivity;
import com.calvivio.shuowan.sdk.patch.utils.ResultCallback;
import com.calvivio.shuowan.sdk.patch.utils.ShuoWanUtils;
import com.calvivio.shuowan.sdk.widget.ShuoWanProgressDialog;

// 请求结果回调
final class PatchResultHandler implements ResultCallback {
    private EventDialog owner;
    private final ShuoWanProgressDialog progressDialog;

    PatchResultHandler(EventDialog dialog, ShuoWanProgressDialog progressDialog) {
        this.owner = dialog;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void onResult(boolean success, String message, String url) {
        progressDialog.dismiss();
        ShuoWanUtils.showToast(this.owner.getContext(), message);

        // On failure the event dialog stays open.
        if (success) {
            String voucherUrl = ShuoWanUtils.buildVoucherUrl(this.owner.getContext());
            // A null voucher URL skips the activity launch, but the event dialog is still
            // dismissed below.
            if (voucherUrl != null) {
                Intent intent = new Intent(this.owner.getContext(), SDKActivity.class);
                intent.putExtra("", "");
                intent.putExtra("", voucherUrl);
                this.owner.getContext().startActivity(intent);
            }

            this.owner.dialog.dismiss();
            this.owner.performClick();
        }
    }
}

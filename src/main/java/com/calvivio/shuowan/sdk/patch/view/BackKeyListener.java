/*
 * Handles the back key for an EventDialog: on key-down it records the event as shown unless a
 * voucher was already saved, then dismisses the owner's dialog and runs the owner's click
 * handling.
 */
package com.calvivio.shuowan.sdk.patch.view;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.calvivio.shuowan.sdk.patch.utils.ShuoWanUtils;

// 返回按键监听
final class BackKeyListener implements DialogInterface.OnKeyListener {
    private EventDialog owner;

    BackKeyListener(EventDialog owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only key-down is handled, so one press does not act twice on its down and up events.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (!this.owner.voucherSaved) {
                ShuoWanUtils.saveShownEvent(this.owner.getContext(), this.owner.eventId);
            }
            this.owner.dialog.dismiss();
            this.owner.performClick();
        }
        // Returning true for every key, not just back, consumes all key events sent to the dialog.
        return true;
    }
}

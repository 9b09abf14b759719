/*
 * Click handling for the coupon rows built by PayOptionsLayout. Voucher rows toggle on their own.
 * Active non-voucher rows act as a group in which at most one stays checked, after which prices
 * are recomputed. An inactive non-voucher row instead opens a tip dialog showing that row's
 * minimum price.
 */
package com.calvivio.shuowan.sdk.pay;

import android.view.View;

import java.util.List;

final class ItemClickListener implements View.OnClickListener {

    private PayOptionsLayout owner;

    ItemClickListener(PayOptionsLayout layout) {
        owner = layout;

    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onClick(View view) {
        CouponItemView item = (CouponItemView) view;
        if (item.isVoucher()) {
            item.setChecked(!item.isChecked());
        } else {
            if (item.isActive()) {
                for (CouponItemView itemView : (List<CouponItemView>) owner.itemViews) {
                    if (!itemView.isVoucher()) {
                        // Clicking the already checked row unchecks it, which leaves no
                        // non-voucher row selected.
                        if (itemView == view) {
                            itemView.setChecked(!itemView.isChecked());
                        } else {
                            itemView.setChecked(false);
                        }
                    }
                }
                owner.refreshPrices();
            } else {
                new CouponTipDialog(owner.getContext()).setAmount(item.getMinPrice()).showDialog();
            }
        }
    }
}

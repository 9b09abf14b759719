/*
 * Builds the payment options panel as a stack of bordered rows: title, price, account, app name,
 * balance and pay-way summary. It also holds an optional QR image and tip, a container of coupon
 * rows and a pay button, with most sizes derived from a unit of one thirty-second of the dialog
 * width. bindData fills the texts, stores payType and the PayItem list, and creates one
 * CouponItemView per item. refreshPrices then recomputes the shown price from ChargeView's price
 * and the checked discount, and re-evaluates each row's active state. ItemClickListener,
 * PayButtonListener and QrButtonListener read payButton, itemViews, payType and chargeView
 * directly through package access.
 */
package com.calvivio.shuowan.sdk.pay;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.StateListDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvivio.shuowan.sdk.patch.model.PayItem;
import com.calvivio.shuowan.sdk.patch.utils.DeviceUtils;
import com.calvivio.shuowan.sdk.patch.utils.ShuoWanUtils;
import com.calvivio.shuowan.sdk.res.ResUtil;
import com.calvivio.shuowan.sdk.yt.SdkConfig;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public final class PayOptionsLayout extends RelativeLayout {
    Button payButton;
    /**
     * Raw list of CouponItemView. It stays null until buildItemViews runs with a non-empty items
     * list, and its index i always pairs with index i of items.
     */
    List itemViews;
    /**
     * unit scales row heights, paddings and text sizes; contentWidth is the width handed to every
     * border and button drawable.
     */
    private int unit, screenWidth, contentWidth;
    private TextView priceView, accountView, summaryView, tipView, balanceLabelView, balanceView, titleView,
            originalPriceView;
    private ImageView qrImageView;
    /**
     * Raw list of PayItem. It starts empty, so refreshPrices does nothing before bindData, and
     * bindData replaces it with the caller's list.
     */
    private List items = new ArrayList();
    private RelativeLayout itemContainer;

    /**
     * One listener is shared by every coupon row; it holds this layout so it can reach itemViews
     * and refreshPrices.
     */
    private View.OnClickListener itemClickListener = new ItemClickListener(this);

    /**
     * Set by bindData. In refreshPrices it decides whether prices are shown multiplied by
     * SdkConfig.exchangeRate, and in QrButtonListener it decides which pay call is made.
     */
    String payType;
    ChargeView chargeView;

    @SuppressWarnings("deprecation")
    public PayOptionsLayout(final Context context, ChargeView chargeView) {
        super(context);
        this.chargeView = chargeView;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        unit = ShuoWanUtils.getDialogWidth(context) / 32;
        // Screen width minus a fifth minus four units. Example: a 1080-pixel screen with a
        // 640-pixel dialog gives unit 20 and contentWidth 1080 - 216 - 80 = 784.
        contentWidth = screenWidth - (screenWidth / 5) - (unit << 2);
        setPadding(unit << 1, unit << 1, unit << 1, unit << 1);

        setBackgroundColor(0xFFF2F2F2);
        // This is a negative top margin of the same 2 dp passed as border width to
        // createBorderDrawable, so each stacked row overlaps the row above by exactly one border.
        int borderOverlap = -ShuoWanUtils.dpToScreenPx(getContext(), 2);

        titleView = new TextView(context);
        // Fixed ids let later rows chain with RelativeLayout.BELOW in this order: title, price
        // row, account, app name, balance, summary, coupon container, pay button.
        titleView.setId(1111);
        // The title and the price row below it form one bordered box. The title passes unit/2 in
        // the first pair of the four middle drawable arguments, the price row passes it in the
        // second pair, and rows in between pass zeros.
        titleView.setBackgroundDrawable(ShuoWanUtils.createBorderDrawable(
                ShuoWanUtils.dpToScreenPx(context, 2), 0xFFBCBCBC, 0xFFFFFFFF, unit / 2, unit / 2, 0, 0, contentWidth,
                unit * 5));
        titleView.setText("");
        titleView.setPadding(unit * 1, 0, 0, 0);
        titleView.setTextColor(0xFF000000);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setSingleLine();
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, unit * 1.5f);
        LayoutParams ll = new LayoutParams(LayoutParams.MATCH_PARENT, unit * 5);
        addView(titleView, ll);

        // Price row container holding the price text and, to its right, the struck-through
        // original price.
        RelativeLayout flayout = new RelativeLayout(context);
        flayout.setId(1112);
        flayout.setBackgroundDrawable(ShuoWanUtils.createBorderDrawable(ShuoWanUtils.dpToScreenPx(context, 2),
                0xFFBCBCBC, 0xFFFFFFFF, 0, 0, unit / 2, unit / 2, contentWidth, unit * 5));
        ll = new LayoutParams(LayoutParams.MATCH_PARENT, unit * 5);
        ll.addRule(RelativeLayout.BELOW, 1111);
        ll.topMargin = borderOverlap;
        addView(flayout, ll);

        priceView = new TextView(context);
        priceView.setId(1193046);
        priceView.setText("");
        priceView.setTextColor(0xFF000000);
        priceView.setGravity(Gravity.CENTER_VERTICAL);
        priceView.setPadding(unit * 1, 0, 0, 0);
        priceView.setSingleLine();
        priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, unit * 1.5f);
        RelativeLayout.LayoutParams fll = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        fll.addRule(RelativeLayout.CENTER_VERTICAL);
        flayout.addView(priceView, fll);

        originalPriceView = new TextView(context);
        originalPriceView.setText("");
        originalPriceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, unit * 1.2f);
        originalPriceView.setTextColor(0xFFCCCCCC);
        originalPriceView.setPadding(unit * 1, 0, 0, 0);
        originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        originalPriceView.setGravity(Gravity.CENTER_VERTICAL);
        // INVISIBLE rather than GONE keeps its space reserved; refreshPrices shows it only while a
        // discount is applied.
        originalPriceView.setVisibility(View.INVISIBLE);
        fll = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Anchored by priceView's id to the right of the price and level with its bottom, so the
        // smaller text lines up under the same edge.
        fll.addRule(RelativeLayout.ALIGN_BOTTOM, 1193046);
        fll.addRule(RelativeLayout.RIGHT_OF, 1193046);
        flayout.addView(originalPriceView, fll);

        accountView = new TextView(context);
        accountView.setId(1113);
        accountView.setBackgroundDrawable(ShuoWanUtils.createBorderDrawable(
                ShuoWanUtils.dpToScreenPx(context, 2), 0xFFBCBCBC, 0xFFFFFFFF, unit / 2, unit / 2, 0, 0, contentWidth,
                unit * 5));
        accountView.setText("");
        accountView.setPadding(unit * 1, 0, 0, 0);
        accountView.setTextColor(0xFF000000);
        accountView.setGravity(Gravity.CENTER_VERTICAL);
        accountView.setSingleLine();
        accountView.setEllipsize(TextUtils.TruncateAt.END);
        accountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, unit * 1.5f);
        ll = new LayoutParams(LayoutParams.MATCH_PARENT, unit * 5);
        ll.addRule(RelativeLayout.BELOW, 1112);
        // A full two-unit gap, not an overlap, separates the account group from the title and
        // price group.
        ll.topMargin = unit << 1;
        addView(accountView, ll);

        balanceLabelView = new TextView(context);
        balanceLabelView.setId(1116);
        balanceLabelView.setText("" + DeviceUtils.getAppName(context));
        balanceLabelView.setPadding(unit * 1, 0, unit * 1, 0);
        balanceLabelView.setTextColor(0xFF000000);
        balanceLabelView.setGravity(Gravity.CENTER_VERTICAL);
        balanceLabelView.setBackgroundDrawable(ShuoWanUtils.createBorderDrawable(
                ShuoWanUtils.dpToScreenPx(context, 2), 0xFFBCBCBC, 0xFFFFFFFF, 0, 0, 0, 0, contentWidth, unit * 5));
        balanceLabelView.setSingleLine();
        balanceLabelView.setEllipsize(TextUtils.TruncateAt.END);
        balanceLabelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, unit * 1.5f);
        ll = new LayoutParams(LayoutParams.MATCH_PARENT, unit * 5);
        ll.addRule(RelativeLayout.BELOW, 1113);
        ll.topMargin = borderOverlap;
        addView(balanceLabelView, ll);

        // 余额
        balanceView = new TextView(context);
        balanceView.setId(1114);
        balanceView.setText("");
        balanceView.setPadding(unit * 1, 0, 0, 0);
        balanceView.setTextColor(0xFF000000);
        balanceView.setGravity(Gravity.CENTER_VERTICAL);
        balanceView.setBackgroundDrawable(ShuoWanUtils.createBorderDrawable(
                ShuoWanUtils.dpToScreenPx(context, 2), 0xFFBCBCBC, 0xFFFFFFFF, 0, 0, 0, 0, contentWidth, unit * 5));
        balanceView.setSingleLine();
        balanceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, unit * 1.5f);
        ll = new LayoutParams(LayoutParams.MATCH_PARENT, unit * 5);
        ll.addRule(RelativeLayout.BELOW, 1116);
        ll.topMargin = borderOverlap;
        addView(balanceView, ll);

        summaryView = new TextView(context);
        summaryView.setId(1115);
        summaryView.setBackgroundDrawable(ShuoWanUtils.createBorderDrawable(
                ShuoWanUtils.dpToScreenPx(context, 2), 0xFFBCBCBC, 0xFFFFFFFF, 0, 0, unit / 2, unit / 2,
                contentWidth, unit * 5));
        summaryView.setText("");
        summaryView.setTextColor(0xFF000000);
        summaryView.setGravity(Gravity.CENTER_VERTICAL);
        summaryView.setPadding(unit * 1, 0, 0, 0);
        summaryView.setSingleLine();
        summaryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, unit * 1.5f);
        ll = new LayoutParams(LayoutParams.MATCH_PARENT, unit * 5);
        // The summary starts as the closing row of its group; buildItemViews swaps its drawable
        // when coupon rows follow it.
        ll.addRule(RelativeLayout.BELOW, 1114);
        ll.topMargin = borderOverlap;
        addView(summaryView, ll);

        // qrImageView and tipView are both placed below balanceView at the right edge. They
        // therefore sit on top of the summary row instead of forming a row of their own.
        qrImageView = new ImageView(context);
        qrImageView.setPadding((int) (unit * 1.4f), (int) (unit * 1.4f), (int) (unit * 1.4f), (int) (unit * 1.4f));
        qrImageView.setVisibility(View.INVISIBLE);
        ll = new LayoutParams(unit * 5, unit * 5);
        ll.addRule(RelativeLayout.BELOW, 1114);
        ll.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ll.topMargin = borderOverlap;
        addView(qrImageView, ll);

        tipView = new TextView(context);
        tipView.setText("");
        tipView.setPadding(unit * 1, 0, 0, 0);
        tipView.setTextColor(0xFFBCBCBC);
        tipView.setGravity(Gravity.CENTER_VERTICAL);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, unit * 1.2f);
        tipView.setSingleLine();
        ll = new LayoutParams(LayoutParams.WRAP_CONTENT, unit * 5);
        ll.addRule(RelativeLayout.BELOW, 1114);
        ll.topMargin = borderOverlap;
        ll.rightMargin = unit;
        ll.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        addView(tipView, ll);

        itemContainer = new RelativeLayout(context);
        // Empty until buildItemViews adds the coupon rows, which are positioned only by their top
        // margins.
        itemContainer.setId(2763);
        itemContainer.setBackgroundColor(0);
        ll = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ll.addRule(RelativeLayout.BELOW, 1115);
        addView(itemContainer, ll);

        payButton = new Button(context);
        payButton.setGravity(Gravity.CENTER);
        payButton.setText("");
        payButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, unit * 1.8f);
        payButton.setTextColor(0xFFFFFFFF);

        // The pressed state must be added before the empty state set. StateListDrawable uses the
        // first matching entry, and the empty set matches every state.
        StateListDrawable sd = new StateListDrawable();
        sd.addState(
                new int[]{ android.R.attr.state_pressed },
                ShuoWanUtils.createButtonDrawable(unit / 2, 0xFF30AD2E,
                        screenWidth - (screenWidth / 5) - (unit << 2), unit * 5));
        sd.addState(
                new int[]{},
                ShuoWanUtils.createButtonDrawable(unit / 2, 0xFF42DE2D,
                        screenWidth - (screenWidth / 5) - (unit << 2), unit * 5));
        payButton.setBackgroundDrawable(sd);
        ll = new LayoutParams(LayoutParams.MATCH_PARENT, unit * 5);
        ll.addRule(RelativeLayout.BELOW, 2763);
        ll.topMargin = unit << 1;
        addView(payButton, ll);

        // Callbacks..
        payButton.setOnClickListener(new PayButtonListener(this));
        // Both listeners read payType and chargeView at tap time, so a tap before bindData sees a
        // null payType.
        qrImageView.setOnClickListener(new QrButtonListener(this));
    }

    /**
     * Builds one item view per pay item and stacks them below the order details.
     */
    @SuppressWarnings("deprecation")
    private void buildItemViews() {
        // Null or empty items add no rows and leave itemViews as it was.
        if ((items != null) && (!items.isEmpty())) {
            int borderWidth = ShuoWanUtils.dpToScreenPx(getContext(), 2);
            // With rows to follow, the summary becomes a middle row (all four middle arguments
            // zero), and the last coupon row takes the unit/2 closing arguments instead.
            summaryView.setBackgroundDrawable(ShuoWanUtils.createBorderDrawable(borderWidth, 0xFFBCBCBC, 0xFFFFFFFF,
                    0, 0, 0, 0, contentWidth, unit * 5));
            itemViews = new ArrayList();
            final int len = items.size();
            for (int i = 0; i < len; i++) {
                CouponItemView view = new CouponItemView(getContext());
                // Rows are created in the order of items, which refreshPrices relies on when
                // pairing items.get(i) with itemViews.get(i).
                view.bind((PayItem) items.get(i));
                view.setOnClickListener(itemClickListener);
                if (i == (len - 1)) {
                    view.setBackgroundDrawable(ShuoWanUtils.createBorderDrawable(borderWidth, 0xFFBCBCBC, 0xFFFFFFFF,
                            0, 0, unit / 2, unit / 2, contentWidth, (int) (unit * 5.22f)));
                } else {
                    view.setBackgroundDrawable(ShuoWanUtils.createBorderDrawable(borderWidth, 0xFFBCBCBC, 0xFFFFFFFF,
                            0, 0, 0, 0, contentWidth, (int) (unit * 5.22f)));
                }
                RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (unit * 5.22f));
                // Each row is 5.22 units high and is pulled up by one border width per index plus
                // one. Example: unit 20 gives height 104; with a 6-pixel border, rows 0, 1 and 2
                // get margins -6, 92 and 190, so each row overlaps the previous one by 6.
                ll.topMargin = ((int) (unit * 5.22f) * i) - ((i + 1) * borderWidth);
                itemContainer.addView(view, ll);
                itemViews.add(view);
            }
        }
    }

    /**
     * Reset amount items according to the amount money, that is checking if an amount is bigger or smaller than the
     * given money.
     */

    public final void refreshPrices() {
        // Set when a checked non-voucher item applies its discount. It decides whether the
        // undiscounted price is shown struck through beside the new one.
        boolean bShowOld = false;
        if (!items.isEmpty()) {
            // The count comes from itemViews while items is indexed too; both lists come from the
            // same buildItemViews call.
            int n = itemViews.size();
            for (int i = 0; i < n; i++) {
                PayItem item = (PayItem) items.get(i);
                // Vouchers and unchecked items skip the discount, but every row is still refreshed
                // after this block. A row is active when the current price is at least its
                // minPrice, and it is rebound to the PayItem's current fields.
                if ((!item.isVoucher) && (item.checked)) {
                    double price = chargeView.getPrice();

                    // Discounted price, rounded half-up to two decimals and clamped at zero.
                    // Example: price 30 with discount 5 gives 25.0, and price 6 with discount 10
                    // gives -4.0, which is shown as 0.0.
                    double payable = new BigDecimal((price - item.discount)).setScale(2, BigDecimal.ROUND_HALF_UP)
                            .doubleValue();
                    if (payable < 0) {
                        payable = 0;
                    }
                    // The payType comparison chooses between the amount multiplied by
                    // SdkConfig.exchangeRate and the plain amount; the original price below
                    // follows the same rule.
                    double dis = payable * SdkConfig.exchangeRate;
                    String amount = payable + "";
                    String disAmount = dis + "";
                    String priceText = "" + (("".equals(payType)) ? disAmount : amount);
                    priceView.setText(Html.fromHtml("\u5546\u54c1\u4ef7\u683c\uff1a<font color=#34BB32>" + priceText
                            + "</font>"));
                    // If several non-voucher items were checked, the last one in list order would
                    // set the price text.
                    bShowOld = true;
                }
                ((CouponItemView) itemViews.get(i)).setActive(chargeView.getPrice() >= item.minPrice);
                ((CouponItemView) itemViews.get(i)).bind(item);
            }
            // The undiscounted price is always written into the original-price view, but that view
            // becomes visible only when a discount was applied.
            double dis1 = chargeView.getPrice() * SdkConfig.exchangeRate;
            double price = chargeView.getPrice();

            String amount = price + "";
            String disAmount = dis1 + "";
            String priceText = "" + (("".equals(payType)) ? disAmount : amount);

            originalPriceView.setText(priceText);
            originalPriceView.setVisibility((bShowOld) ? View.VISIBLE : View.INVISIBLE);
            // With no discount applied, the main price row shows the full price, replacing the
            // priceTag text written by bindData.
            if (!bShowOld) {
                amount = chargeView.getPrice() + "";
                disAmount = (chargeView.getPrice() * SdkConfig.exchangeRate) + "";
                priceText = "" + (("".equals(payType)) ? disAmount : amount);
                priceView.setText(Html.fromHtml("\u5546\u54c1\u4ef7\u683c\uff1a<font color=#34BB32>" + priceText
                        + "</font>"));
            }
        }
    }

    /**
     * Fills in the order details, stores the pay type and the pay items, and builds the item views.
     */
    public final void bindData(String title, String priceTag, String payWayName,
                               String payType, List items) {
        // Every text is rebuilt from the arguments and SdkConfig at call time; the price row shows
        // priceTag until refreshPrices replaces it.
        titleView.setText("" + title);
        priceView.setText(Html.fromHtml("\u5546\u54c1\u4ef7\u683c\uff1a<font color=#34BB32>" + priceTag + "</font>"));
        accountView.setText("" + SdkConfig.user.account);
        summaryView.setText("" + payWayName);
        balanceView.setText(Html.fromHtml("\u5f53\u524d\u4f59\u989d\uff1a<font color=#34BB32>" + SdkConfig.ptbBalance
                + ""));
        tipView.setText(String.format("", SdkConfig.exchangeRate));
        // The payType comparisons decide whether the balance and tip rows are hidden and whether
        // the QR image loaded through ResUtil is shown.
        if (!"".equals(payType)) {
            balanceView.setVisibility(GONE);
            tipView.setVisibility(GONE);
        }
        if (("".equals(payType)) || ("".equals(payType))) {
            qrImageView.setImageBitmap(ResUtil.getBitmap("qrcode.png"));
            qrImageView.setVisibility(View.VISIBLE);
        }
        // payType and items are stored before buildItemViews so that the new rows and later
        // refreshPrices calls use this call's data.
        this.payType = payType;
        this.items = items;
        buildItemViews();
    }

    /**
     * Refreshes the balance text.
     */
    public final void refreshBalance() {
        // Re-reads SdkConfig.ptbBalance. Call it after that value changes, because bindData reads
        // it only once.
        balanceView.setText(Html.fromHtml("\u5f53\u524d\u4f59\u989d\uff1a<font color=#34BB32>" + SdkConfig.ptbBalance
                + ""));
    }

}

/*
 * Two-button choice panel: initView builds a left and a right button plus an icon label, all sized
 * from 720-based design pixels. A click on either button is reported to the ChoiceListener as a
 * boolean that is true only for the right button. The layout and click wiring are built by the
 * base constructor's hooks, before this constructor stores the listener.
 */
package com.calvivio.shuowan.sdk.patch.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvivio.shuowan.sdk.patch.utils.ShuoWanUtils;
import com.calvivio.shuowan.sdk.res.ResUtil;

public final class ChoiceDialogView extends RoundedContainerView {
    private ChoiceListener listener;

    public ChoiceDialogView(Context context, ChoiceListener listener) {
        super(context);
        this.listener = listener;
    }

    private Button leftButton;
    private Button rightButton;
    private TextView iconText;

    @Override
    protected final void initListener(Context context) {
        // The buttons already exist here because the base constructor calls initView before
        // initListener.
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    protected final void initValue(Context context) {
        setBackgroundColor(0x88000000);
    }

    @Override
    protected final void initView(Context context) {
        setPadding(0, 0, 0, getPixelWith720(46));
        // Fixed panel width of 458 design px; on a 1080-px short side this becomes 458 * 1.5 =
        // 687.
        setWidth(getPixelWith720(458));

        leftButton = ShuoWanUtils.createButton(context, "", -11711155,
                -13421773, getPixelWith720(153), getPixelWith720(50));
        leftButton.setTextColor(0xffffffff);

        LayoutParams layoutParams = new RelativeLayout.LayoutParams(getPixelWith720(153),
                getPixelWith720(50));
        // Both buttons share the same size and top margin, mirrored by a left and a right margin,
        // so they sit on one row.
        layoutParams.topMargin = getPixelWith720(103);
        layoutParams.leftMargin = getPixelWith720(45);

        addView(leftButton, layoutParams);

        rightButton = ShuoWanUtils.createButton(context, "", -15805158,
                -15947499, getPixelWith720(153), getPixelWith720(50));
        // The id is what the icon label's RelativeLayout.BELOW rule refers to.
        rightButton.setId(11122);
        rightButton.setTextColor(0xffffffff);

        layoutParams = new RelativeLayout.LayoutParams(getPixelWith720(153),
                getPixelWith720(50));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.topMargin = getPixelWith720(103);
        layoutParams.rightMargin = getPixelWith720(45);

        addView(rightButton, layoutParams);

        iconText = ShuoWanUtils.createTextView(context, "", 14f, 0, false);
        // Replaces the 14f size given to the factory with a pixel size scaled from the 720 design.
        iconText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelWith720(20));

        Bitmap iconBitmap = ResUtil.getBitmap("");
        BitmapDrawable iconDrawable = new BitmapDrawable(iconBitmap);
        // setCompoundDrawables draws the drawable at its own bounds, so without setBounds the icon
        // would have zero size.
        iconDrawable.setBounds(0, 0, getPixelWith720(19), getPixelWith720(19));
        iconText.setCompoundDrawables(iconDrawable, null, null, null);

        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Puts the label under the right button, right-aligned with the same 45-px design margin.
        layoutParams.addRule(RelativeLayout.BELOW, 11122);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.rightMargin = getPixelWith720(45);
        layoutParams.topMargin = getPixelWith720(21);

        addView(iconText, layoutParams);
    }

    @Override
    public final void onClick(View view) {
        // With a null listener clicks do nothing; the field is also still null while the base
        // constructor runs.
        if (this.listener != null) {
            // Any clicked view other than rightButton, here the left button, reports false.
            this.listener.onChoice(view == this.rightButton);
        }
    }
}

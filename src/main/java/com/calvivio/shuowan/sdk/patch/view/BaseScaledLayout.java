/*
 * Base RelativeLayout sized against the screen's short side: the constructor stores the short side
 * as screenW and the long side as screenH, then calls four setup hooks in fixed order, and the
 * getPixel helpers scale design sizes by screenW.
 */
package com.calvivio.shuowan.sdk.patch.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.RelativeLayout;

public abstract class BaseScaledLayout extends RelativeLayout implements View.OnClickListener {
    protected int screenW;
    protected int screenH;

    public BaseScaledLayout(Context context) {
        super(context);
        this.screenW = context.getResources().getDisplayMetrics().widthPixels;
        this.screenH = context.getResources().getDisplayMetrics().heightPixels;
        // screenW 取短边，screenH 取长边
        if (this.screenW > this.screenH) {
            int i = this.screenW;
            this.screenW = this.screenH;
            this.screenH = i;
        }
        // The hooks run inside this constructor, before the subclass constructor body, so subclass
        // fields assigned after super() are still unset while they run.
        onCreate(context);
        initView(context);
        initValue(context);
        initListener(context);
    }

    protected void onCreate(Context context) {}

    protected abstract void initView(Context context);

    protected abstract void initValue(Context context);

    protected abstract void initListener(Context context);

    @Override
    protected void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    public int getPixel(float ratio) {
        // ratio is a fraction of the short side: 0.5 on a 1080x1920 screen gives 540.
        return (int) (this.screenW * ratio);
    }

    public void finish() {
        // The view's context must be an Activity, or this cast throws ClassCastException.
        Activity activity = (Activity) this.getContext();
        activity.finish();
    }

    public int getPixelWith1080(int px1080) {
        if (this.screenW != 1080) {
            // Scales linearly by the short side: on a 720-px short side, getPixelWith1080(54)
            // gives (int)(720 * 0.05) = 36.
            return (int) (screenW * (px1080 / 1080f));
        } else {
            return px1080;
        }
    }

    public int getPixelWith720(int px720) {
        if (this.screenW != 720) {
            return (int) (screenW * (px720 / 720f));
        } else {
            return px720;
        }
    }
}

/*
 * Draws a rounded progress bar: first a full-size rounded rectangle in startColor, then a rounded
 * fill whose width follows progress / maxProgress and whose color ArgbEvaluator blends from
 * fromColor to toColor by the same fraction. Progress is stored as an int out of maxProgress
 * (1000), so setProgress takes a fraction from 0 to 1.
 */
package com.calvivio.shuowan.sdk.patch.view;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

// 显示进度
public final class GradientProgressView extends View {
    /**
     * Stored progress has a resolution of 1/1000: a fraction of 0.3456 is kept as 345.
     */
    private int maxProgress;
    private int progress;

    private int startColor;
    private int fromColor;
    private int toColor;

    private int cornerRadius;
    private int innerPadding;
    private Paint paint;

    private RectF backgroundRect;
    private RectF progressRect;
    private ArgbEvaluator evaluator;

    public GradientProgressView(Context context) {
        this(context, null);
    }

    private GradientProgressView(Context context, AttributeSet attrs) {
        super(context, null);
        this.maxProgress = 1000;
        progress = 500;

        startColor = -1;
        fromColor = -10766540;
        toColor = -15805158;

        innerPadding = 0;

        paint = new Paint();
        paint.setAntiAlias(true);

        backgroundRect = new RectF();
        progressRect = new RectF();
        evaluator = new ArgbEvaluator();

        // The default corner radius is 1% of the screen width in pixels, e.g. 10 px at 1080 wide.
        cornerRadius = context.getResources().getDisplayMetrics().widthPixels / 100;
    }

    public final void setProgress(float progress) {
        // Values outside 0 to 1 are ignored and the previous progress stays drawn.
        if (progress < 0 || progress > 1) {
            return;
        }

        // The cast truncates: 0.9999 is stored as 999.
        this.progress = (int) (maxProgress * progress);
        invalidate();
    }

    public final void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidate();
    }

    public final void resetProgress(int progress) {
        if (maxProgress >= 0) {
            this.progress = 0;
            invalidate();
        }
    }

    public final void resetStartColor(int startColor) {
        this.startColor = startColor;
        invalidate();
    }

    public final void setInnerPadding(int padding) {
        // No invalidate here, so a new padding shows only at the next redraw.
        innerPadding = padding;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        paint.setColor(startColor);

        backgroundRect.left = 0;
        backgroundRect.right = canvas.getWidth();
        backgroundRect.top = 0;
        backgroundRect.bottom = canvas.getHeight();

        canvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, paint);

        float progressFraction = progress / (float) maxProgress;
        // A fraction of 0.5 gives the color halfway between fromColor and toColor.
        int interpolateColor = (Integer) evaluator.evaluate(progressFraction, fromColor, toColor);
        paint.setColor(interpolateColor);

        progressRect.left = innerPadding;

        progressRect.top = innerPadding;

        progressRect.bottom = canvas.getHeight() - innerPadding;
        // With width 400, fraction 0.5 and padding 4, right = 200 - 4 = 196.
        progressRect.right = progressFraction * canvas.getWidth() - innerPadding;

        // Keeps the fill at least two corner radii wide so its rounded ends can be drawn: at
        // progress 0 with radius 10 and padding 0, right becomes 20.
        if (progressRect.right - innerPadding < cornerRadius << 1) {
            progressRect.right = innerPadding + (cornerRadius << 1);
        }

        canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, paint);
        super.onDraw(canvas);
    }
}

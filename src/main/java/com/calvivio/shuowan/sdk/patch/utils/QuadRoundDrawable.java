package com.calvivio.shuowan.sdk.patch.utils;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

final class QuadRoundDrawable extends Drawable {
    private final int width;
    private final int height;
    private final int color1;
    private final int color2;

    private final float radius1;
    private final float radius2;
    private final float radius3;
    private final float radius4;

    private final int inset;

    private Paint paint = new Paint();
    private RectF rect = new RectF();

    QuadRoundDrawable(int color1, int width, int height, float radius1, float radius2, float radius3, float radius4, int color2, int inset) {
        super();
        this.color1 = color1;
        this.width = width;
        this.height = height;
        this.radius1 = radius1;
        this.radius2 = radius2;
        this.radius3 = radius3;
        this.radius4 = radius4;
        this.color2 = color2;
        this.inset = inset;
    }

    @Override
    public void draw(Canvas canvas) {
        paint.setAntiAlias(true);
        paint.setColor(color1);

        rect.left = 0F;
        rect.right = width / 1.5F;
        rect.top = 0F;
        rect.bottom = height / 1.5F;
        canvas.drawRoundRect(rect, radius1, radius1, paint);
        rect.left = width / 3;
        rect.right = width;
        rect.top = 0F;
        rect.bottom = height / 1.5F;
        canvas.drawRoundRect(rect, radius2, radius2, paint);
        rect.left = 0F;
        rect.right = width / 1.5F;
        rect.top = height / 3F;
        rect.bottom = height;
        canvas.drawRoundRect(rect, radius3, radius3, paint);
        rect.left = width / 3;
        rect.right = width;
        rect.top = height / 3;
        rect.bottom = height;
        canvas.drawRoundRect(rect, radius4, radius4, paint);

        paint.setColor(color2);

        rect.left = inset;
        rect.right = width / 1.5F;
        rect.top = inset;
        rect.bottom = height / 1.5F;
        canvas.drawRoundRect(rect, radius1, radius1, paint);
        rect.left = width / 3;
        rect.right = width - inset;
        rect.top = inset;
        rect.bottom = height / 1.5F;
        canvas.drawRoundRect(rect, radius2, radius2, paint);
        rect.left = inset;
        rect.right = width / 1.5F;
        rect.top = height / 3F;
        rect.bottom = height - inset;
        canvas.drawRoundRect(rect, radius3, radius3, paint);
        rect.left = width / 3F;
        rect.right = width - inset;
        rect.top = height / 3F;
        rect.bottom = height - inset;
        canvas.drawRoundRect(rect, radius4, radius4, paint);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}

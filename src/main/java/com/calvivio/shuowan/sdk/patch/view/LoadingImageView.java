/*
 * Shows a looping loading animation: startLoading creates an endlessly restarting 200 ms animator
 * whose repeat callback swaps in the next frame bitmap. loadBitmap caches decoded frames by file
 * name, and stopLoading cancels the animator and clears the cache.
 */
package com.calvivio.shuowan.sdk.patch.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.calvivio.shuowan.sdk.res.ResUtil;

// 显示加载状态的控件
public final class LoadingImageView extends ImageView {
    String[] frameNames = {"loading1.png", "loading2.png", "loading3.png"};

    private ValueAnimator animator;
    int frameIndex;
    private LruCache<String, Bitmap> bitmapCache;

    public LoadingImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_XY);
        // With LruCache's default sizeOf each entry counts as 1, so 256 is an entry limit, well
        // above the three frames.
        bitmapCache = new LruCache<String, Bitmap>(256);
        setImageBitmap(loadBitmap(frameNames[0]));
    }

    public final Bitmap loadBitmap(String file) {
        Bitmap bitmap = bitmapCache.get(file);
        if (bitmap == null) {
            bitmap = ResUtil.getInstance().decodeBitmap(file);
            bitmapCache.put(file, bitmap);
        }
        return bitmap;
    }

    public final void startLoading() {
        // This check keeps a second animator from being started while one is running.
        if (animator == null || !animator.isRunning()) {
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(200);
            animator.setRepeatCount(ValueAnimator.INFINITE);  //重复
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.addListener(new FrameAnimatorListener(this));
            animator.start();
        }
    }

    public final void stopLoading() {
        if (animator != null) {
            // Because the cache is cleared, the next startLoading decodes the frames again.
            bitmapCache.evictAll();
            animator.cancel();

            animator = null;
        }
    }
}

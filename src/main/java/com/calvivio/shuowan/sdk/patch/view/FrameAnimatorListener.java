/*
 * Drives LoadingImageView's frame animation: each repeat of its animator shows the image named by
 * frameNames at frameIndex, cycling by modulo, then advances the shared frameIndex.
 */
package com.calvivio.shuowan.sdk.patch.view;

import android.animation.Animator;

final class FrameAnimatorListener implements Animator.AnimatorListener {
    private LoadingImageView view;

    FrameAnimatorListener(LoadingImageView loadingImageView) {
        this.view = loadingImageView;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
        // With three names, frameIndex 0, 1, 2, 3 shows frames 0, 1, 2, 0; the modulo keeps the
        // index in range as it keeps growing.
        String fileName = this.view.frameNames[this.view.frameIndex % this.view.frameNames.length];
        this.view.setImageBitmap(this.view.loadBitmap(fileName));
        view.frameIndex++;
    }
}

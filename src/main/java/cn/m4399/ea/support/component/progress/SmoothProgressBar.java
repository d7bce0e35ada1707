/*
 * ProgressBar whose changeProgress animates from the current value to a new one with an
 * ObjectAnimator on the progress property, and can hide itself once a finishing animation ends at
 * max.
 */
package cn.m4399.ea.support.component.progress;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 带有动画的进度条。
 */

@SuppressWarnings("ALL")
public class SmoothProgressBar extends ProgressBar {
    public SmoothProgressBar(Context context) {
        super(context);
    }

    public SmoothProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmoothProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Limits a value to the range 0 to max, e.g. clamp(-5, 100) is 0 and clamp(120, 100) is 100.
     */
    public static int clamp(int newProgress, int max) {
        return newProgress < 0 ? 0 : Math.min(newProgress, max);
    }

    /**
     * 进度条动画
     */
    @Keep
    public synchronized void changeProgress(final int newProgress, boolean isFinish) {
        if (this.isIndeterminate()) {
            return;
        }

        final int oldProgress = getProgress();
        // Skips all work when the clamped target equals the current progress, e.g. repeated
        // reports of 100 once the bar is already full.
        if (clamp(newProgress, getMax()) != oldProgress) {
            ObjectAnimator animator = ObjectAnimator.ofInt(this, "progress", oldProgress, newProgress);
            // Ten milliseconds per step: going from 30 to 80 takes 500 ms.
            animator.setDuration(Math.abs(newProgress - oldProgress) * 10);

            if (isFinish) {
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Only a finishing animation whose target is exactly max hides the bar.
                        if (newProgress == getMax()) {
                            //进度条结束。
                            SmoothProgressBar.this.setVisibility(GONE);
                        }
                    }
                });
            }
            animator.setInterpolator(getInterpolator());
            animator.start();
            super.setProgress(newProgress);
        }
    }
}

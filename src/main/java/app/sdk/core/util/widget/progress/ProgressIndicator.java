/*
 * Tints the image, then rotates it from startDegrees through a full turn each second at constant
 * speed, repeating without end; 90 runs to 450, which looks like 90 again, so each restart is
 * seamless.
 */
package app.sdk.core.util.widget.progress;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * Turns an image into an endless spinner in the given colour.
 */
public class ProgressIndicator {
    public static void attach(ImageView image, int color, int startDegrees) {
        image.setColorFilter(color);
        ObjectAnimator spin = ObjectAnimator.ofFloat(image, "rotation", startDegrees, startDegrees + 360f);
        spin.setDuration(1000);
        spin.setInterpolator(new LinearInterpolator());
        spin.setRepeatCount(ValueAnimator.INFINITE);
        spin.start();
    }
}

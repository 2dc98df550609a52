package base.cn.figo.aiqilv.helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class AnimationHelper {

    /**
     * Fades fadeOut away (then GONE, its alpha restored for a later show) while fadeIn is shown and
     * faded in. A fadeOut that is already GONE is left alone.
     */
    public static void crossfade(final View fadeOut, View fadeIn, int duration) {
        if (fadeIn.getVisibility() != View.VISIBLE) {
            fadeIn.setAlpha(0f);
            fadeIn.setVisibility(View.VISIBLE);
        }
        fadeIn.animate().alpha(1f).setDuration(duration).setListener(null);
        if (fadeOut.getVisibility() == View.GONE) {
            return;
        }
        fadeOut.animate().alpha(0f).setDuration(duration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                fadeOut.setVisibility(View.GONE);
                fadeOut.setAlpha(1f);
            }
        });
    }
}

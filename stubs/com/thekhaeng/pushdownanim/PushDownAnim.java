/*
 * Stand-in for the PushDownAnim library (com.thekhaeng.pushdownanim), which no registry here
 * serves: only the member the app calls. A view shrinks a little while pressed and returns when
 * let go; the touch is not consumed, so clicks still reach their listeners.
 */
package com.thekhaeng.pushdownanim;

import android.view.MotionEvent;
import android.view.View;

public class PushDownAnim {
    private static final float PUSHED_SCALE = 0.95f;

    /**
     * Returns nothing here, so no settings can be chained; the library's method returns an object
     * for chaining options such as scale and listeners.
     */
    public static void setPushDownAnimTo(View... views) {
        for (final View view : views) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getActionMasked();
                    if (action == MotionEvent.ACTION_DOWN) {
                        v.animate().scaleX(PUSHED_SCALE).scaleY(PUSHED_SCALE).setDuration(50);
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        v.animate().scaleX(1f).scaleY(1f).setDuration(50);
                    }
                    return false;
                }
            });
        }
    }
}

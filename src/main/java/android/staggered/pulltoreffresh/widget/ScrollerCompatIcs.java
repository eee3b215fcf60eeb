/*
 * Exposes a Scroller's current velocity through one static helper.
 */
package android.staggered.pulltoreffresh.widget;

import android.widget.Scroller;

class ScrollerCompatIcs {

    public static float getCurrVelocity(Scroller scroller) {
        return scroller.getCurrVelocity();
    }
}

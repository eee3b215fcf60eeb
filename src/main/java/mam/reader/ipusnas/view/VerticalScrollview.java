/*
 * Remembers where each touch went down and declines to intercept a move that is more horizontal
 * than vertical, so that gesture reaches the child.
 */
package mam.reader.ipusnas.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/** A ScrollView that leaves sideways drags to its children (e.g. horizontal lists inside it). */
public class VerticalScrollview extends ScrollView {

	float xDown, yDown;

	public VerticalScrollview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Example: from a down at (100,100), a move to (160,120) gives dx 60 against dy 20, so it
		// is not intercepted.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			xDown = ev.getX();
			yDown = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE
				&& Math.abs(ev.getX() - xDown) > Math.abs(ev.getY() - yDown)) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
}

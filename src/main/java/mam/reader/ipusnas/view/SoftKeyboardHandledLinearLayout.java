/*
 * Watches its own measured height: a proposed height smaller than the current one marks the
 * keyboard shown, and a larger one marks it hidden. setKeyboardShown filters out repeats, so the
 * listener hears only real changes. A Back key seen before the IME also marks the keyboard hidden.
 */
package mam.reader.ipusnas.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;

/** Tells its listener when the soft keyboard shows or hides, seen from the height the window gives it. */
public class SoftKeyboardHandledLinearLayout extends LinearLayout {

	public interface SoftKeyboardVisibilityChangeListener {
		void onSoftKeyboardShow();

		void onSoftKeyboardHide();
	}

	SoftKeyboardVisibilityChangeListener listener;
	boolean keyboardShown;

	public SoftKeyboardHandledLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSoftKeyboardVisibilityChangeListener(SoftKeyboardVisibilityChangeListener listener) {
		this.listener = listener;
	}

	void setKeyboardShown(boolean shown) {
		if (shown == keyboardShown)
			return;
		keyboardShown = shown;
		if (listener == null)
			return;
		if (shown)
			listener.onSoftKeyboardShow();
		else
			listener.onSoftKeyboardHide();
	}

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
			setKeyboardShown(false);
		return super.dispatchKeyEventPreIme(event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int proposed = MeasureSpec.getSize(heightMeasureSpec);
		// getHeight() is 0 before the first layout, so the first measure sets no state. For
		// example, 1800 proposed against 1800 laid out does nothing, while 900 proposed means the
		// keyboard is shown.
		if (getHeight() > 0 && proposed != getHeight())
			setKeyboardShown(proposed < getHeight());
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}

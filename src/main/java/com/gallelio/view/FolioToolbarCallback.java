/*
 * Declares the callbacks a reader toolbar calls on its host, one per toolbar action; only
 * moreOption also receives the view that was tapped.
 */
package com.gallelio.view;

import android.view.View;

public interface FolioToolbarCallback {
	void startContentHighlightActivity();
	void back();
	void bookmark();
	void showSearch();
	void moreOption(View view);
	void showConfigBottomSheetDialogFragment();
}

/*
 * A custom view that holds a Radaee PDF Document and tracks the current page number. It turns
 * pages with flings and reports single taps and page changes to a PDFReaderListener. PDFOpen sets
 * the document and listener and resets the page. PDFGotoPage clamps the requested page, stores it
 * and notifies the listener. PDFSetView chooses whether vertical or horizontal fling speed turns
 * the page. A separate PDFView receives scale changes and is handed out through getPDFView.
 */
package mam.reader.ipusnas.pdfreader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.radaee.pdf.Document;
import com.radaee.pdf.Page;
import com.radaee.view.PDFVPage;
import com.radaee.view.PDFView;

/*
 * PDFReader
 * View pembaca PDF di atas Radaee: pindah halaman dengan geser, tap untuk menampilkan bar
 */
public class PDFReader extends View {
	/**
	 * These are style values for PDFSetView. In the fling handler only VERTICAL is tested; any
	 * other value uses the horizontal speed.
	 */
	public static final int VERTICAL = 0;
	public static final int HORIZONTAL = 1;
	public static final int CURL = 2;

	public interface PDFReaderListener {
		void OnPageModified(int pageno);
		void OnPageChanged(int pageno);
		void OnAnnotClicked(PDFVPage vpage, Page.Annotation annot);
		void OnSelectEnd(String text);
		void OnOpenURI(String uri);
		void OnOpenJS(String js);
		void OnOpenMovie(String path);
		void OnOpenSound(int[] paras, String path);
		void OnOpenAttachment(String path);
		void OnOpen3D(String path);
		void OnZoomStart();
		void OnZoomEnd();
		void OnSingleTap();
	}

	Document doc;
	PDFReaderListener listener;
	PDFView pdfView = new PDFView();
	int viewStyle = VERTICAL;
	/**
	 * -1 means no page has been chosen yet, so the first PDFGotoPage to any valid page always
	 * counts as a change and notifies the listener.
	 */
	int pageNo = -1;
	GestureDetector gesture;

	public PDFReader(Context context, AttributeSet attrs) {
		super(context, attrs);
		gesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event makes onTouchEvent return true, so the view keeps
				// getting the rest of the gesture; without it, taps and flings would never fire.
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (listener != null)
					listener.OnSingleTap();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A negative speed (an upward fling in vertical mode, a leftward one otherwise)
				// moves to the next page, and a positive speed moves to the previous one. From
				// pageNo -1, a backward fling asks for -2, which is clamped to page 0.
				float velocity = viewStyle == VERTICAL ? velocityY : velocityX;
				PDFGotoPage(velocity < 0 ? pageNo + 1 : pageNo - 1);
				return true;
			}
		});
	}

	public void PDFOpen(Document doc, boolean rtol, PDFReaderListener listener) {
		this.doc = doc;
		this.listener = listener;
		// Resetting to -1 makes the next PDFGotoPage notify even if it targets the same number as
		// before.
		pageNo = -1;
		invalidate();
	}

	public void PDFSetView(int style) {
		viewStyle = style;
		invalidate();
	}

	public void PDFGotoPage(int pageno) {
		if (doc == null || doc.GetPageCount() == 0)
			return;
		// Clamps the page into range: with 10 pages, 12 becomes 9 and -3 becomes 0. A null or
		// empty document returned earlier without any change.
		pageno = Math.max(0, Math.min(pageno, doc.GetPageCount() - 1));
		if (pageno == pageNo)
			return;
		pageNo = pageno;
		invalidate();
		// The listener hears only about real changes, after pageNo is already updated.
		if (listener != null)
			listener.OnPageChanged(pageNo);
	}

	public void PDFSetScale(float scale) {
		pdfView.vSetScale(scale);
		invalidate();
	}

	public Document PDFGetDoc() {
		return doc;
	}

	public PDFView getPDFView() {
		return pdfView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gesture.onTouchEvent(event);
	}
}

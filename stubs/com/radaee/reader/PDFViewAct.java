// Stand-in for the customised Radaee SDK's com.radaee.reader.PDFViewAct: the SDK's reader screen, here a blank page view (a tap turns the page) that reports pages to the host.
package com.radaee.reader;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.radaee.pdf.Document;
import com.radaee.pdf.Global;

public class PDFViewAct extends Activity {
	public static final String EXTRA_PATH = "PDFPath", EXTRA_PASSWORD = "PDFPswd", EXTRA_TITLE = "PDFTitle", EXTRA_PAGE = "PDFPage";

	public interface RecomendationListener {
		void recomendation();
	}

	public interface ClosedListener {
		void closed(int page);

		void lastRead(int page);

		void totalPage(int page);
	}

	private static PDFViewAct instance;
	private static RecomendationListener recomendationListener;
	private static ClosedListener closedListener;

	private final Document doc = new Document();
	private TextView pageView;
	private boolean activated;
	private int page;

	public static PDFViewAct get() {
		if (instance == null)
			instance = new PDFViewAct();
		return instance;
	}

	public PDFViewAct setRecomendationListener(RecomendationListener listener) {
		recomendationListener = listener;
		return this;
	}

	public PDFViewAct setClosedListener(ClosedListener listener) {
		closedListener = listener;
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activated = Global.Init(this);
		setTitle(getIntent().getStringExtra(EXTRA_TITLE));
		pageView = new TextView(this);
		pageView.setGravity(Gravity.CENTER);
		setContentView(pageView);
		doc.Open(getIntent().getStringExtra(EXTRA_PATH), getIntent().getStringExtra(EXTRA_PASSWORD));
		if (closedListener != null)
			closedListener.totalPage(doc.GetPageCount());
		pageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (page + 1 < doc.GetPageCount())
					gotoPage(page + 1);
				else if (recomendationListener != null)
					recomendationListener.recomendation();
			}
		});
		gotoPage(getIntent().getIntExtra(EXTRA_PAGE, 0));
	}

	private void gotoPage(int page) {
		if (doc.GetPageCount() == 0) {
			pageView.setText("The PDF file can't be opened");
			return;
		}
		this.page = Math.max(0, Math.min(page, doc.GetPageCount() - 1));
		// the unactivated SDK marks every page as a demo
		pageView.setText((this.page + 1) + " / " + doc.GetPageCount() + (activated ? "" : "\nRadaee PDF (not activated)"));
		if (closedListener != null)
			closedListener.lastRead(this.page);
	}

	@Override
	public void onBackPressed() {
		if (closedListener != null)
			closedListener.closed(page);
		super.onBackPressed();
	}
}

// Stand-in for the customised Radaee SDK's com.radaee.util.RadaeePDFManager: opens a PDF in the SDK's reader screen.
package com.radaee.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.radaee.reader.PDFViewAct;

import java.util.ArrayList;

public class RadaeePDFManager {
	public void show(Context context, String path, String password, String title, String url, String bookId, int page,
			boolean readOnly, String userId, String quizUrl, ArrayList<QuizModel> quizzes) {
		Intent intent = new Intent(context, PDFViewAct.class);
		intent.putExtra(PDFViewAct.EXTRA_PATH, path);
		intent.putExtra(PDFViewAct.EXTRA_PASSWORD, password);
		intent.putExtra(PDFViewAct.EXTRA_TITLE, title);
		intent.putExtra(PDFViewAct.EXTRA_PAGE, page);
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}

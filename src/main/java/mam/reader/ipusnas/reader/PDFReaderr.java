/*
 * Activity that shows the PDF reader layout and takes the book item and file path from its
 * launching intent.
 */
package mam.reader.ipusnas.reader;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import java.io.File;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.model.book.BookItem;

/*
 * PDFReader
 * Reader menggunakan standar Portable Document Format (PDF)
 */
public class PDFReaderr extends FragmentActivity {

	BookItem bookItem;
	AksaramayaApp app;
	String bookPath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pdf_reader);
		app = (AksaramayaApp)getApplication();
		bookItem = getIntent().getParcelableExtra("bookItem");
		bookPath = getIntent().getStringExtra("path");
		// The intent must carry a "path" extra, because constructing a File from a null path
		// throws a NullPointerException.
		File pdf = new File(bookPath);
	}
}

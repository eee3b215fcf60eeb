package mam.reader.ipusnas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mam.reader.ipusnas.bookdetail.BookDetail;
import mam.reader.ipusnas.bookdetail.VideoDetail;
import mam.reader.ipusnas.model.book.BookItem;
import stubserver.State;

import it.sephiroth.android.library.widget.HListView;
import android.staggered.pulltoreffresh.widget.StaggeredGridView;

@RunWith(RobolectricTestRunner.class)
public class LoansJobsTest {

	State state;

	@Before
	public void fresh() throws Exception {
		AppDriver.server().reset();
		state = AppDriver.server().state();
	}

	/** taps the book with this title in any book grid the screen holds, and follows what it starts */
	static Activity openBook(Activity screen, String title) {
		StaggeredGridView grid = find(screen.getWindow().getDecorView(), StaggeredGridView.class, title);
		assertNotNull("no grid shows " + title + " in\n" + AppDriver.texts(screen), grid);
		ListAdapter a = grid.getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			if (((BookItem) a.getItem(i)).getBook().getTitle().equals(title))
				grid.performItemClick(null, i, i);
		return AppDriver.settle(screen);
	}

	static <T extends View> T find(View v, Class<T> cls, String title) {
		if (cls.isInstance(v)) {
			ListAdapter a = v instanceof StaggeredGridView ? ((StaggeredGridView) v).getAdapter() : ((HListView) v).getAdapter();
			for (int i = 0; a != null && i < a.getCount(); i++)
				if (title == null || ((BookItem) a.getItem(i)).getBook().getTitle().equals(title))
					return cls.cast(v);
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), cls, title);
				if (t != null)
					return t;
			}
		return null;
	}

	@Test
	public void aBooksDetailShowsTheServersBookAndItsSimilarBooks() throws Exception {
		Activity landing = AppDriver.startSignedIn("rina@ipusnas.example", "rahasia123");
		State.Book book = state.books.get(5);
		Activity screen = openBook(landing, book.title);
		assertEquals(BookDetail.class, screen.getClass());
		String texts = AppDriver.texts(screen);
		assertTrue(texts, texts.contains(book.title) && texts.contains("Ujang Suryana, Nenden Rahayu") && texts.contains("Balai Pustaka Contoh")
				&& texts.contains(book.description) && texts.contains("1 COPY") && texts.contains(screen.getString(R.string.download)));

		HListView similar = (HListView) screen.findViewById(R.id.book_detail_new_hlistRecommendedBooks);
		BookItem first = (BookItem) similar.getAdapter().getItem(0);
		similar.performItemClick(null, 0, 0);
		Activity next = AppDriver.settle(screen);
		assertTrue(AppDriver.texts(next), AppDriver.texts(next).contains(first.getBook().getTitle()));

		State.Book video = state.books.get(4);
		screen = openBook(landing, video.title);
		assertEquals(VideoDetail.class, screen.getClass());
		texts = AppDriver.texts(screen);
		assertTrue(texts, texts.contains(video.title) && texts.contains(video.author) && texts.contains("0 COPY"));
	}
}

/*
 * Shows an EPUB book in a WebView one spine chapter at a time. openEpub unpacks the zip into a
 * per-book cache folder, then reads container.xml, the OPF manifest and spine, and the nav or NCX
 * contents to fill the parallel chapters and hrefs lists. openChapter loads one chapter file.
 * onPageFinished syncs chapterIndex, injects the reader style through applySettings and applies a
 * pending scroll offset. Font and theme callbacks update the style fields and reapply them.
 * onPause saves the position and preferences, and TOCActivity results reopen a chosen chapter or
 * bookmark.
 */
package mam.reader.ipusnas.reader;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.gallelio.ui.view.FolioToolbar;
import com.gallelio.view.FolioToolbarCallback;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.db.DBBookmark;
import mam.reader.ipusnas.db.DBLastRead;
import mam.reader.ipusnas.model.Bookmark;
import mam.reader.ipusnas.model.Chapter;
import mam.reader.ipusnas.model.LastRead;
import mam.reader.ipusnas.setting.FontSetting;
import mam.reader.ipusnas.setting.ThemeSetting;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class EpubReaderActivity extends FragmentActivity implements FontSetting.FontSettingListener, ThemeSetting.ThemeSettingListener, FolioToolbarCallback {
	/**
	 * This is the request code for TOCActivity; onActivityResult ignores results that carry any
	 * other code.
	 */
	static final int REQUEST_TOC = 1;
	static final String BOOK_TYPE = "epub";

	AksaramayaApp app;
	long bookId;
	String path, title;
	FolioToolbar toolbar;
	WebView webView;
	File dir;
	/**
	 * chapters and hrefs are filled together in openEpub, so chapters.get(i) describes the file at
	 * hrefs.get(i), a path relative to dir.
	 */
	ArrayList<Chapter> chapters = new ArrayList<Chapter>();
	ArrayList<String> hrefs = new ArrayList<String>();
	/**
	 * chapterIndex is the spine position being shown. scrollTo is a pending vertical offset that
	 * onPageFinished applies once and then resets to 0.
	 */
	int chapterIndex, scrollTo;
	DBLastRead dbLastRead;
	DBBookmark dbBookmark;

	/**
	 * Style state is read from shared preferences in onCreate, changed by the setting callbacks
	 * and written back in onPause; brightness is not saved.
	 */
	int fontSize, brightness;
	String fontFamily, theme;
	float lineHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AksaramayaApp)getApplication();
		setContentView(R.layout.activity_epub_reader);
		bookId = getIntent().getLongExtra("bookId", 0);
		path = getIntent().getStringExtra("path");
		title = getIntent().getStringExtra("title");
		dbLastRead = new DBLastRead(this);
		dbBookmark = new DBBookmark(this);

		// When nothing is saved, the defaults are 16 px, the "default" family (no font-family
		// rule), line height 1.5 and the day theme.
		fontSize = app.getSharedPreferences().getInt("epub_font_size", 16);
		fontFamily = app.getSharedPreferences().getString("epub_font_family", "default");
		lineHeight = app.getSharedPreferences().getFloat("epub_line_height", 1.5f);
		theme = app.getSharedPreferences().getString("epub_theme", "day");
		// Starts from the system brightness setting, or 128 when that setting is absent. It only
		// seeds ThemeSetting; the window changes only in onBrightnessChanged.
		brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);

		toolbar = (FolioToolbar)findViewById(R.id.epub_reader_toolbar);
		toolbar.setListeners(this);
		toolbar.setTitle(title);
		webView = (WebView)findViewById(R.id.epub_reader_webView);
		// File access lets the WebView load the unpacked chapters by file URI. JavaScript is
		// required for evaluateJavascript in applySettings and addMemo.
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				String p = Uri.parse(url).getPath();
				// Maps the loaded file back to its spine index by stripping the dir prefix. For
				// example, with dir /cache/epub/7, the path /cache/epub/7/Text/ch2.xhtml gives
				// Text/ch2.xhtml. A link followed inside the book therefore updates chapterIndex,
				// while a page outside dir or not in the spine gives -1 and leaves it unchanged.
				int i = p != null && p.startsWith(dir.getPath() + "/") ? hrefs.indexOf(p.substring(dir.getPath().length() + 1)) : -1;
				if (i >= 0 && i != chapterIndex) {
					chapterIndex = i;
					// A different chapter reached through a link starts at the top, and any
					// pending offset is dropped.
					scrollTo = 0;
				}
				// The toolbar counts from 1, so chapter index 0 shows as page 1.
				toolbar.setCurrentPage(chapterIndex + 1);
				// Each newly loaded page lacks the injected style element, so the style is
				// reapplied after every load.
				applySettings();
				if (scrollTo > 0) view.scrollTo(0, scrollTo);
				// The offset is used once and then cleared, so later loads start at the top unless
				// openChapter sets a new offset.
				scrollTo = 0;
			}
		});
		final GestureDetector detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				toolbar.showOrHideIfVisible();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// Only mostly horizontal flings turn chapters: |vx| must be at least twice |vy|.
				// For example, vx -800 with vy 300 turns the chapter, while vx 500 with vy 400
				// returns false and leaves the event to the WebView. A null start event is also
				// passed on.
				if (e1 == null || Math.abs(vx) < Math.abs(vy) * 2) return false;
				// A leftward swipe (negative vx) opens the next chapter and a rightward one the
				// previous; openChapter ignores indices past either end.
				openChapter(chapterIndex + (vx < 0 ? 1 : -1), 0);
				return true;
			}
		});
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning the detector's result hands every event it does not consume, such as
				// drags, on to the WebView for normal scrolling.
				return detector.onTouchEvent(event);
			}
		});

		try {
			// Any failure while unpacking or reading the book's XML shows a failure toast and
			// closes the activity before the toolbar count or the reading position is set.
			openEpub();
		} catch (Exception e) {
			app.log(this, "Cannot open " + path + " : " + e);
			Toast.makeText(this, R.string.failed, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		toolbar.setTotalPage(chapters.size());
		// Sets the toolbar mode and style for the saved theme before the first chapter loads.
		onThemeChanged(theme);
		ArrayList<LastRead> lastReads = dbLastRead.getLastRead(bookId);
		// Resumes at the chapter and scroll offset of the first saved LastRead for this book, or
		// otherwise at the top of the first chapter. openChapter ignores a saved index outside the
		// current spine.
		if (lastReads.size() > 0) {
			openChapter(lastReads.get(0).getChapterIndex(), lastReads.get(0).getPage());
		} else {
			openChapter(0, 0);
		}
	}

	void openEpub() throws Exception {
		// Each book unpacks into its own cache folder named by bookId. Files already there are
		// overwritten entry by entry; the folder is not cleared first.
		dir = new File(getCacheDir(), "epub/" + bookId);
		ZipFile zip = new ZipFile(path);
		try {
			// The trailing separator stops a sibling folder such as epub/70 from passing the
			// prefix test meant for epub/7.
			String dirPath = dir.getCanonicalPath() + File.separator;
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File out = new File(dir, entry.getName());
				// Directories are skipped because copying a file creates its parent folders. An
				// entry whose canonical path falls outside dir, such as one named ../../x, is
				// skipped, so nothing is written outside the book's folder.
				if (entry.isDirectory() || !out.getCanonicalPath().startsWith(dirPath)) continue;
				FileUtils.copyInputStreamToFile(zip.getInputStream(entry), out);
			}
		} finally {
			zip.close();
		}

		// container.xml names the OPF package file, and the first rootfile element is used. If the
		// element is missing, getAttribute on null throws and onCreate's failure path runs.
		Element rootfile = (Element)parse("META-INF/container.xml").getElementsByTagNameNS("*", "rootfile").item(0);
		String opfPath = rootfile.getAttribute("full-path");
		Document opf = parse(opfPath);
		// manifest maps each item id to its href resolved against the OPF file's folder, the same
		// form that the spine lookup and the title keys use.
		HashMap<String, String> manifest = new HashMap<String, String>();
		String ncx = null, nav = null;
		NodeList items = opf.getElementsByTagNameNS("*", "item");
		for (int i = 0; i < items.getLength(); i++) {
			Element item = (Element)items.item(i);
			String href = resolve(opfPath, item.getAttribute("href"));
			manifest.put(item.getAttribute("id"), href);
			// If several items match, the last one wins, for both ncx and nav.
			if (item.getAttribute("media-type").equals("application/x-dtbncx+xml")) ncx = href;
			// Padding with spaces matches nav only as a whole token: "scripted nav" matches, but
			// "navigation" does not.
			if ((" " + item.getAttribute("properties") + " ").contains(" nav ")) nav = href;
		}

		HashMap<String, String> titles = new HashMap<String, String>();
		// Reading titles is best effort: a broken contents file is only logged, and chapters then
		// get generated titles.
		try {
			// The EPUB 3 nav document is preferred; the EPUB 2 NCX is read only when no nav item
			// exists.
			if (nav != null) {
				NodeList links = parse(nav).getElementsByTagNameNS("*", "a");
				for (int i = 0; i < links.getLength(); i++) {
					Element a = (Element)links.item(i);
					putTitle(titles, resolve(nav, a.getAttribute("href")), a.getTextContent());
				}
			} else if (ncx != null) {
				NodeList points = parse(ncx).getElementsByTagNameNS("*", "navPoint");
				for (int i = 0; i < points.getLength(); i++) {
					Element point = (Element)points.item(i);
					// Takes the first content and text elements found under each navPoint; in the
					// usual NCX layout these are the point's own, because they come before any
					// nested navPoints.
					Element content = (Element)point.getElementsByTagNameNS("*", "content").item(0);
					Element text = (Element)point.getElementsByTagNameNS("*", "text").item(0);
					putTitle(titles, resolve(ncx, content.getAttribute("src")), text.getTextContent());
				}
			}
		} catch (Exception e) {
			app.log(this, "TOC " + e);
		}

		// The spine sets the reading order. An idref with no manifest entry is skipped, so chapter
		// indices count only the items kept.
		NodeList itemrefs = opf.getElementsByTagNameNS("*", "itemref");
		for (int i = 0; i < itemrefs.getLength(); i++) {
			String href = manifest.get(((Element)itemrefs.item(i)).getAttribute("idref"));
			if (href == null) continue;
			String chapterTitle = titles.get(href);
			// The fallback title is the book title plus a 1-based position; for the third kept
			// chapter it is title + " 3".
			if (chapterTitle == null) chapterTitle = title + " " + (hrefs.size() + 1);
			// The index comes from hrefs.size() before the href is added, so it equals the href's
			// position in hrefs.
			chapters.add(new Chapter(hrefs.size(), chapterTitle));
			hrefs.add(href);
		}
	}

	void putTitle(HashMap<String, String> titles, String href, String text) {
		// The first title for an href wins, so a later link to the same file, even with a
		// different fragment, does not replace it. Whitespace runs collapse: "  Part\n  One "
		// becomes "Part One".
		if (!titles.containsKey(href)) titles.put(href, text.trim().replaceAll("\\s+", " "));
	}

	Document parse(String name) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed for the getElementsByTagNameNS("*", ...) lookups used on
		// every parsed file.
		factory.setNamespaceAware(true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		// External entities, such as a DTD named in an XHTML doctype, resolve to an empty stream,
		// so parsing never fetches them.
		builder.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		return builder.parse(new File(dir, name));
	}

	// an href relative to the file "base" (both inside the EPUB), without its fragment
	static String resolve(String base, String href) {
		int hash = href.indexOf('#');
		if (hash >= 0) href = href.substring(0, hash);
		// Example: base "OEBPS/content.opf" and href "../Text/ch%201.xhtml#p3". The fragment is
		// dropped and the href decoded, giving "OEBPS/../Text/ch 1.xhtml". The ".." removes OEBPS,
		// so the result is "Text/ch 1.xhtml". A base with no '/' gives an empty prefix.
		String[] parts = (base.substring(0, base.lastIndexOf('/') + 1) + Uri.decode(href)).split("/");
		ArrayList<String> segments = new ArrayList<String>();
		for (String part : parts) {
			if (part.equals("..")) {
				// A ".." with nothing left to remove is dropped, so "../../a" from a file at the
				// root gives "a".
				if (segments.size() > 0) segments.remove(segments.size() - 1);
			} else if (part.length() > 0 && !part.equals(".")) {
				segments.add(part);
			}
		}
		StringBuilder sb = new StringBuilder();
		for (String s : segments) sb.append(sb.length() > 0 ? "/" : "").append(s);
		return sb.toString();
	}

	void openChapter(int index, int scrollY) {
		// Out-of-range indices are ignored, which stops flings at both ends; chapterIndex changes
		// only on a valid request.
		if (index < 0 || index >= hrefs.size()) return;
		chapterIndex = index;
		// The offset is kept until onPageFinished, because the page cannot be scrolled until its
		// content has loaded.
		scrollTo = scrollY;
		webView.loadUrl(Uri.fromFile(new File(dir, hrefs.get(index))).toString());
	}

	void applySettings() {
		String background = "#FFFFFF", color = "#000000";
		// Day colors apply to any theme other than sephia or night, compared without case.
		if (theme.equalsIgnoreCase("sephia")) {
			background = "#F4ECD8";
			color = "#5B4636";
		} else if (theme.equalsIgnoreCase("night")) {
			background = "#000000";
			color = "#CCCCCC";
		}
		webView.setBackgroundColor(Color.parseColor(background));
		// The !important rules override the book's own CSS. For example, night theme, size 16,
		// height 1.5 and the default family give html,body{background:#000000
		// !important;color:#CCCCCC !important;font-size:16px !important;line-height:1.5
		// !important;}. The body * rule makes every element inherit color and line height. A
		// font-family rule is added only for a non-default family.
		String css = "html,body{background:" + background + " !important;color:" + color + " !important;font-size:" + fontSize + "px !important;line-height:" + lineHeight + " !important;"
				+ (fontFamily.equalsIgnoreCase("default") ? "" : "font-family:" + fontFamily + " !important;") + "}"
				+ "body *{color:inherit !important;line-height:inherit !important;" + (fontFamily.equalsIgnoreCase("default") ? "" : "font-family:inherit !important;") + "}";
		// A style element with id moco-style is reused, so repeated calls replace its text instead
		// of adding more rules. JSONObject.quote turns the CSS into a quoted, escaped JavaScript
		// string.
		webView.evaluateJavascript("(function(){var s=document.getElementById('moco-style');if(!s){s=document.createElement('style');s.id='moco-style';document.documentElement.appendChild(s);}s.textContent="
				+ JSONObject.quote(css) + ";})()", null);
	}

	void saveLastRead() {
		// The position is the chapter index plus the WebView's current vertical scroll, the same
		// pair that onCreate later passes to openChapter.
		dbLastRead.insert(new LastRead(bookId, BOOK_TYPE, chapterIndex, webView.getScrollY()));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Skipped when the spine is empty, since no chapter index would mean anything then.
		if (hrefs.size() > 0) saveLastRead();
		// commit writes the style preferences synchronously before onPause returns.
		app.getSharedPreferences().edit().putInt("epub_font_size", fontSize).putString("epub_font_family", fontFamily)
				.putFloat("epub_line_height", lineHeight).putString("epub_theme", theme).commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful TOC result with data is used; a cancel keeps the current chapter.
		if (requestCode != REQUEST_TOC || resultCode != RESULT_OK || data == null) return;
		Chapter chapter = data.getParcelableExtra("selectedChapter");
		Bookmark bookmark = data.getParcelableExtra("selectedBookmark");
		// A chosen chapter opens at its top and takes priority. Otherwise a bookmark reopens its
		// chapter, using getPage() as the scroll offset.
		if (chapter != null) {
			openChapter(chapter.getIndex(), 0);
		} else if (bookmark != null) {
			openChapter(bookmark.getChapterIndex(), bookmark.getPage());
		}
	}

	@Override
	public void onFontSizeChanged(int size) {
		// Maps the setting step to pixels: step 0 gives 12 px, step 2 gives 16 px and step 5 gives
		// 22 px.
		fontSize = 12 + size * 2;
		applySettings();
	}

	@Override
	public void onLineSpaceChanged(float space) {
		lineHeight = space;
		applySettings();
	}

	@Override
	public void onFontTypeChanged(String type) {
		// Stored in lower case; a value of "default" drops the font-family rules in applySettings.
		fontFamily = type.toLowerCase();
		applySettings();
	}

	@Override
	public void onDismissFontSetting() {
	}

	@Override
	public void onFontTypeSelected(String font) {
		// Selecting a font and changing it share one path, so both restyle the page at once.
		onFontTypeChanged(font);
	}

	@Override
	public void onThemeChanged(String theme) {
		// The theme is saved in onPause. An unknown name gets the white toolbar here and the day
		// colors in applySettings.
		this.theme = theme;
		if (theme.equalsIgnoreCase("sephia")) {
			toolbar.setSephiaMode();
		} else if (theme.equalsIgnoreCase("night")) {
			toolbar.setNightMode();
		} else {
			toolbar.setWhiteMode();
		}
		applySettings();
	}

	@Override
	public void onBrightnessChanged(int brightness) {
		this.brightness = brightness;
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Window brightness is a fraction from 0 to 1 of 255: 128 gives about 0.50, and 0 is
		// raised to 1, giving about 0.004, so it never reaches 0. The system setting itself is not
		// changed.
		params.screenBrightness = Math.max(brightness, 1) / 255f;
		getWindow().setAttributes(params);
	}

	@Override
	public void startContentHighlightActivity() {
		Intent intent = new Intent(this, TOCActivity.class);
		// Sends the chapters and this book's bookmarks; the reader's pick comes back through
		// onActivityResult under REQUEST_TOC.
		intent.putParcelableArrayListExtra("chapters", chapters);
		intent.putParcelableArrayListExtra("bookmarks", dbBookmark.readAll(bookId));
		intent.putExtra("book_id", bookId);
		startActivityForResult(intent, REQUEST_TOC);
	}

	@Override
	public void back() {
		finish();
	}

	@Override
	public void bookmark() {
		Chapter chapter = chapters.get(chapterIndex);
		// Stores the chapter index, the chapter title and the current scroll offset, with 0 for
		// the two numeric arguments in between.
		dbBookmark.insert(new Bookmark(bookId, BOOK_TYPE, chapterIndex, 0, 0, chapter.getTitle(), webView.getScrollY()));
		Toast.makeText(this, R.string.epub_reader_bookmark_added, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void showSearch() {
		final EditText etSearch = new EditText(this);
		new AlertDialog.Builder(this).setView(etSearch)
				.setPositiveButton(android.R.string.search_go, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Highlights matches only in the chapter currently loaded in the WebView.
						webView.findAllAsync(etSearch.getText().toString());
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	@Override
	public void moreOption(View view) {
		PopupMenu popup = new PopupMenu(this, view);
		popup.getMenu().add(Menu.NONE, 1, 1, R.string.epub_reader_memo);
		popup.getMenu().add(Menu.NONE, 2, 2, R.string.epub_reader_theme);
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Item 1 adds a memo. Any other item, here only id 2, opens the theme sheet seeded
				// with the current theme and brightness.
				if (item.getItemId() == 1) {
					addMemo();
				} else {
					ThemeSetting themeSetting = new ThemeSetting();
					Bundle bundle = new Bundle();
					bundle.putString("theme", theme);
					bundle.putInt("brightness", brightness);
					themeSetting.setArguments(bundle);
					themeSetting.show(getSupportFragmentManager(), "theme-setting");
				}
				return true;
			}
		});
		popup.show();
	}

	// a memo on the selected text (or on the chapter when nothing is selected)
	void addMemo() {
		// The selection is read asynchronously and arrives JSON-encoded, such as "\"some text\"",
		// so it is wrapped in brackets and parsed to get the plain string. A parse failure leaves
		// the selection empty, and the chapter title is used.
		webView.evaluateJavascript("window.getSelection().toString()", new ValueCallback<String>() {
			@Override
			public void onReceiveValue(String value) {
				String selection = "";
				try {
					selection = new JSONArray("[" + value + "]").getString(0).trim();
				} catch (Exception e) {
				}
				Chapter chapter = chapters.get(chapterIndex);
				Intent intent = new Intent(EpubReaderActivity.this, MemoAct.class);
				intent.putExtra("bookId", bookId);
				intent.putExtra("title", selection.length() > 0 ? selection : chapter.getTitle());
				// Passes the chapter's path inside the book rather than its index.
				intent.putExtra("chapter", hrefs.get(chapterIndex));
				startActivity(intent);
			}
		});
	}

	@Override
	public void showConfigBottomSheetDialogFragment() {
		FontSetting fontSetting = new FontSetting();
		Bundle bundle = new Bundle();
		// Seeds the sheet with the current values; its changes come back through the
		// FontSettingListener callbacks above.
		bundle.putInt("fontSize", fontSize);
		bundle.putString("fontFamily", fontFamily);
		bundle.putFloat("lineHeight", lineHeight);
		fontSetting.setArguments(bundle);
		fontSetting.show(getSupportFragmentManager(), "font-setting");
	}
}

// Stand-in for the Radaee PDF SDK's com.radaee.pdf.Document: reads a PDF file's object table for its page count and outline (no native engine, no decryption).
package com.radaee.pdf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Inflater;

public class Document {
	private static final Pattern OBJ = Pattern.compile("(\\d+)\\s+\\d+\\s+obj\\b(.*?)endobj", Pattern.DOTALL);
	private static final Pattern NAMED = Pattern.compile("(\\((?:\\\\.|[^\\\\)])*\\))\\s*(\\[?\\s*\\d+\\s+\\d+\\s+R)");
	private static final Pattern REF = Pattern.compile("(\\d+)\\s+\\d+\\s+R");

	private final Map<Integer, String> objs = new HashMap<Integer, String>();
	private final ArrayList<Integer> pages = new ArrayList<Integer>();
	private int catalog = -1;

	public class Outline {
		private final String body;

		Outline(String body) {
			this.body = body;
		}

		public String GetTitle() {
			String title = value(body, "/Title");
			return title == null ? "" : readString(title, 0);
		}

		/** page index (0-based) of the item's destination, or -1 */
		public int GetDest() {
			String dest = value(body, "/Dest"), action = value(body, "/A");
			return destPage(dest != null ? dest : action != null ? value(action, "/D") : null, 0);
		}

		public Outline GetNext() {
			return outline(body, "/Next");
		}
	}

	/** 0 when opened, -3 when the file is not a PDF, -10 when it can't be read */
	public int Open(String path, String password) {
		// The password is never read here, whereas the Radaee engine uses it to open encrypted
		// documents.
		objs.clear();
		pages.clear();
		catalog = -1;
		String text;
		try {
			text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.ISO_8859_1);
		} catch (Exception e) {
			return -10;
		}
		if (!text.startsWith("%PDF"))
			return -3;
		Matcher m = OBJ.matcher(text);
		while (m.find())
			objs.put(Integer.valueOf(m.group(1)), m.group(2));
		for (String body : new ArrayList<String>(objs.values()))
			if (type(body, "ObjStm"))
				readObjStm(body);
		for (Map.Entry<Integer, String> e : objs.entrySet())
			if (type(e.getValue(), "Catalog"))
				catalog = e.getKey();
		collectPages(ref(objs.get(catalog), "/Pages"), 0);
		return 0;
	}

	public int GetPageCount() {
		return pages.size();
	}

	public Outline GetOutlines() {
		String root = value(objs.get(catalog), "/Outlines");
		return root == null ? null : outline(root, "/First");
	}

	private Outline outline(String body, String key) {
		String next = value(body, key);
		return next == null ? null : new Outline(next);
	}

	/** the value after key, with an indirect reference followed */
	private String value(String body, String key) {
		if (body == null)
			return null;
		Matcher m = Pattern.compile(Pattern.quote(key) + "(?![A-Za-z])\\s*").matcher(body);
		if (!m.find())
			return null;
		String rest = body.substring(m.end());
		Matcher r = Pattern.compile("^(\\d+)\\s+\\d+\\s+R").matcher(rest);
		return r.find() ? objs.get(Integer.valueOf(r.group(1))) : rest;
	}

	/** an explicit [page ...] array, a << /D ... >> dict or a named destination */
	private int destPage(String dest, int depth) {
		if (dest == null || depth > 4)
			return -1;
		dest = dest.trim();
		Matcher m = Pattern.compile("^\\[?\\s*(\\d+)\\s+\\d+\\s+R").matcher(dest);
		if (m.find()) {
			if (dest.startsWith("["))
				return pages.indexOf(Integer.valueOf(m.group(1)));
			return destPage(objs.get(Integer.valueOf(m.group(1))), depth + 1);
		}
		if (dest.startsWith("<<"))
			return destPage(value(dest, "/D"), depth + 1);
		if (!dest.startsWith("(") && !dest.startsWith("<"))
			return -1;
		String name = readString(dest, 0);
		for (String body : objs.values()) {
			Matcher n = NAMED.matcher(body);
			while (body.contains("/Names") && n.find())
				if (readString(n.group(1), 0).equals(name))
					return destPage(n.group(2), depth + 1);
		}
		return -1;
	}

	private void collectPages(int num, int depth) {
		String body = objs.get(num);
		if (body == null || depth > 32)
			return;
		if (!type(body, "Pages")) {
			pages.add(num);
			return;
		}
		int k = body.indexOf("/Kids");
		if (k < 0)
			return;
		Matcher m = REF.matcher(body.substring(body.indexOf('[', k), body.indexOf(']', k)));
		while (m.find())
			collectPages(Integer.parseInt(m.group(1)), depth + 1);
	}

	private static boolean type(String body, String type) {
		return Pattern.compile("/Type\\s*/" + type + "\\b").matcher(body).find();
	}

	private static int ref(String body, String key) {
		if (body == null)
			return -1;
		Matcher m = Pattern.compile(Pattern.quote(key) + "\\s+(\\d+)\\s+\\d+\\s+R").matcher(body);
		return m.find() ? Integer.parseInt(m.group(1)) : -1;
	}

	private void readObjStm(String body) {
		try {
			int s = body.indexOf("stream") + 6;
			while (body.charAt(s) == '\r' || body.charAt(s) == '\n')
				s++;
			byte[] data = body.substring(s, body.lastIndexOf("endstream")).getBytes(StandardCharsets.ISO_8859_1);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (body.contains("/FlateDecode")) {
				Inflater inf = new Inflater();
				inf.setInput(data);
				byte[] buf = new byte[8192];
				while (!inf.finished() && !inf.needsInput())
					out.write(buf, 0, inf.inflate(buf));
				inf.end();
			} else
				out.write(data);
			String text = new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
			Matcher n = Pattern.compile("/N\\s+(\\d+)").matcher(body), f = Pattern.compile("/First\\s+(\\d+)").matcher(body);
			if (!n.find() || !f.find())
				return;
			int first = Integer.parseInt(f.group(1));
			String[] head = text.substring(0, first).trim().split("\\s+");
			int count = Integer.parseInt(n.group(1));
			for (int i = 0; i < count; i++) {
				int start = first + Integer.parseInt(head[2 * i + 1]);
				int end = i + 1 < count ? first + Integer.parseInt(head[2 * i + 3]) : text.length();
				objs.put(Integer.valueOf(head[2 * i]), text.substring(start, end));
			}
		} catch (Exception e) {
			// not an inflatable object stream: its objects stay unknown
		}
	}

	/** a literal (...) or hex <...> string at pos; UTF-16BE when it starts with a BOM */
	private static String readString(String s, int pos) {
		while (pos < s.length() && Character.isWhitespace(s.charAt(pos)))
			pos++;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (pos < s.length() && s.charAt(pos) == '<') {
			String hex = s.substring(pos + 1, s.indexOf('>', pos)).replaceAll("\\s", "");
			for (int i = 0; i + 1 < hex.length(); i += 2)
				out.write(Integer.parseInt(hex.substring(i, i + 2), 16));
		} else if (pos < s.length() && s.charAt(pos) == '(') {
			int depth = 1;
			for (int i = pos + 1; i < s.length() && depth > 0; i++) {
				char c = s.charAt(i);
				if (c == '\\' && i + 1 < s.length()) {
					char e = s.charAt(++i);
					int o = "nrtbf".indexOf(e);
					if (o >= 0)
						out.write("\n\r\t\b\f".charAt(o));
					else if (e >= '0' && e <= '7') {
						int v = e - '0';
						for (int k = 0; k < 2 && i + 1 < s.length() && s.charAt(i + 1) >= '0' && s.charAt(i + 1) <= '7'; k++)
							v = v * 8 + (s.charAt(++i) - '0');
						out.write(v);
					} else if (e != '\n' && e != '\r')
						out.write(e);
					continue;
				}
				if (c == '(')
					depth++;
				else if (c == ')' && --depth == 0)
					break;
				out.write(c);
			}
		}
		byte[] b = out.toByteArray();
		if (b.length >= 2 && (b[0] & 0xff) == 0xfe && (b[1] & 0xff) == 0xff)
			return new String(b, 2, b.length - 2, StandardCharsets.UTF_16BE);
		return new String(b, StandardCharsets.ISO_8859_1);
	}
}

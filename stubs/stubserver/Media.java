// Stands in for the iPusnas backend's content store: small real book files (PDF, EPUB, MP3, MP4) and cover images, made in code.
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class Media {

	/** the file of a book of the given extension (pdf, epub, mp3 or mp4 in a zip) */
	public static byte[] book(String ext, String title) {
		switch (ext) {
			case "pdf": return pdf(title);
			case "epub": return epub(title);
			case "mp3": return zip(title + ".mp3", mp3());
			default: return zip(title + ".mp4", mp4());
		}
	}

	/** audio or video as the app downloads it: a .zip holding the one file */
	static byte[] zip(String name, byte[] media) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(out);
			zip.putNextEntry(new ZipEntry(name));
			zip.write(media);
			zip.close();
			return out.toByteArray();
		} catch (IOException ex) {
			throw new IllegalStateException(ex);
		}
	}

	public static String contentType(String name) {
		if (name.endsWith(".pdf")) return "application/pdf";
		if (name.endsWith(".epub")) return "application/epub+zip";
		if (name.endsWith(".mp3")) return "audio/mpeg";
		if (name.endsWith(".mp4")) return "video/mp4";
		if (name.endsWith(".png")) return "image/png";
		return "application/octet-stream";
	}

	/** a PDF of 2 pages, each showing the title and its page number, with an outline of a chapter a page */
	static byte[] pdf(String title) {
		String t = title.replaceAll("[()\\\\]", "");
		List<String> objs = new ArrayList<>();
		objs.add("<< /Type /Catalog /Pages 2 0 R /Outlines 8 0 R >>");
		objs.add("<< /Type /Pages /Kids [3 0 R 5 0 R] /Count 2 >>");
		for (int page = 1; page <= 2; page++) {
			objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 400] /Resources << /Font << /F1 7 0 R >> >> /Contents "
					+ (objs.size() + 2) + " 0 R >>");
			String text = "BT /F1 16 Tf 20 360 Td (" + t + ") Tj 0 -30 Td (Halaman " + page + ") Tj ET";
			objs.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
		}
		objs.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
		objs.add("<< /Type /Outlines /First 9 0 R /Last 10 0 R /Count 2 >>");
		objs.add("<< /Title (Bab 1) /Parent 8 0 R /Next 10 0 R /Dest [3 0 R /Fit] >>");
		objs.add("<< /Title (Bab 2) /Parent 8 0 R /Prev 9 0 R /Dest [5 0 R /Fit] >>");
		StringBuilder sb = new StringBuilder("%PDF-1.4\n");
		int[] offsets = new int[objs.size()];
		for (int i = 0; i < objs.size(); i++) {
			offsets[i] = sb.length();
			sb.append(i + 1).append(" 0 obj\n").append(objs.get(i)).append("\nendobj\n");
		}
		int xref = sb.length();
		sb.append("xref\n0 ").append(objs.size() + 1).append("\n0000000000 65535 f \n");
		for (int o : offsets) sb.append(String.format("%010d 00000 n \n", o));
		sb.append("trailer\n<< /Size ").append(objs.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	/** an EPUB 2 with container.xml, an OPF, an NCX and 2 chapters */
	static byte[] epub(String title) {
		String t = title.replace("&", "&amp;").replace("<", "&lt;");
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(out);
			byte[] mime = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
			ZipEntry e = new ZipEntry("mimetype");
			e.setMethod(ZipEntry.STORED);
			e.setSize(mime.length);
			CRC32 crc = new CRC32();
			crc.update(mime);
			e.setCrc(crc.getValue());
			zip.putNextEntry(e);
			zip.write(mime);
			put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?>\n<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
					+ "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
			put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"id\">"
					+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + t + "</dc:title><dc:language>id</dc:language>"
					+ "<dc:identifier id=\"id\">stand-in-" + Math.abs(title.hashCode()) + "</dc:identifier></metadata>"
					+ "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
					+ "<item id=\"ch1\" href=\"chapter1.xhtml\" media-type=\"application/xhtml+xml\"/>"
					+ "<item id=\"ch2\" href=\"chapter2.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
					+ "<spine toc=\"ncx\"><itemref idref=\"ch1\"/><itemref idref=\"ch2\"/></spine></package>");
			StringBuilder nav = new StringBuilder();
			for (int i = 1; i <= 2; i++) {
				nav.append("<navPoint id=\"np").append(i).append("\" playOrder=\"").append(i).append("\"><navLabel><text>Bab ").append(i)
						.append("</text></navLabel><content src=\"chapter").append(i).append(".xhtml\"/></navPoint>");
				put(zip, "OEBPS/chapter" + i + ".xhtml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>Bab " + i
						+ "</title></head><body><h1>Bab " + i + "</h1><p>" + t + ", bab " + i + ".</p></body></html>");
			}
			put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">"
					+ "<head><meta name=\"dtb:uid\" content=\"stand-in-" + Math.abs(title.hashCode()) + "\"/></head><docTitle><text>" + t
					+ "</text></docTitle><navMap>" + nav + "</navMap></ncx>");
			zip.close();
			return out.toByteArray();
		} catch (IOException ex) {
			throw new IllegalStateException(ex);
		}
	}

	static void put(ZipOutputStream zip, String name, String text) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(text.getBytes(StandardCharsets.UTF_8));
	}

	/** 460 silent MPEG-1 layer III frames (128 kbit/s, 44.1 kHz), about 12 seconds */
	static byte[] mp3() {
		byte[] b = new byte[460 * 417];
		for (int i = 0; i < b.length; i += 417) {
			b[i] = (byte) 0xFF;
			b[i + 1] = (byte) 0xFB;
			b[i + 2] = (byte) 0x90;
		}
		return b;
	}

	/** an ISO media file: ftyp and a movie header of 12 seconds */
	static byte[] mp4() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		box(out, "ftyp", new int[] {0x69736f6d, 0x200, 0x69736f6d, 0x6d703431});
		int[] mvhd = new int[25];
		mvhd[3] = 1000; // time scale
		mvhd[4] = 12000; // duration
		mvhd[5] = 0x10000; // rate 1.0
		mvhd[6] = 0x1000000; // volume 1.0
		mvhd[9] = mvhd[13] = 0x10000;
		mvhd[17] = 0x40000000; // identity matrix
		mvhd[24] = 1; // next track id
		ByteArrayOutputStream moov = new ByteArrayOutputStream();
		box(moov, "mvhd", mvhd);
		byte[] m = moov.toByteArray();
		int[] words = new int[m.length / 4];
		for (int i = 0; i < words.length; i++)
			words[i] = ((m[4 * i] & 0xFF) << 24) | ((m[4 * i + 1] & 0xFF) << 16) | ((m[4 * i + 2] & 0xFF) << 8) | (m[4 * i + 3] & 0xFF);
		box(out, "moov", words);
		return out.toByteArray();
	}

	static void box(ByteArrayOutputStream out, String type, int[] words) {
		int[] all = new int[words.length + 2];
		all[0] = all.length * 4;
		all[1] = (type.charAt(0) << 24) | (type.charAt(1) << 16) | (type.charAt(2) << 8) | type.charAt(3);
		System.arraycopy(words, 0, all, 2, words.length);
		for (int w : all) {
			out.write(w >>> 24);
			out.write(w >>> 16);
			out.write(w >>> 8);
			out.write(w);
		}
	}

	/** a plain cover or logo: a coloured PNG whose colour follows the name */
	public static byte[] png(String name) {
		BufferedImage img = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor((name.hashCode() & 0xFF) / 255f, 0.5f, 0.8f));
		g.fillRect(0, 0, 120, 160);
		g.dispose();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}

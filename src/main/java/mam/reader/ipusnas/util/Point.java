/*
 * Formats a point count with German grouping, which puts dots between thousands.
 */
package mam.reader.ipusnas.util;

import java.text.NumberFormat;
import java.util.Locale;

public class Point {

	/** 1500 -> "1.500" */
	public static String parse(int points) {
		return NumberFormat.getInstance(Locale.GERMANY).format(points);
	}
}

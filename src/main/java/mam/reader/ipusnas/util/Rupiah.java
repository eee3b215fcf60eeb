/*
 * Formats an amount as rupiah: German digit grouping with dots, after the "Rp " prefix.
 */
package mam.reader.ipusnas.util;

import java.text.NumberFormat;
import java.util.Locale;

public class Rupiah {

	/** 10000 -> "Rp 10.000" */
	public static String parse(int amount) {
		return "Rp " + NumberFormat.getInstance(Locale.GERMANY).format(amount);
	}
}

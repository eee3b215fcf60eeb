/*
 * Declares a reader class that has no members.
 */
package mam.reader.ipusnas.reader;

public class MuPDFReader {
}

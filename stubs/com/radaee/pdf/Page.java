// Stand-in for the Radaee PDF SDK's com.radaee.pdf.Page (only its Annotation type is used).
package com.radaee.pdf;

public class Page {
	public class Annotation {
	}
}

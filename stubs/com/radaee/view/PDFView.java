// Stand-in for the Radaee PDF SDK's com.radaee.view.PDFView: keeps the zoom scale (nothing is rendered).
package com.radaee.view;

public class PDFView {
	private float scale = 1;

	public float vGetScale() {
		return scale;
	}

	public void vSetScale(float scale) {
		this.scale = scale;
	}
}

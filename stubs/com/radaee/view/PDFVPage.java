// Stand-in for the Radaee PDF SDK's com.radaee.view.PDFVPage (only the type is used).
package com.radaee.view;

public class PDFVPage {
}

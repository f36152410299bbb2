/*
 * Stand-in for com.shockwave.pdfium.PdfPasswordException (pdfium-android, whose native library does
 * not load on the JVM). Raised by the PDFView stand-in when a document needs a password, or the
 * given one is wrong.
 */
package com.shockwave.pdfium;

import java.io.IOException;

public class PdfPasswordException extends IOException {
    public PdfPasswordException(String message) {
        super(message);
    }
}

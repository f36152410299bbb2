/* Stand-in for the listener of the same name in com.github.barteksc:android-pdf-viewer (not served). */
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
    void onError(Throwable t);
}

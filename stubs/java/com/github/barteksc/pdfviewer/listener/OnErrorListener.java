/*
 * Stand-in for AndroidPdfViewer's OnErrorListener (not served by any registry): told when a
 * document can't be opened.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
    void onError(Throwable t);
}

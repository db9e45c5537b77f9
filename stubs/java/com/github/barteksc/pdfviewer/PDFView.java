/*
 * Stand-in for AndroidPdfViewer's PDFView, a renderer that no registry serves. It draws no pages:
 * load() hands the opening of the file to PDFBox, keeps the page count, and reports a missing or
 * wrong password to the OnErrorListener as a PdfPasswordException, any other failure as itself.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.shockwave.pdfium.PdfPasswordException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;

import java.io.File;
import java.io.IOException;

public class PDFView extends View {

    private int pageCount;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getPageCount() {
        return pageCount;
    }

    public class Configurator {

        private final File file;
        private String password;
        private OnErrorListener onErrorListener;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator password(String password) {
            this.password = password;
            return this;
        }

        public Configurator onError(OnErrorListener onErrorListener) {
            this.onErrorListener = onErrorListener;
            return this;
        }

        public Configurator spacing(int spacing) {
            return this;
        }

        public void load() {
            pageCount = 0;
            try (PDDocument document = PDDocument.load(file, password)) {
                pageCount = document.getNumberOfPages();
            } catch (InvalidPasswordException e) {
                onErrorListener.onError(new PdfPasswordException(e.getMessage()));
            } catch (IOException e) {
                onErrorListener.onError(e);
            }
        }
    }
}

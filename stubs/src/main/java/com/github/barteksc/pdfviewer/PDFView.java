/**
 * Stand-in for AndroidPdfViewer's PDFView (barteksc): a plain view with no PDF rendering engine.
 * fromFile(file) (minified a) gives a Configurator; its load() (minified a()) shows the file name
 * and, when android.graphics.pdf.PdfRenderer can open the file, its page count.
 * Configurator minified names: a(boolean) = enableSwipe, d(boolean) = swipeHorizontal.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;

public class PDFView extends FrameLayout {
    private final TextView textView;
    private File file;
    private int pageCount = -1;
    private boolean swipeEnabled = true;
    private boolean swipeHorizontal;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** Minified name of fromFile. */
    public Configurator a(File file) {
        return fromFile(file);
    }

    /** Pages of the loaded file; -1 before loading or when the pages could not be counted. */
    public int getPageCount() {
        return pageCount;
    }

    private void load(File file) {
        this.file = file;
        pageCount = countPages(file);
        textView.setText(pageCount >= 0 ? file.getName() + "\n共 " + pageCount + " 页" : file.getName());
    }

    private static int countPages(File file) {
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            return renderer.getPageCount();
        } catch (Exception | LinkageError e) {
            return -1;
        }
    }

    public class Configurator {
        private final File file;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            swipeEnabled = enableSwipe;
            return this;
        }

        /** Minified name of enableSwipe. */
        public Configurator a(boolean enableSwipe) {
            return enableSwipe(enableSwipe);
        }

        public Configurator swipeHorizontal(boolean horizontal) {
            swipeHorizontal = horizontal;
            return this;
        }

        /** Minified name of swipeHorizontal. */
        public Configurator d(boolean horizontal) {
            return swipeHorizontal(horizontal);
        }

        public void load() {
            PDFView.this.load(file);
        }

        /** Minified name of load. */
        public void a() {
            load();
        }
    }
}

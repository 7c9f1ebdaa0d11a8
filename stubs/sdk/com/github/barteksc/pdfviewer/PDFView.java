// Stand-in for the android-pdf-viewer library: a plain view that keeps the PDF document it is given; no page is rendered.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * fromAsset(name).load() reads the asset into memory and keeps it (with its name) in the view;
 * a missing or unreadable asset leaves no document and is logged. The view shows white.
 */
public class PDFView extends View {
    private static final String TAG = "PDFView";

    private String documentName;
    private byte[] document;

    public PDFView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName);
    }

    public class Configurator {
        private final String assetName;

        private Configurator(String assetName) {
            this.assetName = assetName;
        }

        public void load() {
            documentName = assetName;
            document = null;
            if (assetName == null) {
                Log.e(TAG, "no asset name");
                return;
            }
            // The asset is read here on the calling thread, and no page is drawn; the library
            // instead decodes the document in a background task and then renders its pages.
            try (InputStream in = getContext().getAssets().open(assetName)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                document = out.toByteArray();
            } catch (IOException e) {
                Log.e(TAG, "cannot load " + assetName, e);
            }
            invalidate();
        }
    }
}

// Stand-in for the unserved library com.lyft.android.scissors: only the members the app calls.
package com.lyft.android.scissors;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** Loading into and cropping out of a {@link CropView}. */
public class CropViewExtensions {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final CropView cropView;

    CropViewExtensions(CropView cropView) {
        this.cropView = cropView;
    }

    public LoadRequest using(BitmapLoader loader) {
        return new LoadRequest(cropView, loader);
    }

    public CropRequest crop() {
        return new CropRequest(cropView);
    }

    /** Loads a model into the crop view through a loader. */
    public static class LoadRequest {
        private final CropView cropView;
        private final BitmapLoader loader;

        LoadRequest(CropView cropView, BitmapLoader loader) {
            this.cropView = cropView;
            this.loader = loader;
        }

        public void load(Object model) {
            loader.load(model, cropView);
        }
    }

    /** Writes the crop view's viewport as a compressed image. */
    public static class CropRequest {
        private final CropView cropView;
        private int quality = 100;
        private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;

        CropRequest(CropView cropView) {
            this.cropView = cropView;
        }

        public CropRequest quality(int quality) {
            this.quality = quality;
            return this;
        }

        public CropRequest format(Bitmap.CompressFormat format) {
            this.format = format;
            return this;
        }

        /** Crops now (view state is read on the calling thread) and writes the file in the background. */
        public Future<Void> into(final File file) {
            final Bitmap cropped = cropView.crop();
            return EXECUTOR.submit(() -> {
                if (cropped == null) {
                    throw new IllegalStateException("Nothing to crop");
                }
                try (OutputStream out = new FileOutputStream(file)) {
                    if (!cropped.compress(format, quality, out)) {
                        throw new IOException("Could not write " + file);
                    }
                }
                return null;
            });
        }
    }
}

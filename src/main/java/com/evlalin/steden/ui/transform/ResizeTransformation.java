package com.evlalin.steden.ui.transform;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Scales the loaded bitmap to exactly width x height pixels.
 */
public class ResizeTransformation implements Transformation {
    private final int width;
    private final int height;

    public ResizeTransformation(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // The aspect ratio is not kept. filter true smooths the scaling. The returned bitmap can
        // be source itself, which is why the check below exists.
        Bitmap result = Bitmap.createScaledBitmap(source, width, height, true);
        // Picasso requires the source to be recycled when a new bitmap is returned.
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        // Picasso caches by this key, so it must change with the size, for example
        // "resize(100x50)".
        return "resize(" + width + "x" + height + ")";
    }
}

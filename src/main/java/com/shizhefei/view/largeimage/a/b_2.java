package com.shizhefei.view.largeimage.a;

import android.graphics.BitmapRegionDecoder;

import java.io.IOException;

/**
 * Creates a {@link BitmapRegionDecoder} for the image at a file path.
 */
public class b_2 implements a_2 {

    private String path;

    public b_2(String path) {
        this.path = path;
    }

    @Override
    public BitmapRegionDecoder a() throws IOException {
        // Builds a new decoder on each call. A missing or unreadable file throws IOException.
        return BitmapRegionDecoder.newInstance(path, false);
    }

}

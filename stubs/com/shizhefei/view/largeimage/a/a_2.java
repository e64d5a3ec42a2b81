// Stands in for the LargeImageView library's decoder-factory interface (BitmapDecoderFactory);
// no registry serves that library. The name is kept as its implementation a.b_2 uses it.
package com.shizhefei.view.largeimage.a;

import android.graphics.BitmapRegionDecoder;

import java.io.IOException;

/**
 * Makes a {@link BitmapRegionDecoder} for one image (BitmapDecoderFactory.made()).
 */
public interface a_2 {

    BitmapRegionDecoder a() throws IOException;
}

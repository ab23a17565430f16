// Stand-in for the image loader's ImageView target: hands on to Universal Image Loader's
// ImageViewAware, taking its size from a() and b() so subclasses can fix it.
package com.b.a.b.e;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class b_2 extends ImageViewAware {
    public b_2(ImageView imageView) {
        super(imageView);
    }

    /** Height. */
    public int a() {
        return super.getHeight();
    }

    /** Width. */
    public int b() {
        return super.getWidth();
    }

    @Override
    public int getHeight() {
        return a();
    }

    @Override
    public int getWidth() {
        return b();
    }
}

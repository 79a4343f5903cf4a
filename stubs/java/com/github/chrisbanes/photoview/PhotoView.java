/* Stand-in for the PhotoView library's com.github.chrisbanes.photoview.PhotoView: the served
 * photoview 1.2.4 AAR has the same view as uk.co.senab.photoview.PhotoView, so this hands on. */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

public class PhotoView extends uk.co.senab.photoview.PhotoView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

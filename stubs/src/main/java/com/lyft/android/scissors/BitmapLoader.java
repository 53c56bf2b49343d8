// Stand-in for the unserved library com.lyft.android.scissors: only the members the app calls.
package com.lyft.android.scissors;

import android.widget.ImageView;

/** Loads the image named by a model (for example a Uri) into the given view. */
public interface BitmapLoader {
    void load(Object model, ImageView view);
}

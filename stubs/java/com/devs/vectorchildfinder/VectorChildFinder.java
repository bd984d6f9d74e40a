// Stand-in for the library com.devs:vectorchildfinder (VectorChildFinder): loads a vector drawable
// into this package's VectorDrawableCompat, sets it on the ImageView and finds its paths by name.
package com.devs.vectorchildfinder;

import android.content.Context;
import android.widget.ImageView;

public class VectorChildFinder {

    private final VectorDrawableCompat vectorDrawable;

    public VectorChildFinder(Context context, int vectorRes, ImageView imageView) {
        vectorDrawable = VectorDrawableCompat.create(context.getResources(), vectorRes);
        imageView.setImageDrawable(vectorDrawable);
    }

    /** The &lt;path&gt; whose android:name is pathName, or null. */
    public VectorDrawableCompat.VFullPath findPathByName(String pathName) {
        return vectorDrawable.findPath(pathName);
    }
}

// Stand-in for the library io.alterac.blurkit (BlurKit). The stand-in BlurLayout blurs with plain
// bitmaps, so there is nothing to set up; init only has to exist for the caller.
package io.alterac.blurkit;

import android.content.Context;

public class BlurKit {

    public static void init(Context context) {
    }
}

// Stand-in for androidx.viewbinding:viewbinding (ViewBinding), the one interface PowerMenu needs.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {
    @NonNull
    View getRoot();
}

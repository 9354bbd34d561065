// Stand-in for the support library's LinearLayoutManager (not served here): the list's orientation.
package android.support.v7.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class LinearLayoutManager {
    public static final int HORIZONTAL = LinearLayout.HORIZONTAL;

    final int orientation;

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        // reverseLayout is ignored, unlike LinearLayoutManager, which honours it.
        this.orientation = orientation;
    }
}

/*
 * Stand-in for the list library's LinearLayoutManager, with the shortened k(int) that the app's
 * build gave setOrientation. b.r.c.p lays rows out vertically, as ListView does.
 */
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager {
    public static final int VERTICAL = 1;
    public int orientation = VERTICAL;

    public LinearLayoutManager(Context context) {}

    public void k(int orientation) {
        this.orientation = orientation;
    }
}

/*
 * Stand-in for the support library's view helper that the app's build renamed to b.h.l.q.
 */
package b.h.l;

import android.view.View;

public class q {
    /** Sets the view's translation Y. */
    public static void b(View view, float translationY) {
        view.setTranslationY(translationY);
    }
}

/*
 * Stand-in for the support library's gesture detector that the app's build renamed to b.h.l.c_2:
 * the platform's android.view.GestureDetector, in field a.
 */
package b.h.l;

import android.content.Context;
import android.view.GestureDetector;

public class c_2 {
    public final GestureDetector a;

    public c_2(Context context, GestureDetector.OnGestureListener listener) {
        a = new GestureDetector(context, listener);
    }
}

/*
 * Stand-in for the support library's Toolbar (androidx is not on the registries reached here):
 * the platform's android.widget.Toolbar.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Toolbar extends android.widget.Toolbar {
    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package saxyhdvideoplayer.saxyhdvideoplayer.Utils;

import android.content.Context;
import android.util.AttributeSet;

import b.r.c.p;

/**
 * The scrolling list that the folder and video screens' layouts name.
 */
public class MyRecyclerView extends p {
    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * Stand-in for the list view library that the app's build renamed to b.r.c.p (a RecyclerView):
 * only the members the app calls. Layout, scrolling and the reuse of rows are handed on to
 * android.widget.ListView.
 */
package b.r.c;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class p extends ListView {
    private final List<r> touchListeners = new ArrayList<>();

    public p(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A row view that ListView puts aside for reuse is reported to the adapter.
        setRecyclerListener(view -> {
            if (getAdapter() instanceof Bridge && view.getTag() instanceof c0)
                ((Bridge) getAdapter()).adapter.a((c0) view.getTag());
        });
    }

    /** Rows are always laid out vertically, as ListView does. */
    public void setLayoutManager(LinearLayoutManager layoutManager) {}

    public void setHasFixedSize(boolean hasFixedSize) {}

    public void setAdapter(f_2 adapter) {
        adapter.bridge = new Bridge(adapter);
        super.setAdapter(adapter.bridge);
    }

    /** Adds a listener that is shown every touch event on the list before the list handles it. */
    public void a(r listener) {
        touchListeners.add(listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean intercepted = false;
        for (r listener : touchListeners)
            intercepted |= listener.a(this, event);
        return intercepted || super.dispatchTouchEvent(event);
    }

    /** The row view under the point (in this view's coordinates), or null. */
    public View a(float x, float y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom())
                return child;
        }
        return null;
    }

    /** The adapter position of a row view. */
    public int e(View view) {
        return getPositionForView(view);
    }

    public abstract static class f_2 {
        private Bridge bridge;

        public abstract c0 b(ViewGroup parent, int viewType);

        public abstract void b(c0 holder, int position);

        public abstract int a();

        /** Told that a holder's view is put aside for reuse. */
        public void a(c0 holder) {}

        /** Item at the position changed. */
        public void a(int position) {
            d();
        }

        /** Item at the position was removed. */
        public void b(int position) {
            d();
        }

        /** Everything changed. */
        public void d() {
            if (bridge != null)
                bridge.notifyDataSetChanged();
        }
    }

    public static class c0 {
        public final View itemView;

        public c0(View itemView) {
            this.itemView = itemView;
        }
    }

    /** Touch listener: a(..) sees each event first, b(..) and a(boolean) as RecyclerView's. */
    public interface r {
        boolean a(p recyclerView, MotionEvent event);

        void b(p recyclerView, MotionEvent event);

        void a(boolean disallowIntercept);
    }

    private static class Bridge extends BaseAdapter {
        final f_2 adapter;

        Bridge(f_2 adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getCount() {
            return adapter.a();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            c0 holder = convertView == null ? adapter.b(parent, 0) : (c0) convertView.getTag();
            holder.itemView.setTag(holder);
            adapter.b(holder, position);
            return holder.itemView;
        }
    }
}

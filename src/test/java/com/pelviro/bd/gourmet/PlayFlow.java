package com.pelviro.bd.gourmet;


import android.app.Activity;
import android.view.View;

import com.pelviro.coll.app.R;


/**
 * The second part's tests: part 1's entry (the menu's gourmet button and the login), then the home's entries.
 */
abstract class PlayFlow extends GourmetFlow {
    /** The food trip, from the home's entry. */
    TourActivity tour() {
        click(enter().findViewById(R.id.main_task));
        return next(TourActivity.class);
    }


    /** Taps an item of a list or grid through its own item listener. */
    static View tapItem(android.widget.AbsListView list, int position) {
        View item = list.getAdapter().getView(position, null, list);
        unthrottle();
        list.performItemClick(item, position, position);
        idle();
        return item;
    }

    static <T extends View> T find(Activity a, Class<T> cls) {
        return find(a.getWindow().getDecorView(), cls);
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, Class<T> cls) {
        if (cls.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = find(g.getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

package com.pelviro.bd.gourmet;

import com.pelviro.coll.app.R;

/**
 * Tests of the home's entries: GourmetFlow's entry (the menu's gourmet button and the login),
 * then the entry itself.
 */
abstract class PlayFlow extends GourmetFlow {
    /** The food trip, from the home's entry. */
    TourActivity tour() {
        click(enter().findViewById(R.id.main_task));
        return next(TourActivity.class);
    }
}

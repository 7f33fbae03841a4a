package com.pelviro.bd.monkey.message;

import com.pelviro.coll.app.handler.HandleBus;

/**
 * The monkey game's message bus (see HandleBus).
 */
public class HandleManager extends HandleBus {
    private static final HandleManager sInstance = new HandleManager();

    public static HandleManager getInstance() {
        return sInstance;
    }
}

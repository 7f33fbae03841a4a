package com.pelviro.bd.island.message;

import com.pelviro.coll.app.handler.HandleBus;

/**
 * The island game's message bus (see HandleBus).
 */
public class HandleManager extends HandleBus {
    private static final HandleManager sInstance = new HandleManager();

    public static class HandleException extends Exception {
        public HandleException(String message) {
            super(message);
        }
    }

    public static HandleManager getInstance() {
        return sInstance;
    }

    /**
     * Registers the handler in owner's @Handle field of cls.
     */
    public void paste(Object owner, Class<?> cls) throws HandleException {
        if (!register(owner, cls)) {
            throw new HandleException("no @Handle handler in " + cls.getName());
        }
    }
}

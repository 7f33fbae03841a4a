package com.pelviro.bd.island.message;

import com.pelviro.coll.app.handler.HandleBus;

/**
 * The island game's message bus (see HandleBus).
 */
public class HandleManager extends HandleBus {
    private static final HandleManager sInstance = new HandleManager();

    /**
     * Declared here as well: island's HttpRequest imports it by this name.
     */
    public static class HandleException extends HandleBus.HandleException {
        public HandleException(String message) {
            super(message);
        }
    }

    public static HandleManager getInstance() {
        return sInstance;
    }

    @Override
    public void paste(Object owner, Class<?> cls) throws HandleException {
        try {
            super.paste(owner, cls);
        } catch (HandleBus.HandleException e) {
            throw new HandleException(e.getMessage());
        }
    }
}

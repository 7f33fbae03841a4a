package com.pelviro.coll.app.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A message bus: it keeps the handlers that owners register through their @Handle field and
 * hands every posted message to each of them, on the handler's own thread. Each game's
 * HandleManager is one instance of it.
 */
public class HandleBus {
    private final List<Handler> mHandlers = new CopyOnWriteArrayList<>();

    public static class HandleException extends Exception {
        public HandleException(String message) {
            super(message);
        }
    }

    /**
     * The handlers that cls's @Handle fields hold on owner.
     */
    private static List<Handler> handlersOf(Object owner, Class<?> cls) {
        List<Handler> found = new ArrayList<>();
        for (Field field : cls.getDeclaredFields()) {
            if (field.getAnnotation(Handle.class) == null) {
                continue;
            }
            try {
                field.setAccessible(true);
                Object value = field.get(owner);
                if (value instanceof Handler) {
                    found.add((Handler) value);
                }
            } catch (IllegalAccessException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return found;
    }

    /**
     * Registers the handler in owner's @Handle field of cls.
     */
    public void paste(Object owner, Class<?> cls) throws HandleException {
        List<Handler> found = handlersOf(owner, cls);
        if (found.isEmpty()) {
            throw new HandleException("no @Handle handler in " + cls.getName());
        }
        for (Handler h : found) {
            if (!mHandlers.contains(h)) {
                mHandlers.add(h);
            }
        }
    }

    public void free(Object owner, Class<?> cls) {
        mHandlers.removeAll(handlersOf(owner, cls));
    }

    public void postMessage(int what) {
        post(what, 0, null);
    }

    public void postMessage(int what, int arg1) {
        post(what, arg1, null);
    }

    public void postMessage(int what, Bundle data) {
        post(what, 0, data);
    }

    private void post(int what, int arg1, Bundle data) {
        for (Handler h : mHandlers) {
            Message msg = h.obtainMessage(what, arg1, 0);
            if (data != null) {
                msg.setData(new Bundle(data));
            }
            h.sendMessage(msg);
        }
    }
}

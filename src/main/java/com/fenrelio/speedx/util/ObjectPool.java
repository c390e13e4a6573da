package com.fenrelio.speedx.util;

import java.util.ArrayList;

/**
 * Reuses objects: acquire() takes a free one (or makes one of the given class) and keeps the
 * objects in use in acquisition order.
 */
public final class ObjectPool {
    private final Class type;
    private final ArrayList available;
    private final ArrayList inUse;

    public ObjectPool(Class type, int capacity) {
        this.type = type;
        available = new ArrayList(capacity);
        inUse = new ArrayList(capacity);
    }

    public ObjectPool(int capacity) {
        this(null, capacity);
    }

    public final void addAvailable(Object object) {
        available.add(object);
    }

    /**
     * With nothing free and no class to make one from, the oldest object in use is taken again.
     */
    public final Object acquire() {
        Object object;
        if (!available.isEmpty())
            object = available.remove(available.size() - 1);
        else if (type == null)
            object = inUse.remove(0);
        else {
            try {
                object = type.newInstance();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        inUse.add(object);
        return object;
    }

    public final Object getInUse(int index) {
        return inUse.get(index);
    }

    public final void releaseAt(int index) {
        available.add(inUse.remove(index));
    }

    public final boolean noneInUse() {
        return inUse.isEmpty();
    }

    public final int size() {
        return inUse.size();
    }
}

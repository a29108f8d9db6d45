package net.pellenix.javakgc.base.pool;

/**
 * An object held by a pool, with its pool state.
 */
public interface PooledObject<T> {

    T getObject();

    /**
     * Marks the object as no longer usable.
     */
    void invalidate();
}

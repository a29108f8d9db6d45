/*
 * Holds one pooled object by a final reference; invalidate has no effect, so the wrapper keeps no
 * state of its own.
 */
package net.pellenix.javakgc.base.pool;

public class DefaultPooledObject<T> implements PooledObject<T> {

    private final T object;

    public DefaultPooledObject(T object) {
        this.object = object;
    }

    @Override
    public T getObject() {
        return object;
    }

    @Override
    public void invalidate() {
    }
}

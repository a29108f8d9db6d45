package net.pellenix.javakgc.base.pool;

public class DefaultPooledObject<T> implements PooledObject<T> {

    private final T object;
    private volatile PooledObjectState state = PooledObjectState.IDLE;

    public DefaultPooledObject(T object) {
        this.object = object;
    }

    @Override
    public T getObject() {
        return object;
    }

    public PooledObjectState getState() {
        return state;
    }

    @Override
    public void invalidate() {
        state = PooledObjectState.INVALID;
    }
}

package net.pellenix.javakgc.base.pool;

/**
 * Builds pooled objects from create and wrap; activation and passivation do nothing and every
 * object is valid.
 */
public abstract class BasePooledObjectFactory<T> implements PooledObjectFactory<T> {

    public abstract T create(T obj) throws Exception;

    public abstract PooledObject<T> wrap(T obj);

    @Override
    public PooledObject<T> makeObject(T obj) throws Exception {
        return wrap(create(obj));
    }

    @Override
    public void activateObject(PooledObject<T> p) throws Exception {
    }

    @Override
    public void passivateObject(PooledObject<T> p) throws Exception {
    }

    @Override
    public boolean validateObject(PooledObject<T> p) {
        return true;
    }

    @Override
    public void destroyObject(PooledObject<T> p) throws Exception {
    }
}

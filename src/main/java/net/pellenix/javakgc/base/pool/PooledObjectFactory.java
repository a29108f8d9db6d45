package net.pellenix.javakgc.base.pool;

/**
 * Manages the life of the objects in a pool.
 */
public interface PooledObjectFactory<T> {

    /**
     * Wraps obj for the pool.
     */
    PooledObject<T> makeObject(T obj) throws Exception;

    void activateObject(PooledObject<T> p) throws Exception;

    void passivateObject(PooledObject<T> p) throws Exception;

    boolean validateObject(PooledObject<T> p);

    void destroyObject(PooledObject<T> p) throws Exception;
}

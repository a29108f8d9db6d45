package net.pellenix.javakgc.base.pool;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 基础对象池类
 */
public abstract class BaseObjectPool<T> {

    /**
     * 是否为后进先出模式
     */
    private volatile boolean lifo = false;

    /**
     * 最大等待时间（默认值：2^31-1 毫秒）
     */
    private volatile long maxWaitMillis = Integer.MAX_VALUE;

    /**
     * 是否在资源耗尽时阻塞（默认值：false）
     */
    private volatile boolean blockWhenExhausted = false;

    /**
     * 创建的对象总数
     */
    final AtomicLong createdCount = new AtomicLong(0);

    /**
     * 从对象池中获取对象
     * @return 对象
     * @throws Exception 异常
     */
    public abstract T borrowObject() throws Exception;

    /**
     * 对象使用完后将对象还回对象池
     * @param obj 对象
     * @throws Exception 异常
     */
    public abstract void returnObject(T obj) throws Exception;

    /**
     * 将其从对象池中删除
     * @param obj 对象
     * @throws Exception 异常
     */
    public abstract void invalidateObject(T obj) throws Exception;

    /**
     * 创建一个对象并将其添加到对象池中
     * @param obj 对象
     * @throws Exception 异常
     */
    public abstract void addObject(T obj) throws Exception;

    public boolean getLifo() {
        return lifo;
    }

    /**
     * The fields are volatile, so a setter called on one thread is seen by borrowing threads
     * without locking.
     */
    public void setLifo(boolean lifo) {
        this.lifo = lifo;
    }

    /**
     * Defaults to Integer.MAX_VALUE ms. XCipherSessionPool treats a negative value as waiting with
     * no limit.
     */
    public long getMaxWaitMillis() {
        return maxWaitMillis;
    }

    public void setMaxWaitMillis(long maxWaitMillis) {
        this.maxWaitMillis = maxWaitMillis;
    }

    public boolean getBlockWhenExhausted() {
        return blockWhenExhausted;
    }

    /**
     * When false, borrowing from an empty pool throws at once instead of waiting.
     */
    public void setBlockWhenExhausted(boolean blockWhenExhausted) {
        this.blockWhenExhausted = blockWhenExhausted;
    }
}

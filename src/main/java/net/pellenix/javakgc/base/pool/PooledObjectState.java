package net.pellenix.javakgc.base.pool;

/**
 * 定义池化对象的状态
 */
public enum PooledObjectState {

    /**
     * 在池内且等待被使用
     */
    IDLE,
    /**
     * 正在被使用
     */
    ALLOCATED,
    /**
     * 在池中，将会/正在进行回收
     */
    EVICTION,
    /**
     * 在池中，被检查是否要进行回收，但放入队列时，对象被“借用”了
     */
    EVICTION_RETURN_TO_HEAD,
    /**
     * 在池中，正在进行验证
     */
    VALIDATION,
    /**
     * 在池中，将会/正在进行验证，但是借用时，对象被分配了。
     */
    VALIDATION_PREALLOCATED,
    /**
     * 在池中，但验证失败后被归还时，对象再次被“借用”了
     */
    VALIDATION_RETURN_TO_HEAD,
    /**
     * 失效，不管是在池内还是在池外
     */
    INVALID,
    /**
     * 废弃了，被应用程序忘掉了
     */
    ABANDONED,
    /**
     * 被归还至池中
     */
    RETURNING
}

/*
 * Pools sessions that callers borrow and return, and tracks broken ones so they can be reconnected
 * later. Every added object goes through create, which registers it by identity in normalObjects
 * and raises createdCount, then waits in the idle deque until borrowObject takes it from the head.
 * returnObject validates and passivates it, then puts it back at the head or the tail according to
 * the lifo flag, or destroys it if validation fails. addErrorObject moves a broken object into
 * errorObjects, and the tryRec methods rebuild it and add it back.
 */
package net.pellenix.javakgc.base.pool;

import com.pellenix.xcipher.XCipherConstants;

import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import net.pellenix.javakgc.base.sm9.engine.XCipherConstant;
import net.pellenix.javakgc.base.sm9.engine.XCipherEngine;
import net.pellenix.javakgc.base.sm9.engine.XCipherSession;
import net.pellenix.javakgc.base.utils.exception.CryptoException;

/**
 * 对象池类
 */
public class XCipherSessionPool<T> extends BaseObjectPool<T> {

    /**
     * 存放空闲对象的双端队列
     */
    private final LinkedBlockingDeque<PooledObject<T>> idleObjects;

    /**
     * 存放所有对象
     */
    private final Map<IdentityWrapper<T>, PooledObject<T>> normalObjects;

    /**
     * 存放异常的对象
     */
    private final Map<IdentityWrapper<T>, PooledObject<T>> errorObjects;

    /**
     * 管理对象
     */
    private final PooledObjectFactory<T> factory;

    /**
     * Both maps start with capacity 8192, and the builder's three settings are copied into the
     * base class's volatile fields, replacing that class's own defaults.
     */
    public XCipherSessionPool(final PooledObjectFactory<T> factory, final XCipherSessionPool.Builder builder) {
        idleObjects = new LinkedBlockingDeque<PooledObject<T>>();
        normalObjects = new ConcurrentHashMap<IdentityWrapper<T>, PooledObject<T>>(8192);
        errorObjects = new ConcurrentHashMap<IdentityWrapper<T>, PooledObject<T>>(8192);
        this.factory = factory;
        this.setLifo(builder.lifo);
        this.setMaxWaitMillis(builder.maxWaitMillis);
        this.setBlockWhenExhausted(builder.blockWhenExhausted);
    }

    @Override
    public void addObject(final T obj) throws Exception {
        if (factory == null) {
            throw new CryptoException("Cannot add objects without a factory.");
        }

        // Pooling takes two steps: create registers the wrapper in normalObjects, then
        // addIdleObject passivates it and makes it borrowable.
        final PooledObject<T> p = create(obj);

        addIdleObject(p);
    }

    @Override
    public T borrowObject() throws Exception {
        // Uses the configured maxWaitMillis, so with the builder's default of -1 and blocking on,
        // a borrower waits without limit.
        return borrowObject(getMaxWaitMillis());
    }

    /**
     * 创建一个基础对象池构造器类
     */
    public static class Builder {

        public static final boolean DEFAULT_LIFO = true;
        public static final long DEFAULT_MAX_WAIT_MILLIS = -1L;
        public static final boolean DEFAULT_BLOCK_WHEN_EXHAUSTED = true;

        private boolean lifo = DEFAULT_LIFO;
        private long maxWaitMillis = DEFAULT_MAX_WAIT_MILLIS;
        private boolean blockWhenExhausted = DEFAULT_BLOCK_WHEN_EXHAUSTED;

        /**
         * This is the only constructor and it sets all three options, so the DEFAULT_ values are
         * just arguments a caller may pass; the fluent setters below can change single options
         * afterwards.
         */
        public Builder(boolean lifo,long maxWaitMillis,boolean blockWhenExhausted) {
            this.lifo = lifo;
            this.maxWaitMillis = maxWaitMillis;
            this.blockWhenExhausted = blockWhenExhausted;
        }

        public Builder lifo(final boolean lifo) {
            this.lifo = lifo;
            return this;
        }

        public Builder maxWaitMillis(final long maxWaitMillis) {
            this.maxWaitMillis = maxWaitMillis;
            return this;
        }

        public Builder blockWhenExhausted(final boolean blockWhenExhausted) {
            this.blockWhenExhausted = blockWhenExhausted;
            return this;
        }
    }

    /**
     * 包装类，按对象标识进行比较
     */
    public static class IdentityWrapper<T> {

        private final T instance;

        public IdentityWrapper(final T instance) {
            this.instance = instance;
        }

        @Override
        public int hashCode() {
            // Uses the identity hash rather than the object's own hashCode, so a key matches only
            // the very same instance, and two distinct sessions that compare equal still get
            // separate entries.
            return System.identityHashCode(instance);
        }

        @Override
        @SuppressWarnings("rawtypes")
        public boolean equals(final Object other) {
            // Reference comparison pairs with the identity hash: a non-wrapper, or a wrapper of a
            // different instance, is unequal.
            if (other instanceof XCipherSessionPool.IdentityWrapper && ((XCipherSessionPool.IdentityWrapper) other).instance == instance) {
                return true;
            }
            return false;
        }

        public T getObject() {
            return instance;
        }

        @Override
        public String toString() {
            final StringBuilder builder = new StringBuilder();
            builder.append("IdentityWrapper [instance=");
            builder.append(instance);
            builder.append("]");
            return builder.toString();
        }
    }

    /**
     * Tries the head of the idle deque first. With blocking off, an empty deque throws at once.
     * With blocking on, a negative wait blocks in takeFirst, and otherwise a timed pollFirst
     * waits, for example up to 500 ms, then throws NoSuchElementException. Every path that leaves
     * p null throws, so the loop body runs only once.
     */
    public T borrowObject(long borrowMaxWaitMillis) throws Exception {
        PooledObject<T> p = null;

        // 等待可用对象，所以它应该总是一个失败还是成功
        boolean blockWhenExhausted = getBlockWhenExhausted();

        while (p == null) {
            p = idleObjects.pollFirst();

            if (blockWhenExhausted) {
                if (p == null) {
                    if (borrowMaxWaitMillis < 0) {
                        // 无等待时间，一直等待下去
                        p = idleObjects.takeFirst();
                    } else {
                        p = idleObjects.pollFirst(borrowMaxWaitMillis, TimeUnit.MILLISECONDS);
                    }
                }
                if (p == null) {
                    throw new NoSuchElementException("Timeout waiting for idle object");
                }
            } else {
                if (p == null) {
                    throw new NoSuchElementException("Pool exhausted");
                }
            }

            if (p != null) {
                // 将对象状态转为激活状态
                try {
                    // An activation failure is rethrown as a CryptoException carrying only the
                    // message, and the object, already taken off the idle deque, is not re-queued.
                    factory.activateObject(p);
                } catch (Exception e) {
                    throw new CryptoException(e.getMessage());
                }
            }
        }

        // The borrowed object stays in normalObjects, which is how returnObject later recognises
        // it.
        return p.getObject();
    }

    private PooledObject<T> create(final T obj) throws Exception {
        final PooledObject<T> p;
        try {
            p = factory.makeObject(obj);
        } catch (final Throwable e) {
            throw e;
        }
        // The count rises only after makeObject succeeds. The key is the wrapped object's
        // identity, so returnObject and addErrorObject must be passed that same instance.
        createdCount.incrementAndGet();
        normalObjects.put(new IdentityWrapper<T>(p.getObject()), p);
        return p;
    }

    /**
     * Marks the wrapper invalid, drops it from the idle deque and from normalObjects, then asks
     * the factory to release it. createdCount is decremented in finally, so it falls even if
     * destroyObject throws, and errorObjects is left untouched, which addErrorObject relies on.
     */
    public void destroy(final PooledObject<T> toDestroy) throws Exception {
        toDestroy.invalidate();
        idleObjects.remove(toDestroy);
        normalObjects.remove(new IdentityWrapper<T>(toDestroy.getObject()));
        try {
            factory.destroyObject(toDestroy);
        } finally {
            createdCount.decrementAndGet();
        }
    }

    private void addIdleObject(final PooledObject<T> p) throws Exception {
        if (p != null) {
            // A passivation exception propagates before queuing, leaving the object registered in
            // normalObjects but not borrowable.
            factory.passivateObject(p);
            if (getLifo()) {
                idleObjects.addFirst(p);
            } else {
                idleObjects.addLast(p);
            }
        }
    }

    @Override
    public void invalidateObject(final T obj) throws Exception {
    }

    @Override
    public void returnObject(final T obj) throws CryptoException {
        // The lookup is by identity, so only an instance that went through create is accepted.
        PooledObject<T> p = normalObjects.get(new IdentityWrapper<T>(obj));
        if (p == null) {
            throw new CryptoException("Returned object not currently part of this pool");
        }

        // A failed validation destroys the object instead of re-queuing it, so the pool shrinks by
        // one.
        if (!factory.validateObject(p)) {
            try {
                destroy(p);
            } catch (final Exception e1) {
                throw new CryptoException(e1.getMessage());
            }
            return;
        }

        try {
            factory.passivateObject(p);
        } catch (final Exception e1) {
            throw new CryptoException(e1.getMessage());
        }

        // With lifo true the object goes to the head, where borrowObject looks first, so the most
        // recently returned object is reused next; with false it queues behind the others.
        if (getLifo()) {
            idleObjects.addFirst(p);
        } else {
            idleObjects.addLast(p);
        }
    }

    /**
     * Objects not in normalObjects, for example ones already destroyed, are ignored. The entry is
     * put in errorObjects before destroy closes it and removes it from the normal map and the idle
     * deque, so afterwards it lives only in errorObjects.
     */
    public void addErrorObject(T obj) throws Exception {
        if (obj == null) {
            return;
        }

        PooledObject<T> p = normalObjects.get(new IdentityWrapper<T>(obj));
        if (p != null) {
            errorObjects.put(new IdentityWrapper<T>(p.getObject()), p);
            destroy(p);
        }
    }

    public void removeErrorObject(T obj) {
        if (obj == null) {
            return;
        }

        errorObjects.remove(new IdentityWrapper<T>(obj));
    }

    /**
     * Acts only on a session currently in errorObjects. The same instance is reconnected, marked
     * SDR_OK, removed from errorObjects and re-added through addObject, so it gets a fresh wrapper
     * and counts in createdCount again. If createSession throws, the error entry stays for a later
     * attempt.
     */
    public void tryRecErrorSession(XCipherSession session) throws Exception {
        PooledObject<T> p = errorObjects.get(new IdentityWrapper<T>((T) session));
        if (p != null) {
            // 尝试建立新会话
            XCipherSessionUtils.getInstance().createSession(session);
            session.setStatus(XCipherConstant.SDR_OK);

            // 将新会话加入连接池
            removeErrorObject(p.getObject());
            addObject((T) session);
        }
    }

    /**
     * Unlike tryRecErrorSession, this opens a new management connection with the stored SRP
     * password and parameter and pools a new XCipherSession holding the handle read from
     * phEngineMgmt[0]; the old instance is only dropped from errorObjects. If either engine call
     * throws, the error entry remains.
     */
    public void tryRecErrorSessionXM(XCipherSession session) throws Exception {
        PooledObject<T> p = errorObjects.get(new IdentityWrapper<T>((T) session));
        if (p != null) {
            // 尝试建立新会话
            long[] phEngineMgmt = new long[1];
            XCipherEngine.getInstance().XENGINESetSecurityEnv(session.getIp(), session.getPort(), XCipherConstants.ALG_AKE_ECSRP5_KDF1_SHA1_CLIENT_KCF,
                    "XMCLIENT", null, session.getSrpPwd(), session.getSrpPwd().length(), session.getSrpParam(),
                    session.getSrpParam().length());
            XCipherEngine.getInstance().XENGINE_MgmtConnect(session.getIp(), session.getPort(), phEngineMgmt);

            // 将新会话加入连接池
            removeErrorObject(p.getObject());
            addObject((T) new XCipherSession(session.getIp(), session.getPort(), phEngineMgmt[0], session.getSrpPwd(),
                    session.getSrpParam()));
        }
    }

    /**
     * Returns the live map, not a copy, so callers' changes act on the pool directly.
     */
    public Map<IdentityWrapper<T>, PooledObject<T>> getNormalObjects() {
        return normalObjects;
    }

    public Map<IdentityWrapper<T>, PooledObject<T>> getErrorObjects() {
        return errorObjects;
    }

    public boolean isErrorObjectEmpty() {
        return errorObjects.isEmpty();
    }

    public int getNormalObjectsSize() {
        return normalObjects.size();
    }

    public int getErrorObjectsSize() {
        return errorObjects.size();
    }

    /**
     * Forwards to the idle deque's signalAll, and signalIdle below forwards to its signal.
     */
    public void signalAllIdle() {
        idleObjects.signalAll();
    }

    public void signalIdle() {
        idleObjects.signal();
    }

}

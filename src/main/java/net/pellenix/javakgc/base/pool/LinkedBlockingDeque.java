/*
 * Keeps idle objects in an ArrayDeque guarded by one ReentrantLock, with a single condition that
 * both adds and explicit wakeups signal. A taker compares a wakeup counter from before and after
 * its wait, and that is how signal and signalAll release it empty-handed.
 */
package net.pellenix.javakgc.base.pool;

import java.util.ArrayDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A blocking deque of idle objects. Besides an added item, signal and signalAll wake waiting
 * takers, which then return null if the deque is still empty.
 */
public class LinkedBlockingDeque<E> {

    private final ArrayDeque<E> items = new ArrayDeque<E>();
    private final ReentrantLock lock = new ReentrantLock();
    private final Condition notEmpty = lock.newCondition();
    /**
     * Counts signal and signalAll calls only; adds leave it unchanged, so a taker woken by an add
     * just polls again.
     */
    private long wakeups = 0;

    public E pollFirst() {
        lock.lock();
        try {
            return items.pollFirst();
        } finally {
            lock.unlock();
        }
    }

    public E takeFirst() throws InterruptedException {
        return pollFirst(-1, TimeUnit.NANOSECONDS);
    }

    /**
     * Waits up to timeout for an item; a negative timeout waits with no limit.
     */
    public E pollFirst(long timeout, TimeUnit unit) throws InterruptedException {
        long nanos = unit.toNanos(timeout);
        lock.lockInterruptibly();
        try {
            // The snapshot is taken once under the lock. If any wakeup happens while this thread
            // waits, the next empty poll returns null, but an item that is present is still
            // returned first.
            long seen = wakeups;
            E x;
            while ((x = items.pollFirst()) == null) {
                // With timeout 0, an empty deque returns null at once. A negative timeout makes
                // nanos negative too, but the timeout >= 0 test keeps that from counting as
                // expiry.
                if (seen != wakeups || (timeout >= 0 && nanos <= 0)) {
                    return null;
                }
                if (timeout < 0) {
                    notEmpty.await();
                } else {
                    // awaitNanos returns the time left, so waits repeated after spurious wakeups
                    // share one budget.
                    nanos = notEmpty.awaitNanos(nanos);
                }
            }
            return x;
        } finally {
            lock.unlock();
        }
    }

    public void addFirst(E e) {
        add(e, true);
    }

    public void addLast(E e) {
        add(e, false);
    }

    private void add(E e, boolean first) {
        lock.lock();
        try {
            if (first) {
                items.addFirst(e);
            } else {
                items.addLast(e);
            }
            // Wakes one waiter for each added item.
            notEmpty.signal();
        } finally {
            lock.unlock();
        }
    }

    public boolean remove(Object o) {
        lock.lock();
        try {
            return items.remove(o);
        } finally {
            lock.unlock();
        }
    }

    public void signal() {
        wake(false);
    }

    public void signalAll() {
        wake(true);
    }

    private void wake(boolean all) {
        lock.lock();
        try {
            wakeups++;
            if (all) {
                notEmpty.signalAll();
            } else {
                notEmpty.signal();
            }
        } finally {
            lock.unlock();
        }
    }
}

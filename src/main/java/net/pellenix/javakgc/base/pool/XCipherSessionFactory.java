/*
 * Adapts XCipherSession to the pooling factory. Sessions arrive already built rather than being
 * made here, each is wrapped in a DefaultPooledObject, and destroying one closes its socket.
 */
package net.pellenix.javakgc.base.pool;

import net.pellenix.javakgc.base.sm9.engine.XCipherSession;

public class XCipherSessionFactory extends BasePooledObjectFactory<XCipherSession> {

    @Override
    public XCipherSession create(XCipherSession xSession) {
        // No new session is made; the caller's own instance becomes the pooled object.
        return xSession;
    }

    @Override
    public PooledObject<XCipherSession> wrap(XCipherSession xSession) {
        return new DefaultPooledObject<XCipherSession>(xSession);
    }

    @Override
    public void destroyObject(PooledObject<XCipherSession> pooledObject) throws Exception {
        if (pooledObject == null) {
            return;
        }

        XCipherSession xSession = pooledObject.getObject();
        // A null wrapper is ignored; only a connected socket is closed (a native session has none).
        if (xSession.getSocket() != null && xSession.getSocket().isConnected()) {
            xSession.getSocket().close();
        }
    }

}

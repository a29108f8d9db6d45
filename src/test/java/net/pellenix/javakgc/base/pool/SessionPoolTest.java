/*
 * Exercises the key-index session pools of XCipherEngine and XCipherSessionUtils against
 * HsmStandIn servers that hold passwords for indexes 1 to 3. Pools are looked up by a pool name
 * and a key index through the static poolMap, and the engine methods use the name xcipher. The
 * tests cover the password check at creation, borrowing until the pool is exhausted, parking a
 * session whose server stops and healing it once the server returns, a scan that runs while pools
 * are added, removal, and reachability probes. Pools in poolMap persist between tests and are
 * cleared by removeAllPool after the class.
 */
package net.pellenix.javakgc.base.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.util.NoSuchElementException;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import net.pellenix.javakgc.base.sm9.engine.XCipherConstant;
import net.pellenix.javakgc.base.sm9.engine.XCipherEngine;
import net.pellenix.javakgc.base.sm9.engine.XCipherSession;
import net.pellenix.javakgc.base.utils.exception.CryptoException;
import net.pellenix.stubs.HsmStandIn;

public class SessionPoolTest {

    static final String IP = "127.0.0.1";
    /**
     * Maps each key index to its password; HsmStandIn is given this table.
     */
    static Properties keys = new Properties();
    static HsmStandIn hsm;
    private final XCipherEngine engine = XCipherEngine.getInstance();
    private final XCipherSessionUtils utils = XCipherSessionUtils.getInstance();

    @BeforeClass
    public static void start() throws Exception {
        keys.setProperty("1", "11111111");
        keys.setProperty("2", "22222222");
        keys.setProperty("3", "33333333");
        // Port 0 gives a free port, which tests read back with getPort.
        hsm = new HsmStandIn(0, keys);
    }

    @AfterClass
    public static void stop() throws Exception {
        XCipherSessionUtils.getInstance().removeAllPool();
        hsm.stop();
    }

    @Test
    public void poolNeedsTheIndexPassword() throws Exception {
        // The last argument is the number of sessions, here 2 for index 1.
        engine.SDF_CreateKeyIndexPool(IP, hsm.getPort(), 1, "11111111", 2);
        assertTrue(engine.checkKeyindexExits(1));
        try {
            engine.SDF_CreateKeyIndexPool(IP, hsm.getPort(), 3, "wrong", 1);
            fail("wrong password accepted");
        } catch (CryptoException e) {
            // A wrong password must raise CryptoException with status -1021 and must leave index 3
            // without a pool.
            assertEquals(-1021, e.getStatus());
        }
        assertFalse(engine.checkKeyindexExits(3));
    }

    @Test
    public void borrowReturnAndExhaustion() throws Exception {
        // One session only, so the single SDF_GetSession below takes the whole pool.
        engine.SDF_CreateKeyIndexPool(IP, hsm.getPort(), 2, "22222222", 1);
        XCipherSession session = engine.SDF_GetSession(2);
        assertEquals(XCipherConstant.SDR_OK, engine.SDF_ServiceStatus(session, 2));
        try {
            // A direct borrow with 200 on the xcipher pool for index 2 must throw
            // NoSuchElementException while its only session is out.
            XCipherSessionUtils.poolMap.get("xcipher").get(2).borrowObject(200);
            fail("exhausted pool lent a session");
        } catch (NoSuchElementException expected) {
        }
        engine.SDF_PutSession(session);
        // Returning null must not throw.
        engine.SDF_PutSession(null);
        // Once the session is back, it can be taken again.
        assertNotNull(engine.SDF_GetSession(2));
    }

    @Test
    public void failedSessionIsParkedAndHealed() throws Exception {
        // A private server that can be stopped without disturbing the others; its port is reused
        // when it restarts.
        HsmStandIn other = new HsmStandIn(0, keys);
        int port = other.getPort();
        utils.SDF_CreateKeyIndexPool("healing", IP, port, 1, "11111111".getBytes(), 1);
        XCipherSessionPool pool = XCipherSessionUtils.poolMap.get("healing").get(1);
        other.stop();
        // After the stop, the single session must move to the error list: 1 error and 0 normal.
        waitFor(pool, 1, 0);
        try {
            utils.borrowKeyIndexConnection("healing", 1);
            fail("parked session lent");
        } catch (CryptoException e) {
            // A parked session is not lent; the borrow fails with status 1003.
            assertEquals(1003, e.getStatus());
        }
        other = new HsmStandIn(port, keys);
        // Restarting on the same port must bring the session back: 0 errors and 1 normal.
        waitFor(pool, 0, 1);
        XCipherSession session = utils.borrowKeyIndexConnection("healing", 1);
        assertEquals(XCipherConstant.SDR_OK, engine.SDF_ServiceStatus(session, 1));
        utils.releaseKeyIndexPool(session);
        other.stop();
    }

    /**
     * Polls every 100 ms for up to 150 rounds, about 15 s, then asserts, so a timeout fails and
     * shows the actual sizes.
     */
    private static void waitFor(XCipherSessionPool pool, int errors, int normal) throws InterruptedException {
        for (int i = 0; i < 150 && (pool.getErrorObjectsSize() != errors || pool.getNormalObjectsSize() != normal); i++) {
            Thread.sleep(100);
        }
        assertEquals(errors, pool.getErrorObjectsSize());
        assertEquals(normal, pool.getNormalObjectsSize());
    }

    @Test
    public void scanGoesOnWhilePoolsAreAdded() throws Exception {
        // Clears every pool, including those left by other tests, so the scan sees only the
        // scanned pools.
        utils.removeAllPool();
        utils.SDF_CreateKeyIndexPool("scanned", IP, hsm.getPort(), 1, "11111111".getBytes(), 1);
        utils.SDF_CreateKeyIndexPool("scanned", IP, hsm.getPort(), 2, "22222222".getBytes(), 1);
        XCipherSession held = utils.borrowKeyIndexConnection("scanned", 1);
        // run is called directly on the new thread, so anything it throws is caught there and
        // stored in failure; it is checked after join because an exception on that thread would
        // not fail the test by itself.
        Throwable[] failure = new Throwable[1];
        Thread scan = new Thread(() -> {
            try {
                utils.new ScanThread().run();
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        scan.start();
        Thread.sleep(200); // the scan waits for the held session
        // Adds a pool while the scan is in progress; the scan must finish without throwing.
        utils.SDF_CreateKeyIndexPool("scanned", IP, hsm.getPort(), 3, "33333333".getBytes(), 1);
        scan.join();
        utils.releaseKeyIndexPool(held);
        assertNull(failure[0]);
    }

    @Test
    public void removePools() throws Exception {
        utils.SDF_CreateKeyIndexPool("removed", IP, hsm.getPort(), 1, "11111111".getBytes(), 1);
        utils.SDF_CreateKeyIndexPool("removed", IP, hsm.getPort(), 2, "22222222".getBytes(), 1);
        // Removing index 1 must leave index 2 of the same name in place.
        utils.removeKeyIndexPool("removed", 1);
        assertFalse(utils.checkKeyIndexPool("removed", 1));
        assertTrue(utils.checkKeyIndexPool("removed", 2));
        utils.removeAllPool();
        assertFalse(utils.checkKeyIndexPool("removed", 2));
    }

    @Test
    public void reachability() throws Exception {
        assertTrue(utils.isNodeReachable(IP));
        assertTrue(utils.telnet(IP, hsm.getPort()));
        // Opening and closing a ServerSocket yields a port with no listener, so telnet to it must
        // return false.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        assertFalse(utils.telnet(IP, closed.getLocalPort()));
    }
}

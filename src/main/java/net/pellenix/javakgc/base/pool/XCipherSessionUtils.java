/*
 * Keeps a process-wide registry of session pools, keyed first by vendor string and then by key
 * index, and lends sessions out of those pools and takes them back. A pool is built by one of two
 * createKeyIndexPool paths: one opens TCP sockets to an ip and port, the other opens device
 * sessions from a config path. Both fill the pool with connNum sessions under one lock before
 * putting it into poolMap. releaseKeyIndexPool sorts each returned session into the pool's normal
 * or error set by its status. After the first socket pool is published, and only when the engine's
 * getXCipherLib() is false, two scheduled tasks start: one probes the service status of pooled
 * sessions, the other tries to recover sessions in the error set.
 */
package net.pellenix.javakgc.base.pool;

import com.pellenix.xcipher.XCipherEngineEx;
import com.pellenix.xcipher.XCipherLib;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.SocketFactory;

import org.apache.commons.net.telnet.TelnetClient;

import net.pellenix.javakgc.base.sm9.engine.XCipherConstant;
import net.pellenix.javakgc.base.sm9.engine.XCipherEngine;
import net.pellenix.javakgc.base.sm9.engine.XCipherSession;
import net.pellenix.javakgc.base.utils.exception.CryptoException;

@SuppressWarnings("unchecked") 
public class XCipherSessionUtils<T> {

    /**
     * Seconds between ScanThread runs; it is also used as the delay before the first run.
     */
    private static final long SCANGAPTIMES = 2;
    /**
     * Seconds between ReconnectThread runs; it is also used as the delay before the first run.
     */
    private static final long RECONNECTGAPTIMES = 5;
	/**
	 * Connect timeout in milliseconds for createSocket; a peer that does not answer within it
	 * makes connect throw an IOException.
	 */
	private static final int DEFAULT_CONNECT_TIMEOUT = 2000;
	/**
	 * Short wait used when a pool already holds error sessions, and for each borrow made by
	 * ScanThread, so neither blocks for the pool's full wait.
	 */
	private static final long DEFAULT_TRY_AGAIN_TIMEOUT = 500; // ms
	
	/**
	 * Volatile is what makes the double-checked locking in getInstance work: without it another
	 * thread could see a reference to an object that is not fully built.
	 */
	private static volatile XCipherSessionUtils instance = null;


	/**
	 * Maps vendor to key index to pool. Inner maps are ConcurrentHashMaps, so the scan and reconnect
	 * tasks can iterate them while pools are added or removed; writes to them happen under lock.
	 */
	public static Map<String, Map<Integer, XCipherSessionPool>> poolMap = new ConcurrentHashMap<String, Map<Integer, XCipherSessionPool>>(8192);
	/**
	 * Stays null until the first socket pool is published; because it is checked and set under
	 * lock, at most one two-thread scheduler is created.
	 */
	private ScheduledExecutorService executor = null;
	
	/**
	 * Serializes both createKeyIndexPool variants, so their check-then-put on poolMap and the
	 * start of the executor cannot interleave; borrow, release and remove do not take it.
	 */
	private final Object lock = new Object();
	
	/**
	 * The outer null check skips the monitor once the instance exists, and the inner check stops
	 * two threads that both saw null from creating two instances.
	 */
	public static XCipherSessionUtils getInstance() {
		if (instance == null) {
			synchronized(XCipherSessionUtils.class){ 
				if (instance == null) {
					instance = new XCipherSessionUtils();
				}
			}
		}
		
		return instance;
	}
	
	/**
	 * Throws POOL_EMPTY when the vendor has no map and POOL_KEYINEX_NOEXITS when the key index has
	 * no pool; any exception or null result from borrowObject becomes POOL_BORROWOBJECT_FAILED.
	 */
	public XCipherSession borrowKeyIndexConnection(String vendor, Integer key) throws CryptoException {
		Map<Integer, XCipherSessionPool> map = poolMap.get(vendor);
		if (map == null) {
			throw new CryptoException(CryptoException.POOL_EMPTY);
		}
		if (!map.containsKey(key)) {
			throw new CryptoException(CryptoException.POOL_KEYINEX_NOEXITS);
		} else {
			XCipherSessionPool pool = map.get(key);
			long maxWaitTime = pool.getMaxWaitMillis();
			// When broken sessions are present the wait drops to 500 ms, so callers fail fast: a
			// pool with maxWaitMillis 10000 and one error session waits at most 500 ms.
			if (!pool.isErrorObjectEmpty()) {
				maxWaitTime = DEFAULT_TRY_AGAIN_TIMEOUT;
			}
			Object obj = null;
			try {
				obj = pool.borrowObject(maxWaitTime);
			} catch (Exception e1) {
				throw new CryptoException(CryptoException.POOL_BORROWOBJECT_FAILED);
			}
			if (obj == null) {
				throw new CryptoException(CryptoException.POOL_BORROWOBJECT_FAILED);
			} else {
				return (XCipherSession) obj;
			}
		}
		
	}
	
	/**
	 * A null session is ignored. Only a status of SDR_OK returns the session to the normal set;
	 * any other status parks it in the error set for ReconnectThread. Exceptions from the pool
	 * become POOL_RETURNOBJECT_FAILED.
	 */
	public void releaseKeyIndexPool(XCipherSession xSession) throws CryptoException {
		if (xSession != null) {
			if(!poolMap.containsKey(xSession.getVendor())) {
				throw new CryptoException(CryptoException.POOL_KEYINEX_NOEXITS);
			}
			if(!poolMap.get(xSession.getVendor()).containsKey(xSession.getIndex())) {
				throw new CryptoException(CryptoException.POOL_KEYINEX_NOEXITS);
			}
			XCipherSessionPool pool = poolMap.get(xSession.getVendor()).get(xSession.getIndex());
			if (pool != null) {
				try {
					if (xSession.getStatus() == XCipherConstant.SDR_OK) {
						pool.returnObject(xSession);
					} else {
						pool.addErrorObject(xSession);
	                    //线程通讯一下，给事件找一个归属
	                    if (pool.getNormalObjectsSize() == pool.getErrorObjectsSize()) {
                            // The check runs right after the addition, so it fires when that
                            // addition makes the counts equal, for example when the error size
                            // reaches 3 while the normal size is 3.
                            pool.signalIdle();
                        }
					}
				} catch (Exception e) {
					throw new CryptoException(CryptoException.POOL_RETURNOBJECT_FAILED);
				}
			}
		}
	}

	/**
	 * Uses the old session only for its key index under the given vendor; that session is not
	 * released here.
	 */
	public XCipherSession borrowKeyIndexConnectionAgain(String vendor, XCipherSession session) throws Exception {
		return borrowKeyIndexConnection(vendor, session.getIndex());
	}
	
	/**
	 * Wraps every failure in ERR_CREATESOCKETPOOL and keeps the cause's message.
	 */
	public void SDF_CreateKeyIndexPool(String vendor, String ip, int port, int keyIndex, byte[] password, int connNum) throws CryptoException {
		try {
			createKeyIndexPool(vendor, ip, port, keyIndex, password, connNum);
			
		} catch (Exception e) {
			throw new CryptoException(CryptoException.ERR_CREATESOCKETPOOL, e.getMessage());
		}
		
	}

	
	/**
	 * Wraps every failure in POOL_CREATEPOOL_FAILED, and the cause's message is dropped.
	 */
	public void SDF_CreateKeyIndexPool(String cfgPath, int keyIndex, byte[] password, String vendor, int connNum) throws CryptoException {
		try {
			createKeyIndexPool(cfgPath, keyIndex, password, vendor, connNum);
		} catch (Exception e) {
			throw new CryptoException(CryptoException.POOL_CREATEPOOL_FAILED);
		}
		
	}
	
	/**
	 * Device-handle path. If the vendor and index already have a pool, the new sessions are added
	 * to it, so calling twice with connNum 4 leaves 8 sessions. Unlike the socket path, it never
	 * starts the background tasks.
	 */
	private void createKeyIndexPool(String cfgPath, int keyIndex, byte[] password, String vendor, int connNum) throws CryptoException {
		synchronized(lock){
			Map<Integer, XCipherSessionPool> map = new ConcurrentHashMap<Integer, XCipherSessionPool>();
			XCipherSessionPool pool = null;
			// Key index 32767 is refused before any map, pool or session is touched.
			if (keyIndex == 32767) {
				throw new CryptoException(CryptoException.POOL_INVALIDKEYINDEX);
			}
			if (poolMap.containsKey(vendor)) {
				map = poolMap.get(vendor);
				if (map.containsKey(keyIndex)) {
					pool = map.get(keyIndex);
				}else {
					XCipherSessionPool.Builder builder = new XCipherSessionPool.Builder(false, Integer.MAX_VALUE, true);
					XCipherSessionFactory sFactory = new XCipherSessionFactory();
					pool =  new XCipherSessionPool<>(sFactory, builder);
				}
			}else {
				XCipherSessionPool.Builder builder = new XCipherSessionPool.Builder(false, Integer.MAX_VALUE, true);
				XCipherSessionFactory sFactory = new XCipherSessionFactory();
				pool =  new XCipherSessionPool<>(sFactory, builder);
			}
			
			// Sessions are opened one at a time; the first failure throws, and a newly built pool
			// is then never put into poolMap. With connNum of zero or less, an empty pool is still
			// published.
			for (int j = 0; j < connNum; j++) {
				XCipherSession session = new XCipherSession();
				session.setCfgPath(cfgPath);
				session.setPassword(password);
				session.setIndex(keyIndex);
				session.setVendor(vendor);
				try {
					XCipherSessionUtils.getInstance().createSessionEx(session);
					pool.addObject(session);
				} catch (IOException e) {
					throw new CryptoException(CryptoException.POOL_CREATEPOOL_FAILED);
				} catch (Exception e) {
					throw new CryptoException(CryptoException.POOL_CREATEPOOL_FAILED);
				}
			}
			// pool is assigned on every branch above, so the puts run once the loop completes;
			// they come last so a new pool becomes visible only when it is already filled.
			if (pool != null) {
				map.put(keyIndex, pool);
				poolMap.put(vendor, map);
			}	
		}
	}
	
	/**
	 * Socket path. It shares the reuse and fill rules of the device variant, but maps IOException
	 * to ERR_IOEXCEPTION and other failures to ERR_CREATESOCKETPOOL, with the cause's message in
	 * both cases.
	 */
	private void createKeyIndexPool(String vendor, String ip, int port, int keyIndex, byte[] password, int connNum) throws CryptoException {
		synchronized(lock){
			Map<Integer, XCipherSessionPool> map = new ConcurrentHashMap<Integer, XCipherSessionPool>();
			XCipherSessionPool pool = null;
			if (keyIndex == 32767) {
				throw new CryptoException(CryptoException.POOL_INVALIDKEYINDEX);
			}
			if (poolMap.containsKey(vendor)) {
				map = poolMap.get(vendor);
				if (map.containsKey(keyIndex)) {
					pool = map.get(keyIndex);
				}else {
					XCipherSessionPool.Builder builder = new XCipherSessionPool.Builder(false, Integer.MAX_VALUE, true);
					XCipherSessionFactory sFactory = new XCipherSessionFactory();
					pool =  new XCipherSessionPool<>(sFactory, builder);
				}
			}else {
				XCipherSessionPool.Builder builder = new XCipherSessionPool.Builder(false, Integer.MAX_VALUE, true);
				XCipherSessionFactory sFactory = new XCipherSessionFactory();
				pool =  new XCipherSessionPool<>(sFactory, builder);
			}
			
			for (int j = 0; j < connNum; j++) {
				XCipherSession session = new XCipherSession();
				session.setIp(ip);
				session.setPort(port);
				session.setPassword(password);
				session.setIndex(keyIndex);
				session.setVendor(vendor);
				try {
					XCipherSessionUtils.getInstance().createSession(session);
					pool.addObject(session);
				} catch (IOException e) {
					throw new CryptoException(CryptoException.ERR_IOEXCEPTION, e.getMessage());
				} catch (Exception e) {
					throw new CryptoException(CryptoException.ERR_CREATESOCKETPOOL, e.getMessage());
				}
			}
			if (pool != null) {
				map.put(keyIndex, pool);
				poolMap.put(vendor, map);
				// The background tasks start only after a socket pool has been published and when
				// the engine reports getXCipherLib() as false.
				if (executor == null && !XCipherEngine.getInstance().getXCipherLib()) {
					executor = Executors.newScheduledThreadPool(2);
					//定时扫描所有连接池，确保连接状态
					Runnable scanThread = new ScanThread();
					//恢复错误连接池
					Runnable reconnectThread = new ReconnectThread();
					// Fixed delay counts from the end of each run, so a slow scan never overlaps
					// itself; the two threads let a scan and a reconnect run at the same time.
					executor.scheduleWithFixedDelay(scanThread, SCANGAPTIMES, SCANGAPTIMES, TimeUnit.SECONDS);
					executor.scheduleWithFixedDelay(reconnectThread, RECONNECTGAPTIMES, RECONNECTGAPTIMES, TimeUnit.SECONDS);
				}
			}
		}
	}
	
	/**
	 * Destroys the normal-set objects of every pool for every vendor, then empties the registry.
	 * It does not take lock.
	 */
	public void removeAllPool() throws Exception {
		if (poolMap != null) {
			Iterator entries = poolMap.entrySet().iterator();
			while(entries.hasNext()) {
				Map.Entry<String, Map<Integer, XCipherSessionPool>> entry = (Map.Entry<String, Map<Integer, XCipherSessionPool>>)entries.next();		
				for (XCipherSessionPool pool : entry.getValue().values()) {
					Map<XCipherSessionPool.IdentityWrapper<T>, PooledObject<T>> normalObjects = pool.getNormalObjects();
					Iterator iterator = normalObjects.entrySet().iterator();
					while (iterator.hasNext()) {
						Map.Entry entryEx = (Map.Entry)iterator.next();
						PooledObject<T> object = (PooledObject<T>) entryEx.getValue();
						pool.destroy(object);
					}
				}
			}
			poolMap.clear();
		}
	}
	
	/**
	 * Checks for vendor and key the same way release does, destroys the pool's normal-set objects,
	 * then drops the key; the vendor's map stays even if it becomes empty.
	 */
	public void removeKeyIndexPool(String vendor, Integer key) throws Exception {
		if(!poolMap.containsKey(vendor)) {
			throw new CryptoException(CryptoException.POOL_KEYINEX_NOEXITS);
		}
		if(!poolMap.get(vendor).containsKey(key)) {
			throw new CryptoException(CryptoException.POOL_KEYINEX_NOEXITS);
		}
		XCipherSessionPool pool = poolMap.get(vendor).get(key);
		Map<XCipherSessionPool.IdentityWrapper<T>, PooledObject<T>> normalObjects = pool.getNormalObjects();
		Iterator iterator = normalObjects.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry)iterator.next();
			PooledObject<T> object = (PooledObject<T>) entry.getValue();
			pool.destroy(object);
		}
		poolMap.get(vendor).remove(key);
	}
	
	/**
	 * Returns false both for an unknown vendor and for an unknown index.
	 */
	public boolean checkKeyIndexPool(String vendor, int keyIndex) {
		Map<Integer, XCipherSessionPool> map = poolMap.get(vendor);
		if (map != null) {
			return map.containsKey(keyIndex);
		}
		return false;
	}
	/**
	 * For each pool it borrows as many sessions as the pool's normal size, each with a 500 ms
	 * wait, and stores each session's SDF_ServiceStatus result in it. Exceptions are swallowed so
	 * one bad session does not stop the pass, and so the periodic task is not cancelled:
	 * scheduleWithFixedDelay suppresses later runs after a task throws.
	 */
	public class ScanThread implements Runnable{
	  
	   @Override
       public void run() {
		   Iterator iterator = poolMap.entrySet().iterator();
	        while(iterator.hasNext()) {
	        	Map.Entry<String, Map<Integer, XCipherSessionPool>> entry = (Map.Entry<String, Map<Integer, XCipherSessionPool>>)iterator.next();
	        	Map<Integer, XCipherSessionPool> sessionMap = entry.getValue();
	        	Iterator iter = sessionMap.entrySet().iterator();
	        	while(iter.hasNext()) {
	        		Map.Entry<Integer, XCipherSessionPool> poolEntry = (Map.Entry<Integer, XCipherSessionPool>)iter.next();
	        		XCipherSessionPool pool = poolEntry.getValue();
	        		// The size is read once, so sessions added or moved during the pass do not
	        		// change how many borrows are made.
	        		int normalSize = pool.getNormalObjectsSize();
	        		for (int i = 0; i < normalSize; i++) {
	        			XCipherSession xSession = null;
	        		    try {
	        		    	Object object = pool.borrowObject(DEFAULT_TRY_AGAIN_TIMEOUT);
	        		    	if (object == null) {
	        		    		continue;
	        		    	}
	        		    	xSession = (XCipherSession)object;
	        		        int keyIndex = xSession.getIndex();
	        		        int status = XCipherEngine.getInstance().SDF_ServiceStatus(xSession, keyIndex);
	        		        xSession.setStatus(status);
	        		    } catch (Exception e) {
	        		    } finally {
	        		        try {
	        		        	// This runs even when the borrow timed out or threw, so xSession
	        		        	// can still be null here.
	        		        	XCipherEngine.getInstance().SDF_PutSession(xSession);
	        		        } catch (CryptoException e) {
	        		        	e.printStackTrace();
	        		        }
	        		    }
	        		}
	        	}
	            
	        }
       }
    }
	/**
	 * Goes through the error set of every pool and calls tryRecErrorSession on each session. After
	 * each attempt it signals idle if the normal and error counts have become equal. Each failure
	 * is swallowed so the remaining sessions are still tried and the scheduled task keeps running.
	 */
	public class ReconnectThread implements Runnable {

		@Override
		public void run() {
			Iterator iterator = poolMap.entrySet().iterator();
			while(iterator.hasNext()) {
				Map.Entry entry = (Map.Entry)iterator.next();
				Map<Integer, XCipherSessionPool> sessionMap = (Map<Integer, XCipherSessionPool>)entry.getValue();
				Iterator iter = sessionMap.entrySet().iterator();
				while(iter.hasNext()) {
					Map.Entry en = (Map.Entry)iter.next();
					XCipherSessionPool pool = (XCipherSessionPool)en.getValue();
				    Map<XCipherSessionPool.IdentityWrapper<T>, PooledObject<T>> errorObjects = pool.getErrorObjects();
				    Iterator entries = errorObjects.entrySet().iterator();
				    while(entries.hasNext()) {
				    	Map.Entry entryEx = (Map.Entry)entries.next();
				    	PooledObject<T> object = (PooledObject<T>) entryEx.getValue();
				    	XCipherSession xSession = (XCipherSession)object.getObject();
					    try {        	
				            pool.tryRecErrorSession(xSession);
				            
				            if (pool.getNormalObjectsSize() == pool.getErrorObjectsSize()) {
				                pool.signalIdle();
				            }
				        } catch (Exception e) {
				        }

				    }
				}
			}
		}
	}
    /**
     * Opens the socket first, because the access-right call below needs a connected session.
     */
    public XCipherSession createSession(XCipherSession session) throws IOException, CryptoException  {

		Socket socket = createSocket(session.getIp(), session.getPort());
		session.setSocket(socket);
		// A new connection numbers its reliable-channel frames afresh.
		session.setiSafeSent(0);
		session.setiSafeRecv(0);
		// The access-right step is skipped for XCipherConstant.KEYINDEX and for 32767, so those
		// sessions hold only a bare connection.
		if (session.getIndex() != XCipherConstant.KEYINDEX && session.getIndex() != 32767) {
			XCipherEngine.getInstance().SDF_GetPrivateKeyAccessRight_Ex(session);
		}
		return session;
    }
	
    /**
     * Opens the device from the config path and vendor, then a session on that device, and stores
     * both handles before asking for private-key access.
     */
    public XCipherSession createSessionEx(XCipherSession session) throws CryptoException{
    	long m_DeviceHandle = XCipherLib.getInstance().SDF_OpenDeviceWithPath(session.getCfgPath(), session.getVendor());
	    long m_KeySessionHandle = XCipherLib.getInstance().SDFOpenSession(session.getVendor(), m_DeviceHandle);
	    session.setKeySessionHandle(m_KeySessionHandle);
	    session.setDeviceHandle(m_DeviceHandle);
	    // The password bytes are decoded with the platform default charset, and the length passed
	    // is the string's char count, not its byte count.
	    String pwd = new String(session.getPassword());
	    XCipherEngineEx.getInstance().SDF_GetPrivateKeyAccessRight(session, session.getIndex(), pwd, pwd.length());
		return session;
    }
    
	/**
	 * Nagle's algorithm is turned off and both buffers are set to 64 KiB before connecting; an
	 * unconnected socket is created so the connect timeout can be applied.
	 */
	public  Socket createSocket(String ip, int port) throws IOException {
        SocketFactory socketFactory = SocketFactory.getDefault();
        Socket socket = socketFactory.createSocket();
        socket.setTcpNoDelay(true);
        socket.setSendBufferSize(65536);
        socket.setReceiveBufferSize(65536);
		socket.connect(new InetSocketAddress(ip, port), DEFAULT_CONNECT_TIMEOUT);
		return socket;
	}
	/**
	 * Returns true only if the connect succeeds and the client reports itself connected; any
	 * IOException from connect gives false. The finally block disconnects in every case.
	 */
	public boolean telnet(String ip, int port) {
		boolean isConnect = false;
		TelnetClient telnet = null;
		try {
			telnet = new TelnetClient();
			telnet.connect(ip, port);
			isConnect = telnet.isConnected();
		} catch (IOException e) {
			return false;
		} finally {
			try {
				telnet.disconnect();
			} catch (IOException e) {
			}
		}
		return isConnect;
	}
	
	/**
	 * Runs one ICMP ping through the system command and blocks until it exits; exit code 0 means
	 * reachable. Passing an argument array means the hostname is never split or read by a shell.
	 */
	public boolean isNodeReachable(String hostname) {
		Process process;
		try {
			process = Runtime.getRuntime().exec(new String[] {"ping", "-c", "1", hostname});
			int exitCode = process.waitFor();
			return exitCode == 0;
		} catch (InterruptedException | IOException e) {
			e.printStackTrace();
		}

		return false;

	}
	
	/**
	 * 
	 * @param ipAddress：IP地址
	 * @param pingTimes：ping的次数
	 * @param timeOut：超时时间（毫秒）
	 */
	public  boolean ping(String ipAddress, int pingTimes, int timeOut) {
		// The printed string is only for display; the command actually run is built separately
		// from an argument array.
		BufferedReader in = null;
		Runtime r = Runtime.getRuntime(); // 将要执行的ping命令,此命令是windows格式
		String pingCommand = "ping " + ipAddress + " -n " + pingTimes + " -w " + timeOut;

		// 执行命令并获取输出
		System.out.println(pingCommand);
		try {
			Process p = r.exec(new String[] {"ping", ipAddress, "-n", String.valueOf(pingTimes), "-w", String.valueOf(timeOut)});
			if (p == null) {
				return false;
			}

			in = new BufferedReader(new InputStreamReader(p.getInputStream())); // 逐行检查输出,计算类似出现=23ms
																				// TTL=62字样的次数
			int connectedCount = 0;
			String line = null;
			// Each output line adds 1 when it holds a reply time and TTL, so 4 requests with 3
			// replies gives a count of 3 and the method returns false.
			while ((line = in.readLine()) != null) {
				connectedCount += getCheckResult(line);
			}

			// 如果出现类似=23ms TTL=62这样的字样,出现的次数=测试次数则返回真
			return connectedCount == pingTimes;
		} catch (Exception ex) {
			ex.printStackTrace(); // 出现异常则返回假
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 若line含有=18ms TTL=16字样,说明已经ping通,返回1,否则返回0.
	 */
	private static int getCheckResult(String line) {
		// Needs digits followed by "ms", whitespace, then "TTL=" and digits, in any letter case;
		// "time=23ms TTL=62" matches, and so does "time<1ms TTL=128". The pattern is compiled
		// again on every call.
		Pattern pattern = Pattern.compile("(\\d+ms)(\\s+)(TTL=\\d+)", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(line);
		if (matcher.find()) {
			return 1;
		}
		return 0;
	}

}

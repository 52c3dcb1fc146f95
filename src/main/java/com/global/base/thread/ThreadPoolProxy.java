/*
 * Lazily created, process-wide holder of thread pools: one cached pool and one single-thread
 * executor made with the instance, plus fixed-size pools created on demand and kept by name.
 * getInstance builds the instance once. initFixedPoolRes registers a named pool only when the name
 * is non-empty and not yet taken. getFixedThreadPool falls back to creating a 100-thread pool
 * under the default prefix. The first registration for a name wins, so a later call with another
 * thread count or prefix changes nothing.
 */
package com.global.base.thread;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;

/**
 * 类描述:基础代理类 采用JDK 的Executors提供的线程池
 */

public class ThreadPoolProxy {

    /**
     * volatile so that the double-checked read in getInstance sees a fully built instance.
     */
    private static volatile ThreadPoolProxy msInstance = null;

    //==== 线程代理资源 ====
    private AtomicInteger threadIndex = null;
    //---- 缓存线程池 ----
    private ExecutorService mCachedThreadPool = null;
    //---- 单线程 ----
    private ExecutorService mSingleThreadPool = null;
    //---- 固定容量线程池 ----
    // <key,资源桶> key:模块名（唯一性）;value :对应的模块后台化资源
    private ConcurrentHashMap<String, ExecutorService> mMapFixedThreadPool = null;

    /**
     * 构造函数，初始化线程池
     */
    private ThreadPoolProxy() {
        // One counter shared by every fixed pool for naming threads, so numbers keep rising across
        // pools instead of restarting at 1 for each pool.
        threadIndex = new AtomicInteger(0);
        mMapFixedThreadPool = new ConcurrentHashMap<>();
        mCachedThreadPool = Executors.newCachedThreadPool();
        mSingleThreadPool = Executors.newSingleThreadExecutor();
    }

    /**
     * 说明：获取单体实例
     *
     * @return 单体实例
     */
    public static ThreadPoolProxy getInstance() {
        if (null == msInstance) {
            synchronized (ThreadPoolProxy.class) {
                // Checked again under the lock because another thread may have created the
                // instance between the first check and taking the lock.
                if (null == msInstance) {
                    msInstance = new ThreadPoolProxy();
                }
            }
        }

        return msInstance;
    }

    /**
     * 说明：初始化固定大小的线程资源
     *
     * @param strPoolKeyName 线程池名称（唯一性）
     * @param nThreadCounts  线程数
     */
    public void initFixedPoolRes(String strPoolKeyName, int nThreadCounts) {
        initFixedPoolRes(strPoolKeyName, nThreadCounts, "ComGlobalBase");
    }

    /**
     * 说明：初始化固定大小的线程资源
     *
     * @param strPoolKeyName     线程池名称（唯一性）
     * @param nThreadCounts      线程数
     * @param strThreadPrefixKey 线程名前缀
     */
    public void initFixedPoolRes(String strPoolKeyName, int nThreadCounts, String strThreadPrefixKey) {
        // Lock-free fast path: an empty name is ignored and an existing pool is never replaced;
        // the re-check under the lock covers two callers racing on the same new name.
        if (StringUtils.isEmpty(strPoolKeyName)
                || null != mMapFixedThreadPool.get(strPoolKeyName)) {
            return;
        }

        synchronized (ThreadPoolProxy.class) {
            if (null != mMapFixedThreadPool.get(strPoolKeyName)) {
                return;
            }

            // A count of zero or less becomes 100. Threads are daemon, so they do not keep the JVM
            // alive, and are named prefix-N, e.g. ComGlobalBase-3 for the third thread made by any
            // fixed pool.
            ExecutorService fixedThreadPool = Executors.newFixedThreadPool(nThreadCounts <= 0 ? 100 : nThreadCounts, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, strThreadPrefixKey + "-" + threadIndex.incrementAndGet());
                    t.setDaemon(true);
                    return t;
                }
            });

            mMapFixedThreadPool.put(strPoolKeyName, fixedThreadPool);
        }

    }

    /**
     * 说明：获取缓存线程池
     *
     * @return 缓存线程池
     */
    public ExecutorService getCachedThreadPool() {
        return mCachedThreadPool;
    }

    /**
     * 说明：获取单个线程池
     *
     * @return 单线程池
     */
    public ExecutorService getSingleThreadPool() {
        return mSingleThreadPool;
    }

    /**
     * 说明：获取固定大小线程池，不存在时按默认线程数创建
     *
     * @param strPoolKeyName 指定好固定线程池名称与唯一性（关键字）
     * @return 线程池，名称为空时返回null
     */
    public ExecutorService getFixedThreadPool(String strPoolKeyName) {
        ExecutorService subObj = null;
        if (StringUtils.isEmpty(strPoolKeyName)) {
            return subObj;
        }

        subObj = mMapFixedThreadPool.get(strPoolKeyName);
        if (null == subObj) {
            // Creates the pool with 100 threads and the default name prefix, then re-reads the
            // map, which also picks up a pool another thread registered first.
            initFixedPoolRes(strPoolKeyName, 100);
            subObj = mMapFixedThreadPool.get(strPoolKeyName);
        }

        return subObj;
    }
}

/*
 * Singleton pool of LogTaskQueueHandler threads for the task-queue logging mode. init starts
 * poolSize handlers once. postTaskData picks a handler round-robin and posts to it. It returns
 * false when the chosen handler is missing or not yet running, which makes LogPrintMgr print
 * synchronously. The handler list is copy-on-write, so iteration in stopAllQueueHandler and
 * timePerSecondNow doesn't conflict with slot replacement.
 */
package com.global.base.log;

import com.global.base.taskqueue.TaskQueueDataType;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 日志打印任务队列池
 *
 */
public class LogTaskQueueHandlerPool {

	//============================= 单例 =============================//
	private static volatile LogTaskQueueHandlerPool msInstance = null;
	public static LogTaskQueueHandlerPool getInstance() {
		if(null == msInstance) {
			synchronized (LogTaskQueueHandlerPool.class){
				if(null == msInstance) {
					msInstance = new LogTaskQueueHandlerPool();
				}
			}
		}
		
		return msInstance;
	}
	
	//============================= 成员变量 =============================//
	private String mStrClassName;	//当前类名
	private volatile int mPoolSize = 1;	//可运行的任务处理线程队列的容量值
	/**
	 * A counter that is mapped to a slot by floorMod; it is allowed to overflow.
	 */
	private AtomicInteger mCurPoolIndex = null;	//当前线程池已分配使用的索引
	private volatile boolean mBInited = false;	//是否已经初始化
	private CopyOnWriteArrayList<LogTaskQueueHandler> arrHandlers = null;	//可运行的任务处理线程队列
	
	//============================= 构造方法 =============================//
	private LogTaskQueueHandlerPool() {
		mStrClassName = getClass().getSimpleName();
	}
	
	//============================= 成员方法 =============================//
	public boolean isInited() {
		return mBInited;
	}
	
	/**
	 * 初始化任务队列池
	 * @param poolSize 表示任务队列池初始运行的任务处理线程的数量，约定最少为1
	 */
	public void init(int poolSize) {
		if(!mBInited) {
			mBInited = true;
			
			// For example, init(0) and init(-3) both start one handler.
			mPoolSize = (poolSize < 1 ? 1 : poolSize);
			mCurPoolIndex = new AtomicInteger(0);
			arrHandlers = new CopyOnWriteArrayList<LogTaskQueueHandler>();
			
			for(int i=0;i< mPoolSize; i++) {
				LogTaskQueueHandler handler = new LogTaskQueueHandler(i);
				arrHandlers.add(handler);
				new Thread(handler).start();
			}
			
			mPoolSize = arrHandlers.size();
		}
	}
	
	
	/**
	 * 通过负载均衡方式获取合适的任务队列线程
	 * 			使用CAS方式对索引值进行控制
	 * @return
	 */
	private LogTaskQueueHandler getTaskQueueHandler() {
		LogTaskQueueHandler handler = null;
		
		if(!arrHandlers.isEmpty()) {
			int nNext = 0;
			try {
				// floorMod keeps the index non-negative after the counter wraps: with 4 handlers,
				// count 5 gives slot 1 and Integer.MIN_VALUE gives slot 0.
				nNext = Math.floorMod(mCurPoolIndex.getAndIncrement(), mPoolSize);
				handler = arrHandlers.get(nNext);
			} catch (Exception e) {
			}
			
			// 说明该位置的TaskQueueHandler没有实例化，需要做事
			if(null == handler) {
				// 然后此处需要做某种控制，建立一个新的handler在池子中
				// 目的是防止多个线程实例化同一个Handler
				synchronized (this) {
					// Rechecked under the lock so that only one thread creates a replacement for a
					// given empty slot.
					if(nNext < mPoolSize) {
						try {
							handler = arrHandlers.get(nNext);
						} catch (Exception e) {
						}
						
						if(null == handler) {
							LogTaskQueueHandler newHandler = new LogTaskQueueHandler(mPoolSize);
							new Thread(newHandler).start();
							
							// 2、在池数组相应位置上新建一个handler
							// 类似：arrHandlers[nNext] = newHandler
							arrHandlers.set(nNext, newHandler);
							mPoolSize = arrHandlers.size();
						}
					}
				}
				
				// 3、再以此取一次
				try {
					handler = arrHandlers.get(nNext);
				} catch (Exception e) {
				}
			}
			
			// 验证handler是否已经开始运行，如果handler未启动，则无需分配
			if(null == handler || !handler.isRunning()) {
				// A handler whose thread hasn't reached run() yet counts as unavailable; the
				// caller then logs synchronously instead of queueing.
				return null;
			}
		}
		
		// Null when the list is empty, e.g. after stopAllQueueHandler.
		return handler;
	}
	
	/**
	 * 停止所有任务处理线程
	 */
	public void stopAllQueueHandler(boolean isClearTask) {
		for(LogTaskQueueHandler oHandler : arrHandlers) {
			oHandler.quitTaskQueue(isClearTask);
		}
		// Clearing the list makes later postTaskData calls return false, so printing falls back to
		// the synchronous path, while mBInited stays true.
		arrHandlers.clear();
	}
	
	/**
	 * 重新计算当前任务处理线程的时间（延迟）
	 */
	public void timePerSecondNow() {
		for(LogTaskQueueHandler oHandler : arrHandlers) {
			oHandler.timePerSecondNow();
		}
	}
	
	/**
	 * 投递任务消息到可用的任务处理队列，待任务处理线程处理
	 * @param infoData 任务消息
	 */
	public boolean postTaskData(LogInfoData infoData) {
		if(null != infoData) {
			LogTaskQueueHandler handler = getTaskQueueHandler();
			
			if(null != handler) {
				return handler.postTaskData(TaskQueueDataType.LOG_PRINT, infoData);
			}
		}
		
		return false;
	}

}

/*
 * Lazily created singleton that owns the Disruptor carrying log lines from LogPrintMgr to
 * LogConsumerWork workers. init builds the ring, registers the workers and starts them on a fixed
 * thread pool; only after that does isInited() turn true and getRingBuffer() return the ring.
 * destroy drains and stops the ring, then the pool.
 */
package com.global.base.log;

import com.lmax.disruptor.BlockingWaitStrategy;
import com.lmax.disruptor.EventFactory;
import com.lmax.disruptor.ExceptionHandler;
import com.lmax.disruptor.RingBuffer;
import com.lmax.disruptor.dsl.Disruptor;
import com.lmax.disruptor.dsl.ProducerType;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 基于Disruptor日志异步打印生产者管理器
 *
 */
public class LogDisruptorProductMgr {

		//============================= 单例 =============================//
		private static volatile LogDisruptorProductMgr msInstance = null;
		/**
		 * Double-checked locking; the volatile field makes the constructed instance visible to
		 * threads that skip the lock.
		 */
		public static LogDisruptorProductMgr getInstance() {
			if(null == msInstance) {
				synchronized(LogDisruptorProductMgr.class) {
					if(null == msInstance) {
						msInstance = new LogDisruptorProductMgr();
					}
				}
			}
			
			return msInstance;
		}
		
		//============================= 成员变量 =============================//
		private String mStrClassName;	//当前类名
		private volatile boolean mBInited = false;	//是否已经初始化
		private volatile Disruptor<LogInfoData> disruptor = null;
		private volatile ExecutorService mExecutor = null;	//消费者线程池
		
		//============================= 构造方法 =============================//
		private LogDisruptorProductMgr() {
			mStrClassName = getClass().getSimpleName();
		}
		
		
		//============================= 成员方法 =============================//
		public boolean isInited() {
			return mBInited;
		}
		
		public RingBuffer<LogInfoData> getRingBuffer() {
			return (null==disruptor || !mBInited) ? null : disruptor.getRingBuffer();
		}
		
		/**
		 * Callers must check isInited() first; LogPrintMgr only calls this while it is false.
		 */
		@SuppressWarnings("unchecked")
		public void init(final int poolSize, final int handlerSize){
			// The event factory preallocates ring slots, and publishers then overwrite the level
			// and message in place. Each handler needs a thread of its own, and any application
			// thread may publish.
			mExecutor = executor(Math.max(poolSize, handlerSize));
			// The ring has 4096 slots, a power of two as Disruptor requires; when every slot is
			// unconsumed, publishers wait for a free one, and idle workers block on the wait
			// strategy's lock.
			disruptor = new Disruptor<LogInfoData>(new EventFactory<LogInfoData>() {
				@Override
				public LogInfoData newInstance() {
					return new LogInfoData("");
				}
			}, 4096, mExecutor, ProducerType.MULTI, new BlockingWaitStrategy());
			
			// All three callbacks are empty: a handler exception is swallowed, that message goes
			// unprinted, and the worker moves on to the next event.
			disruptor.setDefaultExceptionHandler(new ExceptionHandler<LogInfoData>() {

				@Override
				public void handleEventException(Throwable ex, long sequence, LogInfoData event) {
				}

				@Override
				public void handleOnStartException(Throwable ex) {
				}

				@Override
				public void handleOnShutdownException(Throwable ex) {
				}
				
			});
			
			LogConsumerWork[] handlers = new LogConsumerWork[handlerSize];
			for(int i=0;i< handlers.length;i++) {
				handlers[i] = new LogConsumerWork();
			}
			
			// In a worker pool each event goes to only one of the handlerSize workers, so adding
			// workers spreads load instead of printing duplicates.
			disruptor.handleEventsWithWorkerPool(handlers);
			disruptor.start();
			// Set last, so getRingBuffer() stays null until the workers have started.
			mBInited = true;
		}
		
		/**
		 * After shutdown the flag is cleared, so getRingBuffer() returns null from then on, and the
		 * consumer threads end.
		 */
		public void destroy() {
			if(disruptor != null) {
				// Disruptor's shutdown waits until every published event is processed and then
				// halts the workers; the pool is shut afterwards so its threads can exit.
				disruptor.shutdown();
			}
			if(mExecutor != null) {
				mExecutor.shutdown();
			}
			mBInited = false;
		}
	
		private ExecutorService executor(int poolSize) {
			// Zero or negative sizes become one thread, e.g. executor(0) returns a one-thread
			// pool.
			poolSize = poolSize <= 0? 1 : poolSize;
			return Executors.newFixedThreadPool(poolSize);
		}
		
		
}

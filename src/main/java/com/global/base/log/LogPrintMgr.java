/*
 * Front end of the logging layer. printLogMsg filters a message by level and business type, adds a
 * header with trace id, thread, class and requester, and hands it to either the Disruptor ring or
 * the task-queue pool, depending on which init method ran. When the hand-off fails or neither
 * backend is ready, the same line is printed synchronously on the caller's thread. Output goes to
 * the registered ILogPrintSink if one is set, otherwise to SLF4J. Any thread reads the INFO
 * switches without a lock, and setLogSwitch replaces them under this object's lock.
 */
package com.global.base.log;

import com.global.base.tools.TraceIdUtil;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 日志打印管理器
 * 注意：目前日志打印有两种模式，一种是使用Disruptor方式，一种是使用任务队列方式，两种在接口上是兼容的，可灵活选择任意一种方式。
 * -- 指定使用Disruptor方式时，请使用initResWithDisruptor(nPoolSize, nHandlerSize, sink)接口
 * -- 指定使用任务队列方式时，请使用initRes(nPoolSize, sink)接口
 *
 */
public class LogPrintMgr {

		//============================= 常量 =============================//
		public final static String	DEFAULT_REQUEST = "Inner";	//默认请求方
		public final static String ALL_BUSI_SWITCH = "ALL_BUSI";	//所有业务开关标识
		
		//============================= 单例 =============================//
		private static volatile LogPrintMgr msInstance = null;
		public static LogPrintMgr getInstance() {
			if(null == msInstance) {
				synchronized (LogPrintMgr.class) {
					if(null == msInstance){
						msInstance = new LogPrintMgr();
					}
				}
			}
			
			return msInstance;
		}
		
		//============================= 成员变量 =============================//
		private Logger mLogger = null;
		private ILogPrintSink mSink = null;
		/**
		 * When off, every line carries the fixed id TID-0 instead of an id from TraceIdUtil.
		 */
		private volatile boolean mBSwitchTraceLog = true;	//是否开启日志调用链追踪的开关（默认开启）
		private volatile boolean mBInfoPrintForAllBusi = true;	//针对所有业务，INFO日志的打印总开关变量（默认开启）
		/**
		 * Keyed by business type; absent keys count as enabled. The map is never changed in place,
		 * only replaced whole, so readers always see a complete map.
		 */
		private volatile HashMap<String, Boolean> mMapInfoType2Flag = null;	//信息类型与对应打印开关的映射表
		/**
		 * Set only by initResWithDisruptor; when true, printLogMsgInter publishes to the ring
		 * instead of the task-queue pool.
		 */
		private volatile boolean switchDisruptor = false;	//是否启用Disruptor打印日志（默认否）
		
		//============================= 构造方法 =============================//
		private LogPrintMgr() {
			mLogger = LoggerFactory.getLogger(getClass());
			
			mMapInfoType2Flag = new HashMap<String, Boolean>(10);
		}
		
		
		/**
		 *  任务队列方式初始化
		 * @param nPoolSize ：程序启动时，初始化的任务队列池中任务队列的数量（最少为1）
		 * 		   eg: 用于给定使用的任务队列的数量
		 * 					建议：给定一个大于等于cpu核数的整型值（最好是cpu核数的整数倍）
		 * @param sink: 具体的打印接口对象（不要传null进去）
		 */
		public void initRes(int nPoolSize, ILogPrintSink sink) {
			// The sink is replaced on every call, but the pool keeps the size from its first init;
			// later nPoolSize values are ignored.
			mSink = sink;
			if(!LogTaskQueueHandlerPool.getInstance().isInited()) {
				LogTaskQueueHandlerPool.getInstance().init(nPoolSize);
			}
		}
		
		/**
		 * Disruptor方式初始化
		 * @param nPoolSize : 表示具体消费者处理消息的线程的数量
		 * @param nHandlerSize : Disruptor运行时的消息处理器数量（每个消息处理器只能处理一条消息）
		 * @param sink
		 */
		public void initResWithDisruptor(int nPoolSize, int nHandlerSize, ILogPrintSink sink) {
			mSink = sink;
			if(!LogDisruptorProductMgr.getInstance().isInited()) {
				LogDisruptorProductMgr.getInstance().init(nPoolSize, nHandlerSize);
			}
			
			// Mirrors the Disruptor manager's state, so a ring that was already running also
			// switches this manager to Disruptor mode.
			switchDisruptor = LogDisruptorProductMgr.getInstance().isInited();
		}
		
		public boolean isSwitchTraceLog() {
			return mBSwitchTraceLog;
		}

		public void setSwitchTraceLog(boolean mBSwitchTraceLog) {
			this.mBSwitchTraceLog = mBSwitchTraceLog;
		}
		public ILogPrintSink getPrintSink() {
			return mSink;
		}
		
		/**
		 * 获得针对指定业务的确定日志类型的指定打印开关配置的值
		 * 注意：此方法区别于与 #filterLogBeforePrint(nLevel)，filterLogBeforePrint(nLevel)只是一个针对日志信息本身的大类的打印开关，
		 * 		此方法可以获得更详细的业务级别的打印开关（精细化级总开关）
		 * @param nLevel
		 * @param busiType
		 * @return
		 */
		public boolean getLogSwitch(LogLevelFlag nLevel, String busiType) {
			// Only INFO has switches; WARN and ERROR always return true. Unlike
			// filterLogBeforePrint, the per-type lookup here ignores the global flag: with the
			// global flag off and type "pay" mapped to true, this returns true for "pay".
			boolean bRes = true;
			
			switch(nLevel) {
			case LOG_INFO:
				if(ALL_BUSI_SWITCH.equals(busiType)) {
					bRes = mBInfoPrintForAllBusi;
				} else {
					if(mMapInfoType2Flag.containsKey(busiType)) {
						bRes = mMapInfoType2Flag.get(busiType).booleanValue();
					}
				}
				
				break;
			case LOG_WARN:
				
				break;
			case LOG_ERROR:
				
				break;
			}
			
			return bRes;
		}
		
		/**
		 * 设置针对指定业务的确定日志类型的指定打印开关
		 * 注意：此方法区别于与 #filterLogBeforePrint(nLevel)，filterLogBeforePrint(nLevel)只是一个针对日志信息本身的大类的打印开关，
		 * 		此方法可以获得更详细的业务级别的打印开关（精细化级总开关）
		 * @param nLevel
		 * @param busiType
		 * @param bPrintOrNot
		 */
		public void setLogSwitch(LogLevelFlag nLevel, String busiType, boolean bPrintOrNot) {
			// Writes are serialized here, and each swaps in a changed copy of the map, so
			// getLogSwitch and filterLogBeforePrint read it without a lock.
			synchronized (this) {
				switch(nLevel) {
				case LOG_INFO:
					if(ALL_BUSI_SWITCH.equals(busiType)) {
						mBInfoPrintForAllBusi = bPrintOrNot;
					} else {
						// Readers already holding the old map finish their lookup on it
						// undisturbed.
						HashMap<String, Boolean> mapInfoType2Flag = new HashMap<String, Boolean>(mMapInfoType2Flag);
						mapInfoType2Flag.put(busiType, bPrintOrNot);
						mMapInfoType2Flag = mapInfoType2Flag;
					}
					
					break;
				case LOG_WARN:
					
					break;
				case LOG_ERROR:
					
					break;
				}
			}
		}
		
		/**
		 * 非同步方式打印之前的日志过滤函数
		 * @param nLevel
		 * @return
		 */
		private boolean filterLogBeforePrint(LogLevelFlag nLevel, String busiType) {
			// With the global INFO flag off, every INFO line is dropped whatever the per-type
			// entries say. With it on, a type mapped to false is dropped and unmapped types print.
			// WARN and ERROR always pass.
			boolean bRes = true;
			
			switch(nLevel) {
			case LOG_INFO:
				if(mBInfoPrintForAllBusi) {
					if(mMapInfoType2Flag.containsKey(busiType)) {
						bRes = mMapInfoType2Flag.get(busiType).booleanValue();
					}
				} else {
					bRes = false;
				}
				
				break;
			case LOG_WARN:
				
				break;
			case LOG_ERROR:
				
				break;
			}
			
			return bRes;
		}
		
		
		/**
		 * 同步方式打印日志消息
		 * @param nLevel 日志类型
		 * @param strClassname 日志来源类名
		 * @param strRequester 实相关请求方标识
		 * @param strMsg 日志打印的消息体
		 */
		private void syncPrintLogMsg(String traceId, LogLevelFlag nLevel, String strClassname, String strRequester, String strMsg){
			switch (nLevel) {
				case LOG_INFO:
					
					if(null != mSink) {
						// Same bracketed layout as the asynchronous path: trace id, thread name,
						// class, requester, then the message.
						mSink.printLogMsg(LogLevelFlag.LOG_INFO.ordinal(), String.format("[%s]--[%s]--[%s]--[%s] %s", traceId, Thread.currentThread().getName(), strClassname, strRequester, strMsg));
					} else {
						mLogger.info("[{}]--[{}]--[{}]--[{}] {}", traceId, Thread.currentThread().getName(), strClassname, strRequester, strMsg);
					}
					break;
				case LOG_WARN:
					if(null != mSink) {
						mSink.printLogMsg(LogLevelFlag.LOG_WARN.ordinal(), String.format("[%s]--[%s]--[%s]--[%s] %s", traceId, Thread.currentThread().getName(), strClassname, strRequester, strMsg));
					} else {
						mLogger.warn("[{}]--[{}]--[{}]--[{}] {}", traceId, Thread.currentThread().getName(), strClassname, strRequester, strMsg);
					}
					break;
				case LOG_ERROR:
					if(null != mSink) {
						mSink.printLogMsg(LogLevelFlag.LOG_ERROR.ordinal(), String.format("[%s]--[%s]--[%s]--[%s] %s", traceId, Thread.currentThread().getName(), strClassname, strRequester, strMsg));
					} else {
						mLogger.error("[{}]--[{}]--[{}]--[{}] {}", traceId, Thread.currentThread().getName(), strClassname, strRequester, strMsg);
					}
					break;
			}
		}
		
		/**
		 * 采用同步方式进行日志的打印
		 * @param nLevel
		 * @param strClassName
		 * @param strMsg
		 */
		private void syncPrintLogMsg(LogLevelFlag nLevel, String strClassname, String strMsg){
			// Fills in DEFAULT_REQUEST as the requester and picks the trace id the same way
			// printLogMsgInter does.
			syncPrintLogMsg(mBSwitchTraceLog?TraceIdUtil.getTraceId():"TID-0", nLevel, strClassname, DEFAULT_REQUEST, strMsg);
		}
		
		/**
		 * 打印日志消息，并指定打印请求方
		 * @param nLevel
		 * @param strClassname
		 * @param strRequeser
		 * @param strMsg
		 */
		public void printLogMsg(LogLevelFlag nLevel, String busiType, String strClassName, String strRequester, String strMsg) {
			if(!filterLogBeforePrint(nLevel, busiType)) {
				return;
			}
						
			// The business type is prefixed to the body before the header is added, e.g. busiType
			// "pay" with message "ok" becomes "[pay] ok".
			printLogMsgInter(nLevel, strClassName, strRequester, String.format("[%s] %s", busiType, strMsg));
		}
		
		/**
		 * 打印日志消息，无需指定请求方，这种情况下，请求方会被标识为Inner
		 * @param nLevel 日志打印层级
		 * @param busiType 模块标识
		 * @param strClassName 日志来源类名
		 * @param strMsg 日志打印内容
		 */
		public void printLogMsg(LogLevelFlag nLevel, String busiType, String strClassName, String strMsg) {
			printLogMsg(nLevel, busiType, strClassName, DEFAULT_REQUEST, strMsg);
		}
		
		//============================= 异步打印日志的内部类 =============================//
		/**
		 * 内部异步打印日志消息实现
		 * @param nLevel
		 * @param strClassName
		 * @param strRequester
		 * @param strMsg
		 */
		private void printLogMsgInter(final LogLevelFlag nLevel, final String strClassName, final String strRequester, String strMsg) {
			boolean bRes = false;
			
			// The trace id and the thread name are both taken on the caller's thread; the ring
			// translator runs inside publishEvent on this same thread. Each line therefore names
			// the logging thread, not a consumer.
			final String strTraceId = mBSwitchTraceLog?TraceIdUtil.getTraceId():"TID-0";
			
			if(switchDisruptor) {
				try {
					// getRingBuffer() returns null after destroy(), and the resulting exception
					// lands in the catch. That leaves bRes false, so the line is printed
					// synchronously.
					LogDisruptorProductMgr.getInstance().getRingBuffer().publishEvent((event, sequence) -> {
						event.setmNLevel(nLevel);
						event.setmStrMsg(String.format("[%s]--[%s]--[%s]--[%s] %s", strTraceId, Thread.currentThread().getName(), strClassName, strRequester, strMsg));
					});
					
					bRes = true;
				} catch (Exception e) {
				}
			} else {
				if(LogTaskQueueHandlerPool.getInstance().isInited()) {
					// postTaskData returns false when no running handler is available, which also
					// triggers the synchronous fallback below.
					bRes = LogTaskQueueHandlerPool.getInstance().postTaskData(new LogInfoData(nLevel, String.format("[%s]--[%s]--[%s]--[%s] %s", strTraceId, Thread.currentThread().getName(), strClassName, strRequester, strMsg)));
				}
			}
			
			// 如果异步打印日志消息未投递成功，采用同步方式进行日志打印
			if(!bRes) {
				// The synchronous line matches the queued one, because both build the same header
				// around the same strMsg.
				syncPrintLogMsg(strTraceId, nLevel, strClassName, strRequester, strMsg);
			}
		}
		
		
		/**
		 * 内部异步打印日志消息实现
		 * @param nLevel
		 * @param strClassName
		 * @param strMsg
		 */
		private void printLogMsgInter(final LogLevelFlag nLevel, final String strClassName, String strMsg) {
			printLogMsgInter(nLevel, strClassName, DEFAULT_REQUEST, strMsg);
		}

		
		/**
		 * Always logs through SLF4J with the stack trace, bypassing the sink and the switches;
		 * LOG_INFO falls into the default branch and is logged as an error.
		 */
		public void printExceptionObject(LogLevelFlag nLevel, Exception ex){
			if(null == ex)return;
			
			switch(nLevel){
				default:
				case LOG_ERROR:
					try {
						mLogger.error(ex.getMessage(), ex);
					} catch (Exception e) {
					}
					break;
				case LOG_WARN:
					try {
						mLogger.warn(ex.getMessage(), ex);
					} catch (Exception e) {
					}
					break;
			}
		}
		
		
		public void destroy() {
			// Only the Disruptor backend is torn down here; task-queue threads are left to
			// LogTaskQueueHandlerPool.stopAllQueueHandler.
			if(switchDisruptor) {
				LogDisruptorProductMgr.getInstance().destroy();
			}
		}
}

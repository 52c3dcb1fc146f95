/*
 * Disruptor event handler that prints each ring entry's already-formatted message. For each event
 * it asks LogPrintMgr for its sink. When a sink is set, the handler passes the level as the
 * LogLevelFlag ordinal; otherwise it writes to this class's SLF4J logger at the matching level.
 * The sink is read per event, so a sink set after startup applies to later events.
 */
package com.global.base.log;

import com.lmax.disruptor.EventHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 日志打印消费者事件处理器
 *
 */
public class LogConsumerEvent implements EventHandler<LogInfoData> {
	private final Logger mLogger = LoggerFactory.getLogger(getClass());
	
	
	@Override
	public void onEvent(LogInfoData event, long sequence, boolean endOfBatch) throws Exception {
		if(null == event) {
			return;
		}
		
		switch(event.getmNLevel()) {
		case LOG_INFO:
			
			if(null!=LogPrintMgr.getInstance().getPrintSink()) {
				LogPrintMgr.getInstance().getPrintSink().printLogMsg(LogLevelFlag.LOG_INFO.ordinal(), event.getmStrMsg());
			} else {
				mLogger.info(event.getmStrMsg());
			}
			
			break;
		case LOG_WARN:
			
			if(null!=LogPrintMgr.getInstance().getPrintSink()) {
				LogPrintMgr.getInstance().getPrintSink().printLogMsg(LogLevelFlag.LOG_WARN.ordinal(), event.getmStrMsg());
			} else {
				mLogger.warn(event.getmStrMsg());
			}
			break;
		case LOG_ERROR:
			if(null!=LogPrintMgr.getInstance().getPrintSink()) {
				LogPrintMgr.getInstance().getPrintSink().printLogMsg(LogLevelFlag.LOG_ERROR.ordinal(), event.getmStrMsg());
			} else {
				mLogger.error(event.getmStrMsg());
			}
			break;
		}
	}
}

/*
 * Worker-pool counterpart of the event handler: Disruptor hands each published entry to exactly
 * one of the LogConsumerWork instances that LogDisruptorProductMgr registers, and that worker
 * prints the already-formatted message. It routes the message to LogPrintMgr's sink, with the
 * level as its ordinal, when one is set, and otherwise to this class's SLF4J logger.
 */
package com.global.base.log;

import com.lmax.disruptor.WorkHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 日志打印消费者工作者
 *
 */
public class LogConsumerWork implements WorkHandler<LogInfoData>{
private final Logger mLogger = LoggerFactory.getLogger(getClass());
	
	
	@Override
	public void onEvent(LogInfoData event) throws Exception {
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

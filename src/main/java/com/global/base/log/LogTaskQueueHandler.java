/*
 * Consumer thread for the task-queue logging mode. run() pulls entries from the queue inherited
 * from BaseTaskQueueHandler and prints each LogInfoData through LogPrintMgr's sink, or through
 * this class's SLF4J logger when no sink is set. It exits on a QUIT_CMD entry. mStartedRun is true
 * only while the loop runs, and the pool checks it before assigning work.
 */
package com.global.base.log;

import com.global.base.taskqueue.BaseTaskQueueHandler;
import com.global.base.taskqueue.TaskQueueData;
import com.global.base.taskqueue.TaskQueueDataType;

import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 日志打印任务处理线程
 *
 */
public class LogTaskQueueHandler extends BaseTaskQueueHandler {
	private final Logger mLogger = LoggerFactory.getLogger(getClass());
	private String mStrClassName;	//当前类名
	private AtomicBoolean mStartedRun = null;	//实际运行标志
	
	public LogTaskQueueHandler() {
		this(0);
	}
	
	public LogTaskQueueHandler(int nID) {
		mStartedRun = new AtomicBoolean(false);
		mStrClassName = String.format("%s(ID:%d)", getClass().getSimpleName(), nID);
	}
	
	public boolean isRunning() {
		return (null != mStartedRun && mStartedRun.get());
	}
	
	@Override
	public void run() {
		TaskQueueData taskData = null;
		boolean bExeOk = true;
		// Set before the first fetch; until then isRunning() is false and the pool won't post
		// here.
		mStartedRun.set(true);
		
		while(true) {
			try {
				// bExeOk is cleared before the work and set after it. An exception mid-print
				// therefore leaves it false with taskData still held, and the next pass takes the
				// retry branch.
				if(bExeOk || null == taskData) {
					bExeOk = false;
					taskData = getTaskData();
					if(null == taskData) continue;
					// 2、针对从任务队列中新取出的任务判断是否需要结束整个任务线程
					if(taskData.getType() == TaskQueueDataType.QUIT_CMD) {
						break;
					}
					
					// 3、从任务队列中取出的任务有效，则针对数据不为空的任务进行消息发送
					LogInfoData infoData = (LogInfoData) (taskData.getData());
					if(null != infoData) {
						switch(infoData.getmNLevel()) {
							case LOG_INFO:
								
								if(null != LogPrintMgr.getInstance().getPrintSink()) {
									LogPrintMgr.getInstance().getPrintSink().printLogMsg(LogLevelFlag.LOG_INFO.ordinal(), infoData.getmStrMsg());
								} else {
									mLogger.info(infoData.getmStrMsg());
								}
								
								break;
							case LOG_WARN:
								
								if(null != LogPrintMgr.getInstance().getPrintSink()) {
									LogPrintMgr.getInstance().getPrintSink().printLogMsg(LogLevelFlag.LOG_WARN.ordinal(), infoData.getmStrMsg());
								} else {
									mLogger.warn(infoData.getmStrMsg());
								}
								break;
							case LOG_ERROR:
								
								if(null != LogPrintMgr.getInstance().getPrintSink()) {
									LogPrintMgr.getInstance().getPrintSink().printLogMsg(LogLevelFlag.LOG_ERROR.ordinal(), infoData.getmStrMsg());
								} else {
									mLogger.error(infoData.getmStrMsg());
								}
								break;
						}
					}
					
					bExeOk = true;
					taskData = null;
				} else {
					// 上次取出的任务未处理完成，未结束时重新投递到队列
					bExeOk = false;
					// subAndCheckEnd decides whether the failed entry is requeued; once it reports
					// the end, the entry is dropped.
					if(!taskData.subAndCheckEnd()) {
						postTaskData(taskData);
					}
					taskData = null;
				}
			} catch (Exception e) {
				// NOT DO ANYTHING
			}
		}
		
		mStartedRun.set(false);
	}

}

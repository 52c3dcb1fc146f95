/*
 * Mutable log record holding a level and a formatted message; the same class serves as the
 * preallocated Disruptor slot and as the task-queue payload.
 */
package com.global.base.log;

/**
 * 日志详细信息
 *
 */
public class LogInfoData {
	private LogLevelFlag mNLevel = null;
	private String mStrMsg = null;
	
	
	public LogInfoData(LogLevelFlag nLevel, String strMsg) {
		this.mNLevel = nLevel;
		this.mStrMsg = strMsg;
	}
	
	/**
	 * Defaults to INFO; the ring's event factory uses this.
	 */
	public LogInfoData(String strMsg) {
		this.mNLevel = LogLevelFlag.LOG_INFO;
		this.mStrMsg = strMsg;
	}

	public LogLevelFlag getmNLevel() {
		return mNLevel;
	}
	public String getmStrMsg() {
		return mStrMsg;
	}

	public void setmNLevel(LogLevelFlag mNLevel) {
		this.mNLevel = mNLevel;
	}

	public void setmStrMsg(String mStrMsg) {
		this.mStrMsg = mStrMsg;
	}

}

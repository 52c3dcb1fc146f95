/*
 * Output target for formatted log lines; the level arrives as a LogLevelFlag ordinal (0 info, 1
 * warn, 2 error).
 */
package com.global.base.log;

public interface ILogPrintSink {

	public void printLogMsg(int level, String logmsg);
}

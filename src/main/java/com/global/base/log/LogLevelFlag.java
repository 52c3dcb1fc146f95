/*
 * Three log levels whose ordinals (0, 1, 2) are what sinks receive.
 */
package com.global.base.log;

/**
 * 日志等级标志
 *
 */
public enum LogLevelFlag {
	
	LOG_INFO,
	
	LOG_WARN,
	
	LOG_ERROR;
	
	/**
	 * Inverse of ordinal(); any value outside 0–2, e.g. 7 or -1, maps to LOG_INFO.
	 */
	public static LogLevelFlag valueFromInt(int nLevel) {
		switch (nLevel) {
		case 0:
			return LOG_INFO;
		case 1:
			return LOG_WARN;
		case 2:
			return LOG_ERROR;
		default:
			return LOG_INFO;
		}
	}
}

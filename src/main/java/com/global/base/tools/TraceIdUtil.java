/*
 * Holds one trace ID per thread for logging, either supplied by the caller or generated from a
 * business type, the run-start seconds, a shared counter and the thread id. Reads fall back to
 * TID-0 when nothing is set.
 */
package com.global.base.tools;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;

public class TraceIdUtil {
    private static ThreadLocal<String> mThreadLocal = new ThreadLocal<>();

    /**
     * Shared by all threads and starting at 1, so each generated ID gets its own number within the
     * run until the int wraps.
     */
    private static AtomicInteger mTraceCreator = new AtomicInteger(1);

    private final static String DEFAULT_TRACE_ID = "TID-0";

    /**
     * Seconds at class load, fixed for the life of the process, so every ID from one run shares
     * this part.
     */
    private final static long TM_RUN = System.currentTimeMillis() / 1000L;

    public static void setTraceId(String traceId) {
        try {
            mThreadLocal.set(StringUtils.isEmpty(traceId) ? DEFAULT_TRACE_ID : traceId);
        } catch (Exception ex) {
        }
    }

    public static void setTraceIdByBusinessType(String strBusinessType) {
        try {
            // Example: type PAY, run seconds 1000, counter 5 and thread 12 give TID-PAY-1000.5-12;
            // an empty type gives TID-NO-1000.5-12.
            mThreadLocal.set("TID-" + genTraceId(strBusinessType));
        } catch (Exception ex) {
        }
    }

    public static String getTraceId() {
        String strRes = "";
        try {
            strRes = mThreadLocal.get();
        } catch (Exception ex) {
        }
        return StringUtils.isEmpty(strRes) ? DEFAULT_TRACE_ID : strRes;
    }

    /**
     * <ul>
     * <p>获取traceId并清空.</p>
     * <li>异步业务可能存在父子线程在使用父线程的traceId日志链路，得先取出来，传递给子线程</li>
     * </ul>
     *
     */
    public static String removeTraceId() {
        String strRes = getTraceId();
        try {
            mThreadLocal.remove();
        } catch (Exception ex) {
        }
        return strRes;
    }

    /**
     * <p>(新增并获取单个traceId).</p>
     *
     * @return java.lang.String
     **/
    private static String genTraceId(String strBusinessType) {
        //格式NO-$运行秒.流水号-线程Id
        if (StringUtils.isEmpty(strBusinessType)) {
            return String.format("NO-%d.%d-%d", TM_RUN, mTraceCreator.getAndIncrement(),
                    Thread.currentThread().getId());
        } else {
            return String.format("%s-%d.%d-%d", strBusinessType, TM_RUN, mTraceCreator.getAndIncrement(), Thread.currentThread().getId());
        }
    }
}

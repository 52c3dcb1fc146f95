/*
 * Keeps one value of type T per thread for each instance, since every instance creates its own
 * ThreadLocal; removeTraceRes reads and clears it so a reused thread does not carry the value on.
 */
package com.global.base.tools;

public class TraceResUtil<T> {

    private ThreadLocal<T> mThreadLocal = null;

    public TraceResUtil() {
        this.mThreadLocal = new ThreadLocal<>();
    }

    public void setTraceRes(T res) {
        try {
            this.mThreadLocal.set(res);
        } catch (Exception ex) {
        }
    }

    public T getTraceRes() {
        // Null when this thread has set nothing.
        T obj = null;
        try {
            obj = this.mThreadLocal.get();
        } catch (Exception ex) {
        }
        return obj;
    }

    /**
     * <li>把res取出来并清空ThreadLocal</li>
     *
     * @return 清空前的res
     */
    public T removeTraceRes() {
        T obj = getTraceRes();
        try {
            this.mThreadLocal.remove();
        } catch (Exception ex) {
        }
        return obj;
    }
}

package com.global.base.taskqueue;

import com.global.base.tools.TraceIdUtil;

/**
 * 类描述：数据队列实体
 */

public class TaskQueueData<T> {

    //全局上下文追踪id
    private String strTraceId = "";
    // 执行次数
    private int nExeMaxTimes;
    // 类型
    private int type;
    // 数据
    private T data;

    /**
     * 说明：构造函数（执行默认一次）
     *
     * @param type 数据类型
     * @param data 数据
     */
    public TaskQueueData(int type, T data) {
        this.type = type;
        this.data = data;
        this.nExeMaxTimes = 1;

        //生成全局上下文追踪id
        this.strTraceId = TraceIdUtil.getTraceId();
    }

    /**
     * 说明：构造函数
     *
     * @param type         数据类型
     * @param data         数据
     * @param nExeMaxTimes 执行次数
     */
    public TaskQueueData(int type, T data, int nExeMaxTimes) {
        this.type = type;
        this.data = data;
        this.nExeMaxTimes = (nExeMaxTimes <= 0 ? 1 : nExeMaxTimes);

        //生成全局上下文追踪id
        this.strTraceId = TraceIdUtil.getTraceId();
    }

    /**
     * 设置全局追踪id
     *
     * @param strTraceId 追踪id
     */
    public void setTraceId(String strTraceId) {
        this.strTraceId = strTraceId;
    }

    /**
     * 获取全局追踪id
     *
     * @return 追踪id
     */
    public String getTraceId() {
        return strTraceId;
    }

    /**
     * 说明：获取数据类型
     *
     * @return 数据类型
     */
    public int getType() {
        return type;
    }

    /**
     * 说明：设置类型
     *
     * @param type 数据类型
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * 说明：获取数据
     *
     * @return 数据
     */
    public T getData() {
        return data;
    }

    /**
     * 说明：设置元素数据
     *
     * @param data 数据
     */
    public void setData(T data) {
        this.data = data;
    }

    /**
     * 说明：校准最大执行次数
     *
     * @param nExeMaxTimes 执行次数
     */
    public void setExeMaxTimes(int nExeMaxTimes) {
        this.nExeMaxTimes = nExeMaxTimes;
    }

    /**
     * 说明：执行次数扣除及判断
     *
     * @return true：执行结束 false：继续执行
     */
    public boolean subAndCheckEnd() {
        nExeMaxTimes--;
        return (nExeMaxTimes <= 0 ? true : false);
    }

    @Override
    public String toString() {
        return "TaskQueueData{" +
                "nExeMaxTimes=" + nExeMaxTimes +
                ", type=" + type +
                ", data=" + data +
                '}';
    }
}

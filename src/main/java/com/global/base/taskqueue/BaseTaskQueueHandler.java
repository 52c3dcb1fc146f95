package com.global.base.taskqueue;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 类描述：任务队列实现，包含任务Handler
 */

public class BaseTaskQueueHandler implements Runnable {

    //==== 任务队列 ====
    protected TaskQueue mTaskQueue = null;
    //==== 任务扩展类别 ====
    // 最大预警扩容阈值，当job数超过阈值，则会预警,可以进行必要扩容操作
    protected int MAX_EXPAND_WARN = 100;
    // 每次扩容步伐，可以根据最大扩容阈值计算：值=最大扩容阈值*THRESHOLD_EXPAND_STEP
    protected float EXPAND_STEP_THRESHOLD = 0.2F;
    //此参数为总扩容时间，不能每次扩容时间小于该值
    protected int EXPAND_TOTAL_INTERVAL = 60 * 1000;
    // 扩容标志
    protected AtomicBoolean mBNeedExpand = null;

    /**
     * 说明：构造函数
     */
    public BaseTaskQueueHandler() {
        mTaskQueue = new TaskQueue();
        mBNeedExpand = new AtomicBoolean(false);
    }

    /**
     * 说明：配置队列资源上限参数
     *
     * @param maxExpandWarn         job最大预警扩容阈值
     * @param expandStepThreshold   扩容步伐
     * @param msExpandTotalInterval 扩容间隔
     */
    public void initParams(int maxExpandWarn, float expandStepThreshold, int msExpandTotalInterval) {
        MAX_EXPAND_WARN = maxExpandWarn <= 0 ? 100 : maxExpandWarn;
        EXPAND_STEP_THRESHOLD = expandStepThreshold <= 0 ? 0.2f : (expandStepThreshold > 1.0f ? 1.0f : expandStepThreshold);
        EXPAND_TOTAL_INTERVAL = msExpandTotalInterval <= 0 ? 60 * 1000 : msExpandTotalInterval;
    }

    /**
     * 说明：添加数据到队列
     *
     * @param taskData 添加数据
     * @param type     要添加的数据类型（具体值，根据业务类型接入）
     * @param <T>      数据类型
     * @return 成功标志 true 添加成功 false 添加失败
     */
    public <T> boolean postTaskData(int type, T taskData) {
        return mTaskQueue.postTaskData(type, taskData);
    }

    /**
     * 说明：添加数据到队列
     *
     * @param taskData 数据
     * @return 成功标志 true 添加成功 false 添加失败
     */
    public boolean postTaskData(TaskQueueData taskData) {
        return mTaskQueue.postTaskData(taskData);
    }

    /**
     * 说明：退出队列
     * 参数：bClearAllData 是否清空所有数据（true 清空所有数据，再投递退出任务，false 不清空，直接投递退出任务）
     */
    public void quitTaskQueue(boolean bClearAllData) {
        mTaskQueue.postQuitTask(bClearAllData);
    }

    /**
     * 说明：从队列获取数据（阻塞等待式）
     *
     * @return 数据
     */
    public TaskQueueData getTaskData() {
        return mTaskQueue.getTaskData();
    }

    /**
     * 说明：快速获取数据（非阻塞，队列为空时返回null）
     *
     * @return 数据
     */
    public TaskQueueData fastGetTaskData() {
        return mTaskQueue.fastGetTaskData();
    }

    /**
     * 说明：获取任务数
     *
     * @return 任务数
     */
    public int getTaskCount() {
        return mTaskQueue.getTaskCount();
    }

    /**
     * 说明：获取是否需要扩容任务队列
     *
     * @return true 需要扩容 false 无需扩容
     */
    public boolean isNeedExpandTaskQueue() {
        return mBNeedExpand.get();
    }

    /**
     * 说明：设置是否需要扩容任务队列状态
     *
     * @param bNeed true 需要扩容 false 无需扩容
     */
    public void setNeedExpandTaskQueue(boolean bNeed) {
        mBNeedExpand.set(bNeed);
    }

    private long mLastWarnStartTm = 0;

    /**
     * 说明：判定是否需要扩容任务队列容量
     *
     * @return true 需要扩容 false 无需扩容
     */
    public boolean refreshNeedExpandFlag() {
        // 获取当前任务数
        int nNewTaskCounts = getTaskCount();
        // 容量判定
        if (nNewTaskCounts >= MAX_EXPAND_WARN
                && nNewTaskCounts - MAX_EXPAND_WARN >= (int) (MAX_EXPAND_WARN * EXPAND_STEP_THRESHOLD)) {
            // 扩容时长判定
            long lCurTm = System.currentTimeMillis();
            if (mLastWarnStartTm <= 0) {
                mLastWarnStartTm = lCurTm;
            } else if (lCurTm - mLastWarnStartTm >= EXPAND_TOTAL_INTERVAL) {
                mLastWarnStartTm = 0;
                MAX_EXPAND_WARN += (int) (MAX_EXPAND_WARN * EXPAND_STEP_THRESHOLD);
                // 可扩容
                setNeedExpandTaskQueue(true);
            }
        } else {
            mLastWarnStartTm = 0;
        }
        return isNeedExpandTaskQueue();
    }

    /**
     * 说明：队列数据处理（由子类重写）
     */
    @Override
    public void run() {

    }

    /**
     * 说明：完成回调
     *
     * @param bSuccessOrFailed true 成功 false 失败
     * @param taskData         回调数据
     * @param type             要返回的数据参数
     */
    public <T> void executeCallBack(boolean bSuccessOrFailed, int type, T taskData) {

    }

    /**
     * 说明：完成回调
     *
     * @param bSuccessOrFailed true 成功 false 失败
     * @param taskData         回调数据
     */
    public void executeCallBack(boolean bSuccessOrFailed, TaskQueueData taskData) {

    }

    /*时间调用，每一秒执行调用*/
    public void timePerSecondNow() {

    }

}

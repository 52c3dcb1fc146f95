/*
 * Base class that wraps a DelayTaskQueue and lets callers post, take and count delayed tasks. run,
 * the executeCallBack pair and timePerSecondNow are empty hooks for subclasses.
 * refreshNeedExpandFlag watches the task count against a warning level that rises each time
 * sustained overload is confirmed. Once set, the expand flag stays true until
 * setNeedExpandTaskQueue(false) clears it.
 */
package com.global.base.delayqueue;

import com.global.base.taskqueue.TaskQueueData;

import java.util.concurrent.atomic.AtomicBoolean;

public class BaseDelayTaskQueueHandler implements Runnable {

    //任务存储对象
    protected DelayTaskQueue mTaskQueue = null;

    //队列中的任务是否需要扩容
    protected AtomicBoolean mBNeedExpand;

    //扩容点
    protected int MAX_EXPAND_WARN = 100;

    //扩容加成点
    protected float EXPAND_STEP_THRESHOLD = 0.2f;

    //触发扩容间隔
    protected int EXPAND_TOTAL_INTERVAL = 60 * 1000;

    //默认构造函数
    public BaseDelayTaskQueueHandler() {
        mTaskQueue = new DelayTaskQueue();
        mBNeedExpand = new AtomicBoolean(false);
    }

    //初始化参数
    public void initParams(int maxExpandWarn, float expandStepThreshold, int msExpandTotalInterval) {
        MAX_EXPAND_WARN = (maxExpandWarn <= 0)? 100: maxExpandWarn;
        // The step is clamped into (0, 1], and a non-positive value falls back to 0.2.
        EXPAND_STEP_THRESHOLD = (expandStepThreshold <= 0)? 0.2f: ((expandStepThreshold > 1)? 1.0f: expandStepThreshold);
        EXPAND_TOTAL_INTERVAL = (msExpandTotalInterval <= 0)? (60 * 1000): msExpandTotalInterval;
    }

    public <T> boolean postTaskData(int type, T data, long expiredMs) {
        return mTaskQueue.postTaskData(type, data, expiredMs);
    }

    public boolean postTaskData(TaskQueueData taskData, long expiredMs) {
        return mTaskQueue.postTaskData(taskData, expiredMs);
    }

    public void quitTaskQueue(boolean isClearTask) {
        mTaskQueue.postQuitTask(isClearTask);
    }

    public TaskQueueData getTaskData() {
        return mTaskQueue.getTaskData();
    }

    public TaskQueueData fastGetTaskData() {
        return mTaskQueue.fastGetTaskData();
    }

    public int getTaskCount() {
        return mTaskQueue.getTaskCount();
    }

    public boolean isNeedExpandTaskQueue() {
        return mBNeedExpand.get();
    }

    public void setNeedExpandTaskQueue(boolean bNeed) {
        mBNeedExpand.set(bNeed);
    }

    /**
     * Zero means no overload period is being timed right now.
     */
    private long mLastWarnStartTm = 0;

    //任务数持续超过扩容点一定比例达到触发间隔后，提高扩容点并标记需要扩容
    public boolean refreshNeedExpandFlag() {
        int nNewTaskCounts = getTaskCount();
        // With a level of 100 and a step of 0.2, the margin is 20. A count of 119 resets the
        // timer, while 120 starts or keeps it running. Dropping below the margin at any point
        // restarts the 60 s wait.
        if (nNewTaskCounts < MAX_EXPAND_WARN || (nNewTaskCounts - MAX_EXPAND_WARN) < ((int)(MAX_EXPAND_WARN * EXPAND_STEP_THRESHOLD))) {    //还没行动
            mLastWarnStartTm = 0;
        } else {//超过了最大值，超了多少值，时间到了没
            long lCurTm = System.currentTimeMillis();
            if (mLastWarnStartTm <= 0) {//首次进入
                mLastWarnStartTm = lCurTm;
            } else if ((lCurTm - mLastWarnStartTm) >= EXPAND_TOTAL_INTERVAL){ //超时
                mLastWarnStartTm = 0;
                //可以扩容了
                MAX_EXPAND_WARN += (int) (MAX_EXPAND_WARN * EXPAND_STEP_THRESHOLD);
                setNeedExpandTaskQueue(true);
            }
        }

        return isNeedExpandTaskQueue();
    }

    @Override
    public void run() {

    }

    public <T> void executeCallBack(boolean bSuccessOrFailed, int type, T data) {

    }

    public void executeCallBack(boolean bSuccessOrFailed, TaskQueueData taskData) {

    }

    public void timePerSecondNow() {

    }
}

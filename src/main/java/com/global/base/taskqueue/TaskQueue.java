package com.global.base.taskqueue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 类描述：任务队列实现（处理阻塞式获取数据(take）/添加数据），以自然顺序进行一个一个执行任务
 */
public class TaskQueue {
    /**
     * 任务队列
     */
    private final BlockingQueue<TaskQueueData> mQueueDataForExe;

    /**
     * 默认构造函数（无容量上限，任务过多时可能出现内存不足）
     */
    public TaskQueue() {
        mQueueDataForExe = new LinkedBlockingQueue<TaskQueueData>();
    }

    /**
     * 构造函数，指定队列容量上限
     */
    public TaskQueue(int capacity) {
        mQueueDataForExe = new LinkedBlockingQueue<TaskQueueData>(capacity);
    }

    /**
     * 说明：队列是否为空判定
     *
     * @return true 空队列；false 有任务
     */
    public boolean isQueueEmpty() {
        return mQueueDataForExe.isEmpty() || getTaskCount() <= 0 ? true : false;
    }

    /**
     * 说明：获取任务数
     *
     * @return 任务数
     */
    public int getTaskCount() {
        return mQueueDataForExe.size();
    }

    /**
     * 说明：投递退出任务
     *
     * @return true 成功 false 失败
     */
    public boolean postQuitTask(boolean bClearAllData) {
        if (bClearAllData) {
            mQueueDataForExe.clear();
        }

        return mQueueDataForExe.offer(new TaskQueueData(TaskQueueDataType.QUIT_CMD, "Quit"));
    }

    /**
     * 说明：添加数据到队列
     *
     * @param type     要添加的数据类型（具体值，根据业务类型接入）
     * @param taskData 添加数据
     * @param <T>      数据类型
     * @return 成功标志 true 添加成功 false 添加失败
     */
    public <T> boolean postTaskData(int type, T taskData) {
        return mQueueDataForExe.offer(new TaskQueueData(type, taskData));
    }

    /**
     * 说明：添加数据到队列
     *
     * @param taskData 数据
     * @return 成功标志 true 添加成功 false 添加失败
     */
    public boolean postTaskData(TaskQueueData taskData) {
        if (null != taskData) {
            return mQueueDataForExe.offer(taskData);
        }
        return false;
    }

    /**
     * 说明：添加数据到队列
     *
     * @param arrTaskData 数据数组
     * @return 成功标志 true 添加成功 false 添加失败
     */
    public boolean postTaskData(TaskQueueData[] arrTaskData) {
        for (int i = 0; i < arrTaskData.length; i++) {
            if (null == arrTaskData[i]) {
                return false;
            }

            if (!mQueueDataForExe.offer(arrTaskData[i])) {
                return false;
            }
        }

        return true;
    }

    /**
     * 说明：从队列获取数据（阻塞等待式）
     *
     * @return 数据
     */
    public TaskQueueData getTaskData() {
        try {
            return mQueueDataForExe.take();
        } catch (InterruptedException ie) {
            return null;
        }
    }

    /**
     * 说明：快速获取数据（非阻塞，队列为空时返回null）
     *
     * @return 数据
     */
    public TaskQueueData fastGetTaskData() {
        return mQueueDataForExe.poll();
    }
}

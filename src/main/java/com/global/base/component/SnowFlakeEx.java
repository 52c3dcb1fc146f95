/*
 * Builds 64-bit IDs from the current millisecond, the machine number, a business service number
 * and a per-millisecond sequence. init must be called once before getInstance, and unInit resets
 * the shared instance. nextId packs the fields into one long, and nextHexStrId turns that long
 * into uppercase hex with optional random characters appended. The last stamp used by each machine
 * slot is kept in a map. When the clock jumps back by 3 ms or more, the generator switches to a
 * slot whose last stamp is not ahead of the current time, so it does not repeat earlier IDs.
 */
package com.global.base.component;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SnowFlakeEx {

    private static final String RandomSeed = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    /**
     * 单例对象
     */
    private static volatile SnowFlakeEx msInstance = null;

    /**
     * 起始的时间戳毫秒
     */
    private final static long START_STAMP = 1000000000000L;

    /**
     * 序列号占用的位数
     */
    private final static long SEQUENCE_BIT = 12;

    /**
     * 机器标识占用的位数
     */
    private final static long MACHINE_BIT = 5;

    /**
     * 备用机机器标识回退占用的位数
     */
    private final static long BACKUP_MACHINE_BIT = 2;

    /**
     * 业务服务标识占用的位数
     */
    private final static long BUSINESS_SERVICE_BIT = 3;

    /**
     * 业务服务的最大标识
     */
    private final static long MAX_BUSI_SERVICE_NUM = ~(-1L << BUSINESS_SERVICE_BIT); //7

    /**
     * 备用机最大编号
     */
    private final static long MAX_BACKUP_MACHINE_NUM = ~(-1L << BACKUP_MACHINE_BIT); //3

    /**
     * 主机最大编号
     */
    private final static long MAX_MACHINE_NUM = ~(-1L << MACHINE_BIT);  //31

    /**
     * 每毫秒生成的序列最大值
     */
    private final static long MAX_SEQUENCE = ~(-1L << SEQUENCE_BIT); //4095

    /**
     * 业务号的偏移量
     */
    private final static long BUSI_SERVICE_LEFT = SEQUENCE_BIT;

    /**
     * 机器号的偏移量
     */
    private final static long MACHINE_LEFT = SEQUENCE_BIT + BUSINESS_SERVICE_BIT;

    /**
     * 备用机器的偏移量
     */
    private final static long BACKUP_MACHINE_LEFT = SEQUENCE_BIT + BUSINESS_SERVICE_BIT + MACHINE_BIT;

    /**
     * 时间戳的偏移量
     */
    private final static long TIMESTAMP_LEFT = SEQUENCE_BIT + BUSINESS_SERVICE_BIT + MACHINE_BIT + BACKUP_MACHINE_BIT;

    /**
     * 最大的时钟回拨可承受毫秒数
     */
    private final static long MAX_BACKWARD_MS = 3;
    private long busiServiceId = 0L;//业务服务号备份的备机，除了机器号被修改掉了，其他不变
    private long backupMachineId = 0L;//备机的标识
    private long machineId = 0L;     //主机标识和机器号
    private long beginSequence = 0L;  //起始的序号
    private long sequence = 0L;      //序列号
    private long lastStamp = -1L;    //上次时间戳
    private long initMachineID = 0L; //初始的主机标识
    private Map<Long, Long> machineIdLastTimeMap = null;

    public static SnowFlakeEx getInstance() {
        if (msInstance == null) {
            throw new NullPointerException("Please init() first before using this function");
        }
        return msInstance;
    }

    private SnowFlakeEx(long machineId, long busiServiceId) {
        if (machineId > MAX_MACHINE_NUM || machineId < 0) {
            throw new IllegalArgumentException("machineId can't be greater than MAX_MACHINE_NUM or less than 0");
        }
        if (busiServiceId > MAX_BUSI_SERVICE_NUM || busiServiceId < 0) {
            throw new IllegalArgumentException("busiServiceId can't be greater than MAX_BUSI_SERVICE_NUM or less than 0");
        }

        this.machineId  = machineId;
        this.initMachineID = machineId;
        this.busiServiceId = busiServiceId;

        if (machineIdLastTimeMap == null) {
            machineIdLastTimeMap = new ConcurrentHashMap<Long, Long>();
        }
        for (int i = 0; i <= MAX_BACKUP_MACHINE_NUM; i++) {
            // Reserves one slot per backup number, spaced MAX_MACHINE_NUM+1 apart. For example,
            // machineId 5 gets the keys 5, 37, 69 and 101, each starting at stamp 0.
            machineIdLastTimeMap.put(machineId + i * (MAX_MACHINE_NUM+1), 0L);
        }
    }

    /**
     * Only the first successful call creates the instance. Later calls keep the original machine
     * and service numbers, ignore their own arguments and still return true.
     */
    public static boolean init(long machineId, long busiServiceId) {
        if (msInstance == null) {
            synchronized (SnowFlakeEx.class) {
                if (msInstance == null) {
                    msInstance = new SnowFlakeEx(machineId, busiServiceId);
                }
            }
        }
        return msInstance != null;
    }

    public static void unInit() {
        if (msInstance != null) {
            msInstance.clearRes();
        }
        msInstance = null;
    }

    private void clearRes() {
        if (machineIdLastTimeMap != null) {
            machineIdLastTimeMap.clear();
        }

        busiServiceId = 0L;
        backupMachineId = 0L;
        machineId = 0L;
        sequence = 0L;
        beginSequence = 0L;
        lastStamp = -1L;
        initMachineID = 0L;
    }

    //产生下一个ID
    public synchronized long nextId() {
        long curStamp = System.currentTimeMillis();

        // Sleeps through a gap shorter than MAX_BACKWARD_MS. A larger gap moves to a backup slot,
        // which throws IllegalStateException when every other slot has a stamp ahead of the
        // current time.
        if (curStamp < lastStamp) {
            //校验时钟
            if ((lastStamp - curStamp) < MAX_BACKWARD_MS) {
                try {
                    Thread.sleep((lastStamp - curStamp));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                //尝试使用备机生成ID
                tryGenerateIdOnBackup(curStamp);
            }

            //时钟回拨后，重新获得当前毫秒数
            curStamp = System.currentTimeMillis();
        }

        if (curStamp == lastStamp) {
            // The sequence wraps within 12 bits, so 4095 + 1 becomes 0.
            sequence = (sequence + 1) & MAX_SEQUENCE;

            // The sequence began at a random beginSequence this millisecond, so getting back to it
            // means all 4096 values have been used, and the generator waits for the next
            // millisecond.
            if (sequence == beginSequence) {
                //桶里面已经加入了所有可能序号，依然都被使用，需要阻塞一直到下一个毫秒，再获取时间戳
                curStamp = getNextMill(curStamp);
            }
        } else {
            //新的毫秒内，起始序号随机生成，而不是从0开始
            long h4bit = Math.round(Math.random()*10);
            long m4bit = Math.round(Math.random()*10);
            long l4bit = Math.round(Math.random()*10);
            // Each part is 0..10, giving at most 10<<8|10<<4|10 = 2730. For example, 3, 7 and 2
            // give 0x372 = 882.
            beginSequence = h4bit << 8 | m4bit << 4 | l4bit;
            sequence = beginSequence;
        }

        lastStamp = curStamp;
        //机器时间戳
        machineIdLastTimeMap.put(machineId, lastStamp);
        // After a switch to backup key 37 from init 5, machineId<<15 sets bit 20, and
        // backupMachineId 1<<20 sets that same bit, so the OR stays consistent.
        return (lastStamp - START_STAMP) << TIMESTAMP_LEFT // 时间戳部分
                | (backupMachineId << BACKUP_MACHINE_LEFT)     // 备机
                | (machineId << MACHINE_LEFT)           // 机器标识部分
                | (busiServiceId << BUSI_SERVICE_LEFT)          // 业务号部分
                | sequence;                                     // 序列号部分
    }

    /**
     * 获取16进制的ID，大写
     * @param lenRandom 随机的长度，0则不随机加长
     */
    public synchronized String nextHexStrId(int lenRandom) {
        long id = nextId();
        if (lenRandom > 0) {
            StringBuilder sb = new StringBuilder();
            int len = RandomSeed.length();
            for (int i = 0; i < lenRandom; i++) {
                // Math.round over 0..len-1 picks an index from 0 to 35, so every character comes
                // from RandomSeed.
                sb.append(RandomSeed.charAt((int)Math.round(Math.random() * (len - 1))));
            }
            return Long.toHexString(id).toUpperCase() + sb.toString();
        }

        return Long.toHexString(id).toUpperCase();
    }

    //获取下一毫秒
    private long getNextMill(long desUTCMs) {
        long mill = System.currentTimeMillis();
        // Spins without sleeping until the clock passes the given millisecond.
        while (mill <= desUTCMs) {
            mill = System.currentTimeMillis();
        }
        return mill;
    }

    private long tryGenerateIdOnBackup(long desUTCMs) {
        for (Map.Entry<Long, Long> entry: machineIdLastTimeMap.entrySet()) {
            Long idKey = entry.getKey();
            // The comparison unboxes the key, so it compares numbers rather than Long identity.
            if (idKey != null && idKey != machineId) {
                Long tempLastTime = entry.getValue();
                // lastStamp changes only for the slot taken. The map iterates in no guaranteed
                // order, so the first qualifying slot is not always the lowest.
                long slotLastStamp = (tempLastTime == null)? 0: tempLastTime.longValue();
                if (slotLastStamp <= desUTCMs) {
                    lastStamp = slotLastStamp;
                    machineId = entry.getKey().longValue();
                    // Recovers which backup slot was taken. For example, (69 - 5) / 32 = 2.
                    backupMachineId = (machineId - initMachineID) / (MAX_MACHINE_NUM + 1);
                    return lastStamp;
                }
            }
        }

        //throw则不要改到run()中，调用方需做保护
        throw new IllegalStateException("Clock is moving backwards, current time is " + desUTCMs
                + " milliseconds, workerId map = " + machineIdLastTimeMap);
    }

}

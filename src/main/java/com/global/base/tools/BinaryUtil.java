/*
 * Integer helpers built on powers of two: one splits a positive number into the values of its set
 * bits, the other fills every bit below the highest set bit.
 */
package com.global.base.tools;

import java.util.List;

/**
 * 类描述:进制运算工具类
 */

public class BinaryUtil {

    /**
     * 功能：递归将数值拆分为2的幂的列表，诸如：1，2，4，8，16 ...
     *
     * @param srcValue 原始值
     * @param arrRes   结果存放列表（需要在方法外部给值，否则无法存放数据）
     */
    public static void gen2PowList(int srcValue, List<Integer> arrRes) {
        // A value of zero or less, or a null list, adds nothing.
        if (srcValue <= 0
                || null == arrRes) {
            return;
        } else if (srcValue == 1
                || srcValue == 2) {
            arrRes.add(srcValue);
            return;
        }

        // Finds the largest power of two not above srcValue, adds it, then recurses on the
        // remainder, so 13 yields [8, 4, 1], largest first.
        int pTmp = 1;
        while (pTmp <= srcValue / 2) {
            pTmp = pTmp * 2;
        }

        arrRes.add(pTmp);
        if ((srcValue - pTmp) != 0) {
            //递归
            gen2PowList(srcValue - pTmp, arrRes);
        }
    }

    /**
     * 功能：生成与原值二进制位数相同、各位全为1的最大值
     * 例如：1101111 -> 1111111（127）
     *
     * @param srcValue 原始值
     * @return 各位全为1的最大值
     */
    public static int genMaxInSameBits(int srcValue) {
        if (srcValue <= 1) {
            return srcValue;
        }

        int pTmp = 1;
        int nMaxBits = 0;
        // Finds the highest set bit: for 111 (1101111) pTmp reaches 64 and nMaxBits 6, the loop
        // below sums 2^6 down to 2^1 = 126, then adds 1 for 127; values of 1 or less come back
        // unchanged.
        while (pTmp <= srcValue / 2) {
            pTmp = pTmp * 2;
            nMaxBits++;
        }

        pTmp = 0;
        for (int i = nMaxBits; i >= 0; --i) {
            if (i == 0) {
                pTmp++;
            } else {
                pTmp = pTmp + (1 << i);
            }
        }

        return pTmp;
    }
}

package com.global.base.tools;

import org.apache.commons.lang3.RandomStringUtils;

/**
 * 类描述：随机串工具类
 */
public class RandomUtil {

    /**
     * 说明：生成由字母和数字组成的随机串
     *
     * @param len 长度
     * @return 随机串
     */
    public static String getRandomStr(int len) {
        return RandomStringUtils.secure().nextAlphanumeric(len);
    }
}

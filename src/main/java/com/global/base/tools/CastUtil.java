/*
 * Collects the instance fields, including private ones, declared by an object's runtime class and
 * each superclass below Object, so subclass fields come first. Static fields are skipped, and a
 * null object throws NullPointerException.
 */
package com.global.base.tools;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：类型转换工具类
 */
public class CastUtil {

    /**
     * 说明：获取对象的所有实例字段（含父类的，不含Object的）
     *
     * @param obj 对象
     * @return 新建的字段列表，调用方可自由修改
     */
    public static List<Field> getAllFiled(Object obj) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> clazz = obj.getClass(); clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    fields.add(field);
                }
            }
        }
        return fields;
    }
}

/*
 * Builds a query-style string from a parameter map, with keys sorted ascending or descending and
 * each value written as plain text or as JSON.
 */
package com.global.base.tools;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

public class HttpUtil {
    public static String mapParam2PathParam(Map<String, Object> mapParam, boolean bAscOrDesc) {
        StringBuilder res = new StringBuilder("");
        if (mapParam != null && mapParam.size() > 0) {
            Map<String, Object> sortMap = null;
            // true sorts keys in natural String order and false in reverse; example {b=2, a="x"}
            // gives a=x&b=2 or b=2&a=x.
            if (bAscOrDesc) {
                sortMap = new TreeMap<String, Object>(mapParam);
            } else {
                sortMap = new TreeMap<String, Object>(Comparator.reverseOrder());
                sortMap.putAll(mapParam);
            }
            int nIndex = 0;
            for (Map.Entry entry : sortMap.entrySet()) {
                // Only the first pair skips the leading &; a null value leaves key= with nothing
                // after it, and no value is URL-encoded.
                if (nIndex++ == 0) {
                    res.append(entry.getKey()).append("=");
                } else {
                    res.append("&").append(entry.getKey()).append("=");
                }
                Object obj = entry.getValue();
                if (obj != null) {
                    if (isBaseType(obj)) {
                        res.append(String.valueOf(obj));
                    } else {
                        // Values other than String and the boxed primitives, such as lists or
                        // beans, are written as JSON by FastJsonUtil.toJSON.
                        res.append(FastJsonUtil.toJSON(obj));
                    }
                }
            }
            return res.toString();
        } else {
            return res.toString();
        }
    }

    /**
     * <p>(判断参数是否属于基本类型).</p>
     *
     * @param obj 待判断的参数
     * @return boolean true属于；false不属于
     **/
    private static boolean isBaseType(Object obj) {
        if (obj == null) {
            return false;
        } else if (obj instanceof String || obj instanceof Integer
                || obj instanceof Byte || obj instanceof Long
                || obj instanceof Double || obj instanceof Float
                || obj instanceof Character || obj instanceof Short
                || obj instanceof Boolean) {
            return true;
        } else {
            return false;
        }
    }
}

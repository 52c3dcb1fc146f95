/*
 * Converts between Java objects, JSON strings, lists, maps and reflected field maps, using two
 * shared Jackson mappers and Gson instances built per call. The plain mapper keeps property names
 * as declared, and the second renames them to snake_case; each boolean flag picks between the two.
 * Reads that turn snake_case keys into camelCase fields often go through toJSON first and then
 * Gson with an underscore naming policy. Conversion failures are caught inside, printed, and
 * turned into a null or partial result, so callers check the result rather than catch.
 */
package com.global.base.tools;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.ser.impl.SimpleBeanPropertyFilter;
import com.fasterxml.jackson.databind.ser.impl.SimpleFilterProvider;
import com.google.common.base.CaseFormat;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class FastJsonUtil {
    /**
     * Mapper with default property naming, used whenever no snake_case flag is set, and also for
     * the type factory in getCollectionType.
     */
    private static final ObjectMapper objectMapper = new ObjectMapper();

    /**
     * Same settings plus SNAKE_CASE naming: on write a field userName becomes the key user_name,
     * and on read user_name fills userName.
     */
    private static final ObjectMapper objectMapperSnakeCase = new ObjectMapper();

    static {
        // The two mappers differ only in naming strategy; both ignore unknown properties, so
        // extra JSON keys never fail a read.
        objectMapperSnakeCase.setPropertyNamingStrategy(PropertyNamingStrategy.SNAKE_CASE);
        objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        objectMapperSnakeCase.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
    }

    public static <T> String toJSON(T obj) {
        return toJSON(obj, false, null);
    }

    //bLower2UnLine: 把驼峰法转成下划线命名
    public static <T> String toJSON(T obj, boolean bLower2UnLine) {
        return toJSON(obj, bLower2UnLine, null);
    }

    // bLower2UnLine:把驼峰法转成下划线命名
    // 各过滤器只保留对应字段
    public static <T> String toJSON(T obj,
                                    boolean bLower2UnLine,
                                    Map<String, Set<String>> filterName2Fields) {
        // Stays null for a null obj and also when Jackson throws, so the caller cannot tell the
        // two cases apart.
        String jsonStr = null;
        if (obj != null) {
            try {
                SimpleFilterProvider filterProvider = null;
                // Each map key is a filter id and its set names the only properties kept; the
                // filters hold for this call only, and a null or empty map sets none.
                if (filterName2Fields != null && filterName2Fields.size() > 0) {
                    filterProvider = new SimpleFilterProvider();
                    for (Map.Entry<String, Set<String>> entry : filterName2Fields.entrySet()) {
                        // filterOutAllExcept keeps only the named properties; Jackson applies it
                        // only to classes annotated with @JsonFilter carrying that same id.
                        filterProvider.addFilter(entry.getKey(), SimpleBeanPropertyFilter
                                .filterOutAllExcept(entry.getValue()));
                    }
                }
                // writer(filterProvider) builds a writer for this call, so the filters are never
                // stored on the shared mapper; with a null provider it writes as the mapper itself
                // does.
                if (bLower2UnLine) {
                    jsonStr = objectMapperSnakeCase.writer(filterProvider).writeValueAsString(obj);
                } else {
                    jsonStr = objectMapper.writer(filterProvider).writeValueAsString(obj);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jsonStr;
    }

    public static <T> T fromJSON(String json, Class<T> type) {
        return fromJSON(json, type, false);
    }

    // bUnLine2Lower: 把下划线命名转成驼峰法
    public static <T> T fromJSON(String json, Class<T> type, boolean bUnLine2Lower) {
        T obj = null;
        // Empty, null and the literal text NULL (upper case only) skip parsing and give null; a
        // lowercase null reaches Jackson, which also yields null.
        if (!StringUtils.isEmpty(json) && !"NULL".equals(json)) {
            try {
                if (bUnLine2Lower) {
                    // Like the Gson variant below, snake_case keys reach camelCase fields.
                    obj = objectMapperSnakeCase.readValue(json, type);
                } else {
                    obj = objectMapper.readValue(json, type);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    public static <T> T fromJSONByGson(String json, Class<T> type) {
        return fromJSONByGson(json, type, false);
    }

    //bUnLine2Lower: 把下划线命名转成驼峰法
    public static <T> T fromJSONByGson(String json, Class<T> type, boolean bUnLine2Lower) {
        T obj = null;
        if (!StringUtils.isEmpty(json) && !"NULL".equals(json)) {
            try {
                if (bUnLine2Lower) {
                    // A fresh GsonBuilder per call maps field userName to key user_name; Gson
                    // skips JSON keys that match no field.
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
                    obj = gsonBuilder.create().fromJson(json, type);
                } else {
                    obj = new Gson().fromJson(json, type);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    // 构建类型对象
    private static JavaType getCollectionType(Class<?> collectionClass, Class<?>... elementClasses) {
        // Builds a generic type such as ArrayList<T> or HashMap<K,V> so Jackson creates elements
        // of the given classes instead of plain maps; the type does not depend on naming, so the
        // plain mapper's factory serves both cases.
        return objectMapper.getTypeFactory().constructParametricType(collectionClass, elementClasses);
    }

    //使用jackson-data-bind json串转list
    public static <T> List<T> fromJSON2List(String json, Class<T> type, boolean bUnLine2Lower) {
        if (!StringUtils.isEmpty(json) && !"NULL".equals(json)) {
            // Without renaming, Jackson reads the array straight into ArrayList<T>, and an empty
            // array gives an empty list.
            if (!bUnLine2Lower) {
                JavaType javaType = getCollectionType(ArrayList.class, type);
                try {
                    return objectMapper.readValue(json, javaType);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            } else {
                // With renaming, the array is first read as a list of generic objects, so JSON
                // objects become maps; each item is written back to JSON with its keys unchanged
                // and read by Gson with the underscore policy. Example: [{"user_name":"a"}]
                // becomes one T whose userName is a.
                List<Object> cacheObj = null;
                try {
                    cacheObj = objectMapper.readValue(json, getCollectionType(ArrayList.class, Object.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A read failure or an empty array falls through to return null here, unlike the
                // other branch.
                if (cacheObj != null && cacheObj.size() > 0) {
                    List<T> result = new ArrayList<>();
                    for (Object item : cacheObj) {
                        //把下划线命名转成驼峰法
                        T desObj = fromJSONByGson(toJSON(item), type, bUnLine2Lower);
                        // Items Gson cannot turn into T, and null items, are dropped, so the
                        // result can be shorter than the array.
                        if (desObj != null) {
                            result.add(desObj);
                        }
                    }
                    return result;
                }
            }
        }
        return null;
    }

    public static <T> List<T> fromJSON2List(String json, Class<T> type) {
        return fromJSON2List(json, type, false);
    }

    private static <K, V> Map<K, V> fromJSON2Map(String json,
                                                 Class<K> keyType,
                                                 Class<V> valueType,
                                                 boolean bUnLine2Lower) {
        // Empty, null or NULL input gives null, as does any parse failure; keyType and valueType
        // set the map's generic types, so String and Integer turn {"a":1} into a HashMap with a
        // mapped to 1.
        if (!StringUtils.isEmpty(json) && !"NULL".equals(json)) {
            // bUnLine2Lower暂未使用
                JavaType javaType = getCollectionType(HashMap.class, keyType, valueType);
                try {
                    return objectMapper.readValue(json, javaType);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        return null;
    }

    // 使用jackson-data-bind json串转map
    public static <K, V> Map<K, V> fromJSON2Map(String json,
                                                Class<K> keyType,
                                                Class<V> valueType) {
        return fromJSON2Map(json, keyType, valueType, false);
    }

    /**
     * Renders entries as key=value pairs joined by commas in the map's iteration order, quoting
     * only String values; example {a="x", b=1} gives a="x",b=1. A null value prints as null, and a
     * null or empty map gives an empty string.
     */
    public static String getFieldLine(Map<String, Object> jsonMap) {
        if (jsonMap != null && !jsonMap.isEmpty()) {
            String line = "";
            for (Map.Entry<String, Object> entry : jsonMap.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                line += key + "=" + ((value instanceof String) ? ("\"" + value + "\"") : value) + ",";
            }
            // Every entry adds one trailing comma, so dropping the last character removes the
            // final separator; the non-empty check above means there is always one to drop.
            return line.substring(0, line.length() - 1);
        }
        return "";
    }

    // 把类对象转成map
    public static Map<String, Object> obj2Map(Object obj, boolean bLower2UnLine) {
        // Returns null for a null obj; otherwise it reads each field in the list from
        // CastUtil.getAllFiled, private ones included through setAccessible, and keeps null values
        // as entries.
        Map<String, Object> map = null;
        if (obj == null) {
            return map;
        }
        try {
            // The map exists before the loop, so a reflection failure returns the entries read so
            // far, not null.
            map = new HashMap<>();
            List<Field> fields = CastUtil.getAllFiled(obj);
            for (Field field : fields) {
                field.setAccessible(true);
                // With the flag set, names convert from lowerCamel to lower_underscore, for
                // example createTime becomes create_time.
                String fieldName = field.getName();
                // fieldName的正常写法
                if (bLower2UnLine) {
                    // 把驼峰法转成下划线命名法，fieldName的变形写法
                    fieldName = CaseFormat.LOWER_CAMEL.to(CaseFormat.LOWER_UNDERSCORE, fieldName);
                }
                // map dto field value
                map.put(fieldName, field.get(obj));
            }
            fields.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    // 默认field的naming policy策略是CaseFormat.LOWER_CAMEL
    public static Map<String, Object> obj2Map(Object obj) {
        return obj2Map(obj, false);
    }

    // 注意的是：map的类型为{String,Object}
    public static <T> T map2Obj(Map<String, Object> map, Class<T> type) {
        return map2Obj(map, type, false);
    }

    // 注意的是：map的类型为{String,Object}
    // bUnLine2Lower: 下划线转成驼峰法
    public static <T> T map2Obj(Map<String, Object> map,
                                Class<T> type,
                                boolean bUnLine2Lower) {
        // Returns null for a null or empty map.
        T obj = null;
        if (map != null && map.size() > 0) {
            try {
                if (bUnLine2Lower) {
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
                    // The map is written to JSON with its keys as given, then read by Gson; with
                    // the underscore policy a key user_name fills field userName, so keys must
                    // already be in the form the chosen policy expects.
                    obj = gsonBuilder.create().fromJson(toJSON(map), type);
                } else {
                    obj = new Gson().fromJson(toJSON(map), type);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    // 批量转换map-->obj
    public static <T> List<T> batchMap2Obj(List<Map<String, Object>> map, Class<T> type,
                                           boolean bUnLine2Lower) {
        // Never returns null: a null or empty list gives an empty list, and maps that convert to
        // null are skipped, so the output can be shorter than the input.
        List<T> arrRes = new ArrayList<>();
        if (map != null && map.size() > 0) {
            for (Map<String, Object> mapObj : map) {
                T oBean = map2Obj(mapObj, type, bUnLine2Lower);
                if (oBean != null) {
                    arrRes.add(oBean);
                }
            }
        }
        return arrRes;
    }

    public static <T> List<T> batchMap2Obj(List<Map<String, Object>> map, Class<T> type) {
        return batchMap2Obj(map, type, false);
    }

    // 把类对象转成过滤后（值为数值类型且为负数时的属性过滤掉）map
    public static Map<String, Object> objPositiveData2Map(Object obj, boolean bLower2UnLine) {
        // Like obj2Map, but drops null values and negative Integer, Long, Double and Float values;
        // zero is kept, as are values of every other type whatever their sign. Example: fields
        // a=-1, b=0, c="x", d=null give {b=0, c="x"}.
        Map<String, Object> map = null;
        if (obj == null) {
            return map;
        }
        try {
            map = new HashMap<>();
            List<Field> fields = CastUtil.getAllFiled(obj);
            for (Field field : fields) {
                field.setAccessible(true);
                String filedName = field.getName();
                if (bLower2UnLine) {
                    // 默认是驼峰命名法，需要把驼峰法转成下划线命名法
                    filedName = CaseFormat.LOWER_CAMEL.to(CaseFormat.LOWER_UNDERSCORE, filedName);
                }
                Object filedData = field.get(obj);
                if (filedData != null) {
                    // A Double or Float NaN also fails the >= 0 test and is dropped.
                    if (filedData instanceof Integer) {
                        if ((int) filedData >= 0) {
                            map.put(filedName, filedData);
                        }
                    } else if (filedData instanceof Long) {
                        if ((long) filedData >= 0) {
                            map.put(filedName, filedData);
                        }
                    } else if (filedData instanceof Double) {
                        if ((double) filedData >= 0) {
                            map.put(filedName, filedData);
                        }
                    } else if (filedData instanceof Float) {
                        if ((Float) filedData >= 0) {
                            map.put(filedName, filedData);
                        }
                    } else {
                        map.put(filedName, filedData);
                    }
                }
            }
            fields.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    // 默认field的naming policy是CaseFormat.LOWER_CAMEL
    public static Map<String, Object> objPositiveData2Map(Object obj) {
        return objPositiveData2Map(obj, false);
    }
}

/*
 * Reads .properties files through a per-path cache and writes changed keys back to the same file.
 * Both update methods get the cached Properties from getProp, change them in memory, then rewrite
 * the whole file with store.
 */
package com.global.base.tools;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.http.util.TextUtils;

/**
 * Loads .properties files by path and caches them in a static, synchronized map.
 */
public class PropertyUtil {
    /**
     * Keyed by the exact path string, so two spellings of one file get separate entries.
     */
    private static Map<String, Properties> msMapPath2Prop = Collections.synchronizedMap(new HashMap<String, Properties>());

    private static Properties getProp(String path) {
        Properties curProp = msMapPath2Prop.get(path);
        // A load failure, such as a missing file, returns null and caches nothing, so a later call
        // tries the file again.
        if (curProp == null) {
            curProp = new Properties();
            InputStream in = null;
            try {
                in = new BufferedInputStream(new FileInputStream(path));
                curProp.load(in);
            } catch (Exception e) {
                curProp = null;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception ex) {
                    }
                }
                if (curProp != null) {
                    msMapPath2Prop.put(path, curProp);
                }
            }
        }
        return curProp;
    }

    public static boolean updateProperty(String path, String key, String value) {
        // True only when store completed and the stream then closed without error.
        boolean bRes = false;
        Properties curProp = getProp(path);
        if (curProp != null && !TextUtils.isEmpty(key)) {
            // The cached object changes before the write, so later reads see the new value even if
            // storing fails; a null value makes setProperty throw out of this method.
            curProp.setProperty(key, value);
            FileOutputStream out = null;
            try {
                // The file is truncated and rewritten from the in-memory set, so its former
                // comments and key order are not kept.
                out = new FileOutputStream(path, false);
                curProp.store(out, null);
                bRes = true;
            } catch (Exception ex) {
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                        bRes = false;
                    }
                }
            }
        }
        return bRes;
    }

    public static boolean updateProperty(String path, HashMap<String, String> mapKey2Value) {
        boolean bRes = false;
        Properties curProp = getProp(path);
        // All entries go into memory first and one write follows; an empty map returns false
        // without touching the file.
        if (curProp != null && mapKey2Value != null && mapKey2Value.size() > 0) {
            for (Map.Entry<String, String> entry : mapKey2Value.entrySet()) {
                curProp.setProperty(entry.getKey(), entry.getValue());
            }
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(path, false);
                curProp.store(out, null);
                bRes = true;
            } catch (Exception ex) {
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                        bRes = false;
                    }
                }
            }
        }
        return bRes;
    }
}

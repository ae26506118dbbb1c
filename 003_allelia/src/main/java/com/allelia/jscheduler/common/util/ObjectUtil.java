package com.allelia.jscheduler.common.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.DatagramSocket;
import java.net.Socket;
import java.nio.channels.Channel;
import java.nio.channels.Selector;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Java语言元素工具类。
 * 
 */
public class ObjectUtil {
    /**
     * An empty array.
     */
    public final static Object[] EMPTY_ARRAY = new Object[]{};
    /**
     * Length of a byte expressed in bits.
     */
    public static final int BYTE_BIT_COUNT = 8;

    /**
     * Length of an integer expressed in bytes.
     */
    public static final int INT_BYTE_COUNT = 4;

    /**
     * A transformer that does not modify the transformed object.
     */
    public static final Transformer PLAIN_TRANSFORMER = new Transformer() {
        public Object transform(Object o) {

            return o;
        }

    };

    /**
     * 散列值初始化基数。
     */
    private static final int HASH_CODE_BASE = 7;

    /**
     * 散列值乘数因子。
     */
    private static final int HASH_CODE_MULTIPLIER = 17;

    /**
     * 过程等待时间切片数量。
     */
    private static final int PROCESS_WAIT_TIMEOUT_RATIO = 10;

    /**
     * 环境变量格式化。
     */
    private static final String ENV_VARIABLE_FMT = "%{0}%";

    /**
     * 环境变量值获取命令格式化。
     */
    private static final String ENV_VARIABLE_COMMAND_FMT = "cmd /C echo {0}";

    /**
     * 环境变量值获取命令过程等待时间。
     */
    private static final int ENV_VARIABLE_PROCESS_WAIT_TIMEOUT = 3000;

    /**
     * 日志记录器。
     */
    private static final Log logger = LogFactory.getLog(ObjectUtil.class);

    /**
     * 隐藏构造方法。
     */
    private ObjectUtil() {}

    /**
     * 判断两个对象是否相等。
     * 
     * @param object1 对象1。
     * @param object2 对象2。
     * @return 相等为true，否则为false。
     */
    public static boolean equals(Object object1, Object object2) {
        return object1 == null ? object2 == null : object1.equals(object2);
    }

    /**
     * 获取对象的散列值。
     * 
     * @param object 对象。
     * @return 对象的散列值。
     */
    public static int hashCode(Object object) {
        return object == null ? 0 : object.hashCode();
    }

    /**
     * 获取两个对象的组合散列值。
     * 
     * @param object1 对象1。
     * @param object2 对象2。
     * @return 两个对象的组合散列值。
     */
    public static int hashCode(Object object1, Object object2) {
        return hashCode(new Object[]{object1, object2});
    }

    /**
     * 获取三个对象的组合散列值。
     * 
     * @param object1 对象1。
     * @param object2 对象2。
     * @param object3 对象3。
     * @return 三个对象的组合散列值。
     */
    public static int hashCode(Object object1, Object object2, Object object3) {
        return hashCode(new Object[]{object1, object2, object3});
    }

    /**
     * 获取四个对象的组合散列值。
     * 
     * @param object1 对象1。
     * @param object2 对象2。
     * @param object3 对象3。
     * @param object4 对象4。
     * @return 四个对象的组合散列值。
     */
    public static int hashCode(Object object1, Object object2, Object object3, Object object4) {
        return hashCode(new Object[]{object1, object2, object3, object4});
    }

    /**
     * 获取对象数组的组合散列值。
     * 
     * @param objects 对象数组。
     * @return 对象数组的组合散列值。
     */
    public static int hashCode(Object[] objects) {
        int hashCode = HASH_CODE_BASE;

        for (int i = 0; i < objects.length; i++) {
            hashCode = hashCode * HASH_CODE_MULTIPLIER + hashCode(objects[i]);
        }

        return hashCode;
    }

    /**
     * 获取对象的字符串表示。
     * 
     * @param object 对象。
     * @return 字符串。
     */
    public static String toString(Object object) {
        return object == null ? "" : object.toString();
    }

    /**
     * 关闭可关闭对象。
     * 
     * @param closeables 可关闭对象。
     */
    public static void close(Object[] closeables) {
        for (int i = 0; i < closeables.length; i++) {
            try {
                Object closeable = closeables[i];

                if (closeable != null) {
                    if (closeable instanceof InputStream) {
                        ((InputStream) closeable).close();
                    } else if (closeable instanceof OutputStream) {
                        ((OutputStream) closeable).close();
                    } else if (closeable instanceof Reader) {
                        ((Reader) closeable).close();
                    } else if (closeable instanceof Writer) {
                        ((Writer) closeable).close();
                    } else if (closeable instanceof ResultSet) {
                        ((ResultSet) closeable).close();
                    } else if (closeable instanceof Statement) {
                        ((Statement) closeable).close();
                    } else if (closeable instanceof Connection) {
                        ((Connection) closeable).close();
                    } else if (closeable instanceof DatagramSocket) {
                        ((DatagramSocket) closeable).close();
                    } else if (closeable instanceof Socket) {
                        ((Socket) closeable).close();
                    } else if (closeable instanceof Channel) {
                        ((Channel) closeable).close();
                    } else if (closeable instanceof Selector) {
                        ((Selector) closeable).close();
                    } else {
                        logger.error(format("unsupported closeable \"{0}\"", closeable
                                .getClass().getName()));
                    }
                }
            } catch (Exception e) {
                logger.error(null, e);
            }
        }
    }

    /**
     * 关闭可关闭对象。
     * 
     * @param closeable 可关闭对象。
     */
    public static void close(Object closeable) {
        close(new Object[]{closeable});
    }

    /**
     * 关闭可关闭对象。
     * 
     * @param closeable1 可关闭对象1。
     * @param closeable2 可关闭对象2。
     */
    public static void close(Object closeable1, Object closeable2) {
        close(new Object[]{closeable1, closeable2});
    }

    /**
     * 关闭可关闭对象。
     * 
     * @param closeable1 可关闭对象1。
     * @param closeable2 可关闭对象2。
     * @param closeable3 可关闭对象3。
     */
    public static void close(Object closeable1, Object closeable2, Object closeable3) {
        close(new Object[]{closeable1, closeable2, closeable3});
    }

    /**
     * 关闭可关闭对象。
     * 
     * @param closeable1 可关闭对象1。
     * @param closeable2 可关闭对象2。
     * @param closeable3 可关闭对象3。
     * @param closeable4 可关闭对象4。
     */
    public static void close(Object closeable1, Object closeable2, Object closeable3,
            Object closeable4) {
        close(new Object[]{closeable1, closeable2, closeable3, closeable4});
    }

    /**
     * 格式化字符串。
     * 
     * @param format 字符串格式。
     * @param arg 参数。
     * @return 格式化结果。
     */
    public static String format(String format, Object arg) {
        return MessageFormat.format(format, arg);
    }

    /**
     * 格式化字符串。
     * 
     * @param format 字符串格式。
     * @param arg1 参数1。
     * @param arg2 参数2。
     * @return 格式化结果。
     */
    public static String format(String format, Object arg1, Object arg2) {
        return MessageFormat.format(format, arg1, arg2);
    }

    /**
     * 格式化字符串。
     * 
     * @param format 字符串格式。
     * @param arg1 参数1。
     * @param arg2 参数2。
     * @param arg3 参数3。
     * @return 格式化结果。
     */
    public static String format(String format, Object arg1, Object arg2, Object arg3) {
        return MessageFormat.format(format, arg1, arg2, arg3);
    }

    /**
     * 格式化字符串。
     * 
     * @param format 字符串格式。
     * @param arg1 参数1。
     * @param arg2 参数2。
     * @param arg3 参数3。
     * @param arg4 参数4。
     * @return 格式化结果。
     */
    public static String format(String format, Object arg1, Object arg2, Object arg3, Object arg4) {
        return MessageFormat.format(format, arg1, arg2, arg3, arg4);
    }

    /**
     * 格式化字符串。
     * 
     * @param format 字符串格式。
     * @param arg1 参数1。
     * @param arg2 参数2。
     * @param arg3 参数3。
     * @param arg4 参数4。
     * @param arg5 参数5。
     * @return 格式化结果。
     */
    public static String format(String format, Object arg1, Object arg2, Object arg3, Object arg4,
            Object arg5) {
        return MessageFormat.format(format, arg1, arg2, arg3, arg4, arg5);
    }

    /**
     * 格式化字符串。
     * 
     * @param format 字符串格式。
     * @param arg1 参数1。
     * @param arg2 参数2。
     * @param arg3 参数3。
     * @param arg4 参数4。
     * @param arg5 参数5。
     * @param arg6 参数6。
     * @return 格式化结果。
     */
    public static String format(String format, Object arg1, Object arg2, Object arg3, Object arg4,
            Object arg5, Object arg6) {
        return MessageFormat.format(format, arg1, arg2, arg3, arg4, arg5, arg6);
    }

    /**
     * 格式化字符串。
     * 
     * @param format 字符串格式。
     * @param arg1 参数1。
     * @param arg2 参数2。
     * @param arg3 参数3。
     * @param arg4 参数4。
     * @param arg5 参数5。
     * @param arg6 参数6。
     * @param arg7 参数7。
     * @return 格式化结果。
     */
    public static String format(String format, Object arg1, Object arg2, Object arg3, Object arg4,
            Object arg5, Object arg6, Object arg7) {
        return MessageFormat.format(format, arg1, arg2, arg3, arg4, arg5, arg6, arg7);
    }

    /**
     * 格式化字符串。
     * 
     * @param format 字符串格式。
     * @param arg1 参数1。
     * @param arg2 参数2。
     * @param arg3 参数3。
     * @param arg4 参数4。
     * @param arg5 参数5。
     * @param arg6 参数6。
     * @param arg7 参数7。
     * @param arg8 参数8。
     * @return 格式化结果。
     */
    public static String format(String format, Object arg1, Object arg2, Object arg3, Object arg4,
            Object arg5, Object arg6, Object arg7, Object arg8) {
        return MessageFormat.format(format, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8);
    }

    /**
     * 格式化字符串。
     * 
     * @param format 字符串格式。
     * @param arg1 参数1。
     * @param arg2 参数2。
     * @param arg3 参数3。
     * @param arg4 参数4。
     * @param arg5 参数5。
     * @param arg6 参数6。
     * @param arg7 参数7。
     * @param arg8 参数8。
     * @param arg9 参数9。
     * @return 格式化结果。
     */
    public static String format(String format, Object arg1, Object arg2, Object arg3, Object arg4,
            Object arg5, Object arg6, Object arg7, Object arg8, Object arg9) {
        return MessageFormat.format(format, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9);
    }

    /**
     * 获取类的简单名称。
     * 
     * @param clazz 类。
     * @return 类的简单名称。
     */
    public static String getSimpleName(Class clazz) {
        if (clazz.isPrimitive()) {
            return clazz.getName();
        }

        if (clazz.isArray()) {
            return getSimpleName(clazz.getComponentType()) + "[]";
        }

        String name = clazz.getName();
        int dotIndex = name.lastIndexOf(".");

        if (dotIndex == -1) {
            return name;
        } else {
            return name.substring(dotIndex + 1);
        }
    }

    /**
     * 判断两个字节数组是否相等。
     * 
     * @param b1 字节数组1。
     * @param b2 字节数组2。
     * @param length 字节数组长度。
     * 
     * @return 相等为true，否则为false。
     */
    public static boolean equals(byte[] b1, byte[] b2, int length) {
        for (int i = 0; i < length; i++) {
            if (b1[i] != b2[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * 转换集合。
     * 
     * @param collection 被转换的集合。
     * @param transformer 转换器。
     * @return 转换完成的集合。
     */
    public static Collection collect(Collection collection, Transformer transformer) {
        Collection converted = new ArrayList(collection.size());

        for (Iterator iterator = collection.iterator(); iterator.hasNext();) {
            converted.add(transformer.transform(iterator.next()));
        }

        return converted;
    }

    /**
     * 生成嵌套不可修改Map。
     * 
     * @param map 原始Map。
     * @param level 层数。
     * @return 嵌套不可修改Map。
     */
    public static Map unmodifiableNestedMap(Map map, int level) {
        if (level > 0) {
            for (Iterator i = map.entrySet().iterator(); i.hasNext();) {
                Map.Entry entry = (Map.Entry) i.next();
                entry.setValue(unmodifiableNestedMap((Map) entry.getValue(), level - 1));
            }
        }

        return Collections.unmodifiableMap(map);
    }

    /**
     * 生成最底层集合不可修改的嵌套Map。
     * 
     * @param map 原始Map。
     * @param level 层数。
     * @return 最底层集合不可修改的嵌套Map。
     */
    public static Map unmodifiableNestedCollection(Map map, int level) {
        for (Iterator i = map.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();

            if (level > 0) {
                unmodifiableNestedCollection((Map) entry.getValue(), level - 1);
            } else {
                entry.setValue(Collections.unmodifiableCollection((Collection) entry.getValue()));
            }
        }

        return map;
    }

    /**
     * 获取嵌套Map中的值。
     * 
     * @param map Map。
     * @param keys 嵌套键数组。
     * @return 获得的值。
     */
    public static Object getNested(Map map, Object[] keys) {
        if (keys.length == 0) {
            throw new IllegalArgumentException("keys mustn't be empty");
        }

        int lastIndex = keys.length - 1;

        for (int i = 0; i < lastIndex; i++) {
            Map nestedMap = (Map) map.get(keys[i]);

            if (nestedMap == null) {
                if (map.containsKey(keys[i])) {
                    throw new NullPointerException("nested Map mustn't be null");
                }

                return null;
            }

            map = nestedMap;
        }

        return map.get(keys[lastIndex]);
    }

    /**
     * 在嵌套Map中添加值。
     * 
     * @param map Map。
     * @param keys 嵌套键数组。
     * @param value 要添加的值。
     */
    public static void putNested(Map map, Object[] keys, Object value) {
        if (keys.length == 0) {
            throw new IllegalArgumentException("keys mustn't be empty");
        }

        int lastIndex = keys.length - 1;

        for (int i = 0; i < lastIndex; i++) {
            Map nestedMap = (Map) map.get(keys[i]);

            if (nestedMap == null) {
                nestedMap = new HashMap();
                map.put(keys[i], nestedMap);
            }

            map = nestedMap;
        }

        map.put(keys[lastIndex], value);
    }

    /**
     * 查找字节数组在目的数组中的位置。
     * 
     * @param source 要查找的字节数组。
     * @param target 目的字节数组。
     * @return 目的数组中的位置。
     */
    public static int indexOf(byte[] source, byte[] target) {
        return indexOf(source, 0, source.length, target, 0, target.length);
    }

    /**
     * 查找字节数组在目的数组中的位置。
     * 
     * @param source 要查找的字节数组。
     * @param sourceOffset 要查找的字节数组偏移量。
     * @param sourceCount 要查找的字节数组长度。
     * @param target 目的字节数组。
     * @param targetOffset 目的字节数组偏移量。
     * @param targetCount 目的字节数组长度。
     * 
     * @return 目的数组中的位置。
     * 
     * @throws NullPointerException source arg is null.
     */
    public static int indexOf(byte[] source, int sourceOffset, int sourceCount, byte[] target,
            int targetOffset, int targetCount) {
        if (source == null) {
            throw new NullPointerException("source");
        }

        if (targetCount == 0) {
            return 0;
        }

        //
        // Uses brute-force algorithm to find the index.
        //

        int sourceBound = sourceOffset + sourceCount;
        int targetBound = targetOffset + targetCount;

        for (int i = sourceOffset; i < sourceBound && i + targetCount <= sourceBound; i++) {
            if (source[i] == target[targetOffset]) {
                int k = i;
                i++;
                int j = targetOffset + 1;

                while (i < sourceBound && j < targetBound && source[i] == target[j]) {
                    i++;
                    j++;
                }

                if (j == targetBound) {
                    return k;
                }

                if (i == sourceBound) {
                    return -1;
                }

                i = k;
            }
        }

        return -1;
    }

    /**
     * 获取环境变量值。
     * 
     * @param name 环境变量名。
     * @return 环境变量值。
     * @throws InterruptedException
     * @throws IOException
     */
    public static String getEnv(String name) throws InterruptedException, IOException {
        String var = format(ENV_VARIABLE_FMT, name);
        Process process = Runtime.getRuntime().exec(format(ENV_VARIABLE_COMMAND_FMT, var));
        waitForProcess(process, ENV_VARIABLE_PROCESS_WAIT_TIMEOUT);

        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

        try {
            String line = reader.readLine();

            if (line.equals(var)) {
                return null;
            } else {
                return line;
            }
        } finally {
            close(reader);
        }
    }

    /**
     * 等待过程结束。
     * 
     * @param process 过程。
     * @param timeout 等待时间。（毫秒）
     * @return 退出代码。
     * @throws InterruptedException
     */
    public static int waitForProcess(Process process, long timeout) throws InterruptedException {
        long endTime = System.currentTimeMillis() + timeout;
        long sliceTime = timeout / PROCESS_WAIT_TIMEOUT_RATIO;

        // See if the process is still running, constantly.
        while (true) {
            try {
                Thread.sleep(sliceTime > 0 ? sliceTime : timeout);
                return process.exitValue();
            } catch (IllegalThreadStateException e) {
                if (System.currentTimeMillis() >= endTime) {
                    throw e;
                }
            }
        }
    }

    /**
     * 生成路径。
     * 
     * @param psth1 路径1。
     * @param psth2 路径2。
     * @return 路径。
     */
    public static String buildPath(String psth1, String psth2) {
        return buildPath(new String[]{psth1, psth2});
    }

    /**
     * 生成路径。
     * 
     * @param psth1 路径1。
     * @param psth2 路径2。
     * @param psth3 路径3。
     * @return 路径。
     */
    public static String buildPath(String psth1, String psth2, String psth3) {
        return buildPath(new String[]{psth1, psth2, psth3});
    }

    /**
     * 生成路径。
     * 
     * @param psth1 路径1。
     * @param psth2 路径2。
     * @param psth3 路径3。
     * @param psth4 路径4。
     * @return 路径。
     */
    public static String buildPath(String psth1, String psth2, String psth3, String psth4) {
        return buildPath(new String[]{psth1, psth2, psth3, psth4});
    }

    /**
     * 生成路径。
     * 
     * @param psth1 路径1。
     * @param psth2 路径2。
     * @param psth3 路径3。
     * @param psth4 路径4。
     * @param psth5 路径5。
     * @return 路径。
     */
    public static String buildPath(String psth1, String psth2, String psth3, String psth4,
            String psth5) {
        return buildPath(new String[]{psth1, psth2, psth3, psth4, psth5});
    }

    /**
     * 生成路径。
     * 
     * @param paths 路径。
     * @return 路径。
     */
    public static String buildPath(String[] paths) {
        StringBuffer path = new StringBuffer();
        String previousPaths = File.separator;

        for (int i = 0; i < paths.length; i++) {
            if (!previousPaths.endsWith(File.separator)) {
                path.append(File.separator);
            }

            previousPaths = paths[i];
            path.append(previousPaths);
        }

        return path.toString();
    }

}

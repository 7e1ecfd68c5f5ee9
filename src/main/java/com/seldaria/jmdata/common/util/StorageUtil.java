/*
 * Reports storage paths on Android and their sizes in bytes. Sizes come from StatFs, and a path
 * that does not exist gives 0. The built-in path comes from a probe of the app's external files
 * directory. Other volumes come from a reflective call on StorageManager. getStorageInfo and the
 * ext helpers first resolve the built-in path, then walk the volume list and skip the entry equal
 * to it. Every method is static and keeps no state, so each call queries the system again.
 */
package com.seldaria.jmdata.common.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;

import com.seldaria.jmdata.common.StringUtil;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONObject;

public class StorageUtil {


    /**
     * 获取指定路径所在存储的总大小（单位字节），路径不存在时返回0
     */
    public static long getSDcardTotalSize(String path) {
        File file = new File(path);
        long size = 0L;
        // The existence check comes before StatFs is built, so a missing path returns 0 without
        // ever reaching StatFs.
        if (!file.exists()) {
            return 0;
        }
        //获取总空间
        StatFs fs = new StatFs(path);
        // From API 18 on, getTotalBytes gives the size directly. Older releases multiply block
        // count by block size, and each is cast to long first so that, for example, 8,000,000
        // blocks × 4096 bytes = 32,768,000,000 does not overflow int arithmetic.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            size = fs.getTotalBytes();
        } else {
            size = (long) fs.getBlockCount() * (long) fs.getBlockSize();
        }
        return size;
    }


    /**
     * 获取指定路径所在存储的可用空间大小（单位字节），路径不存在时返回0
     */
    public static long getSDcardAvailableSize(String path) {
        File file = new File(path);
        long size = 0;
        if (!file.exists()) {
            return 0;
        }
        //获取可用空间
        StatFs fs = new StatFs(path);
        // Same split as the total size: from API 18 on, getAvailableBytes gives the free space
        // directly. Otherwise free blocks are multiplied by block size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            size = fs.getAvailableBytes();
        } else {
            // count and blockSize are held as long, so the product at the end is computed in long
            // arithmetic.
            long count = 0;
            long blockSize = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                count = fs.getAvailableBlocksLong();
            } else {
                count = fs.getAvailableBlocks();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = fs.getBlockSizeLong();
            } else {
                blockSize = fs.getBlockSize();
            }
            size = count * blockSize;
        }
        return size;
    }

    /**
     * 获取内置sdcard路径；外部存储不可用时退回到应用内部目录，context为空时使用外部存储根目录
     */
    public static String getInnerSDcardPath(Context context) {
        if (context != null) {
            try {
                // Creating and then deleting an entry under the app's external files directory
                // acts as a probe. Any exception sends control to the catch, including the
                // NullPointerException thrown when getExternalFilesDir returns null. The catch
                // then returns the parent of getFilesDir, the app's internal data directory.
                context.getExternalFilesDir("testExterDir").createNewFile();
                context.getExternalFilesDir("testExterDir").delete();
                return Environment.getExternalStorageDirectory().getPath();
            } catch (Exception e) {
                return context.getFilesDir().getParentFile().getPath();
            }
        } else {
            // Without a context no probe is possible, so the external storage root is returned
            // unchecked.
            return Environment.getExternalStorageDirectory().getPath();
        }
    }


    /**
     * 通过反射获取所有存储卷路径，失败时返回null
     */
    public static String[] getExtSDCardPath(Context context) {
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            // getVolumePaths is looked up by name with no parameters rather than called directly.
            // If the lookup or the invoke fails, the exception is printed and null is returned,
            // and callers treat null as no volumes.
            Method getVolumePathsMethod = StorageManager.class.getMethod("getVolumePaths", new Class[0]);
            getVolumePathsMethod.setAccessible(true);//抑制Java对权限控制检查

            return (String[]) getVolumePathsMethod.invoke(storageManager, new Object[0]);
        } catch (NoSuchMethodException e1) {
            e1.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取所有手机目前所能用到的存储空间路径列表，包括内置sdcard的，扩展sd卡，otg等
     *
     * @param context 上下文
     * @return 返回的数据范例 以下JSON中, innerSDcardPath 手机内置sdcard的路径
     * innerSDcardTotalSize 手机内置sdcard的总大小
     * innerSDcardAvailableSize 手机内置sdcard可用空间的大小
     * extSDcard 手机外接扩展存储，可能是扩展sd卡，也可能是OTG存储设备
     * {
     * "innerSDcardPath" : "/storage/emulated/0",
     * "innerSDcardTotalSize" : 12235984896,
     * "innerSDcardAvailableSize" : 453607424,
     * "extSDcard" : [
     * {
     * "extSDcardPath" : "/storage/_A139_ymR4hv",
     * "extSDcardTotalSize" : 29534277632,
     * "extSDcardAvailableSize" : 0
     * },
     * {
     * "extSDcardPath" : "/storage/FA64170A1840F9FB",
     * "extSDcardTotalSize" : 29532840960,
     * "extSDcardAvailableSize" : 10346536960
     * }
     * ]
     * }
     */
    public static JSONObject getStorageInfo(Context context) {
        // The three built-in fields share one try block. If a failure occurs partway, only the
        // keys already put stay in the result, and the method still goes on to the volume list.
        JSONObject job = new JSONObject();
        String innerSDcardPath = null;
        try {
            innerSDcardPath = getInnerSDcardPath(context);

            job.put("innerSDcardPath", innerSDcardPath);
            job.put("innerSDcardTotalSize", getSDcardTotalSize(innerSDcardPath));
            job.put("innerSDcardAvailableSize", getSDcardAvailableSize(innerSDcardPath));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The "extSDcard" key is added only when the volume list is non-null. A missing key
        // therefore means the reflective lookup failed, while an empty array means every volume
        // matched the built-in path.
        JSONArray extSDcardJar = new JSONArray();
        try {
            String[] extSDcardPaths = StorageUtil.getExtSDCardPath(context);
            if (extSDcardPaths != null) {
                for (String path : extSDcardPaths) {
                    // A blank built-in path turns off filtering, so every volume is listed.
                    // Otherwise only an exact string match is skipped: "/storage/emulated/0/"
                    // would still be listed beside "/storage/emulated/0".
                    if (StringUtil.isBlank(innerSDcardPath) || !innerSDcardPath.equals(path)) {// 当不能获取到内置sd卡路径，或者内置sd卡路径与其中一个有效的外接存储路径不一样是

                        JSONObject extSDcard = new JSONObject();
                        // Each volume has its own try, so one failing volume is logged and skipped
                        // without dropping the others.
                        try {
                            extSDcard.put("extSDcardPath", path);
                            extSDcard.put("extSDcardTotalSize", getSDcardTotalSize(path));
                            extSDcard.put("extSDcardAvailableSize", getSDcardAvailableSize(path));
                            extSDcardJar.put(extSDcard);
                        } catch (Exception innerE) {
                            LogUtil.e(innerE);
                        }
                    }
                }
                job.put("extSDcard", extSDcardJar);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return job;
    }


    /**
     * 获取sdcard总容量（单位字节）， 返回0代表获取失败
     */
    public static long getInnerSDcardTotalSize(Context context) {
        // A 0 here covers both a failure and a built-in path that does not exist.
        long total = 0;
        try {
            total = getSDcardTotalSize(getInnerSDcardPath(context));
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return total;
    }

    /**
     * 获取sdcard可用容量（单位字节） 返回0代表获取失败
     */
    public static long getInnerSDcardAvailableSize(Context context) {
        long avail = 0;
        try {
            avail = getSDcardAvailableSize(getInnerSDcardPath(context));
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return avail;
    }


    /**
     * 获取 内置sd卡以外的其中一张有效sd卡或者OTG的 总大小
     */
    public static long getExtSDcardTotalSize(Context context) {
        // The path is resolved in its own try. If that fails, the path stays null and the filter
        // below accepts every volume.
        String innerSDCardPath = null;
        try {
            innerSDCardPath = getInnerSDcardPath(context);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        try {
            String[] extSDcardPaths = StorageUtil.getExtSDCardPath(context);
            if (extSDcardPaths != null) {
                for (String path : extSDcardPaths) {
                    if (StringUtil.isBlank(innerSDCardPath) || !innerSDCardPath.equals(path)) {// 当不能获取到内置sd卡路径，或者内置sd卡路径与其中一个有效的外接存储路径不一样是
                        long total = 0;
                        try {
                            total = getSDcardTotalSize(path);
                        } catch (Exception innerE) {
                            LogUtil.e(innerE);
                        }
                        // Volumes are tried in array order and the first non-zero total is
                        // returned. With volumes A of 0 bytes and then B, B's total comes back.
                        if (total != 0) {// 只要有一个非0的值，就可以直接返回数据
                            return total;
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return 0;
    }


    /**
     * 获取 内置sd卡以外的其中一张有效sd卡或者OTG的 可用空间大小
     */
    public static long getExtSDcardAvailableSize(Context context) {
        // Because a zero result is skipped, a volume that exists but is full counts as unusable,
        // and the next volume's free space is returned instead.
        String innerSDCardPath = null;
        try {
            innerSDCardPath = getInnerSDcardPath(context);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        try {
            String[] extSDcardPaths = StorageUtil.getExtSDCardPath(context);
            if (extSDcardPaths != null) {
                for (String path : extSDcardPaths) {
                    if (StringUtil.isBlank(innerSDCardPath) || !innerSDCardPath.equals(path)) {// 当不能获取到内置sd卡路径，或者内置sd卡路径与其中一个有效的外接存储路径不一样是
                        long avail = 0;
                        try {
                            avail = getSDcardAvailableSize(path);
                        } catch (Exception innerE) {
                            LogUtil.e(innerE);
                        }
                        if (avail != 0) {// 只要有一个非0的值，就可以直接返回数据
                            return avail;
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        // Reached when no volume qualifies or the volume list is null.
        return 0;
    }

}

/*
 * Reads a whole file into a string.
 */
package com.seldaria.jmdata.common.util;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUtils {

    /**
     * 以UTF-8读取整个文件
     */
    public static String readFileAsString(String path) throws IOException {
        FileInputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // Decoding happens only after all bytes are collected, so a multi-byte character split
            // across 1024-byte reads still decodes correctly.
            return out.toString("UTF-8");
        } finally {
            // The finally block closes the stream on read failures too.
            in.close();
        }
    }
}

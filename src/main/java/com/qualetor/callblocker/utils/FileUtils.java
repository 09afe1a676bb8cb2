package com.qualetor.callblocker.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUtils {

    /**
     * Reads the whole file into memory, 1024 bytes per read. Returns null when the file is missing
     * or a read fails, so callers must check for null.
     */
    public static byte[] readFileBytes(String filePath) {
        try {
            byte[] buffer = new byte[1024]; // 字节数组作为缓冲区存储数据
            int bytesRead;
            File f = new File(filePath);
            if (!f.exists()) {
                return null;
            }
            FileInputStream fs = new FileInputStream(f);
            ByteArrayOutputStream dos = new ByteArrayOutputStream();
            while ((bytesRead = fs.read(buffer)) != -1) {
                // 将缓冲区中的数据写入输出流
                dos.write(buffer, 0, bytesRead);
            }
            return dos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}

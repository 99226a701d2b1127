/*
 * Reads a whole file into memory as one byte array.
 */
package com.melrenia.wearhealth.utils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * File reading.
 */
public class FileUtil {
    /** The whole content of the file at path. */
    public static byte[] FileToByte(String path) throws IOException {
        File file = new File(path);
        // The array is sized from the file's length, so an empty file gives an empty array.
        byte[] data = new byte[(int) file.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            // readFully fills every byte or throws EOFException.
            in.readFully(data);
        } finally {
            // finally closes the stream even when the read throws.
            in.close();
        }
        return data;
    }
}

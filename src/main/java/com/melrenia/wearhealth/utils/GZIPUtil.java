/*
 * Compresses a byte array into GZIP format in memory and expands GZIP bytes back into the original
 * array. Each method builds its streams inside try, prints any IOException, and closes the streams
 * in finally, so a failure leaves the result at its initial null.
 */
package com.melrenia.wearhealth.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP compression and decompression of byte arrays.
 */

public class GZIPUtil {
   // Compresses data; returns null if compression fails
    public static byte[] Compress(byte[] data) {
        ByteArrayOutputStream bos = null;
        GZIPOutputStream gzip = null;
        byte[] bytes = null;
        try {
            bos = new ByteArrayOutputStream();
            gzip = new GZIPOutputStream(bos);
            gzip.write(data);
            gzip.flush();
            // finish writes the GZIP trailer, so toByteArray must come after it or the output
            // would be cut short.
            gzip.finish();
            bytes = bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                gzip.close();
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return bytes;
    }

// Decompresses GZIP data; returns null if the data cannot be read
    public static byte[] UnCompress(byte[] data) {
        ByteArrayInputStream bis = null;
        ByteArrayOutputStream bos = null;
        GZIPInputStream gzip = null;
        byte[] bytes = null;
        try {
            bos = new ByteArrayOutputStream();
            bis = new ByteArrayInputStream(data);
            gzip = new GZIPInputStream(bis);
            // The stream is read in 1024-byte chunks. For example, 2500 decompressed bytes arrive
            // as reads of 1024, 1024 and 452, and then read returns -1.
            byte[] buf = new byte[1024];
            int num = -1;
            while((num = gzip.read(buf)) != -1) {
                // Only num bytes are copied, so leftover bytes from a longer earlier read never
                // reach the output.
                bos.write(buf, 0, num);
            }
            bytes = bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (gzip != null) {
                    gzip.close();
                }
                bos.close();
                bis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bytes;
    }

}

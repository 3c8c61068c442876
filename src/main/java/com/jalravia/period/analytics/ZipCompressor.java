/*
 * Packs the regular files found directly inside a directory into one flat zip archive, each entry
 * named by the bare file name; subdirectories are not descended into. It returns true once the
 * archive is closed, and false after reporting a file-not-found error (code 0) or another I/O
 * error (code 1).
 */
package com.jalravia.period.analytics;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipCompressor {

    public boolean zipDirectory(Context context, String path, String outPutZip) {
        // 需要打包的目录下的所有文件
        File[] files = new File(path).listFiles();
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        ZipOutputStream zos = null;
        File zfile = new File(outPutZip);
        try {
            if (!zfile.exists()) {
                zfile.createNewFile();
            }
            fos = new FileOutputStream(zfile);
            bos = new BufferedOutputStream(fos);
            zos = new ZipOutputStream(bos);
            if (files != null) {
                ZipEntry entry;
                FileInputStream fis;
                // One 8 KB buffer is reused for every file.
                byte[] buffer = new byte[1024 * 8];
                for (File file : files) {
                    // Directories and files of length 0 are skipped, so they get no entry in the archive.
                    if (file.isFile() && file.length() > 0) {
                        entry = new ZipEntry(file.getName());
                        zos.putNextEntry(entry);
                        fis = new FileInputStream(file);
                        try {
                            int read;
                            while ((read = fis.read(buffer)) != -1) {
                                zos.write(buffer, 0, read);
                            }
                        } finally {
                            // The input is closed even if copying fails, before the exception
                            // moves on to the outer catch.
                            fis.close();
                        }
                        zos.closeEntry();
                    }
                }
            }
            // Closing here finishes the archive's central directory before true is returned; the
            // finally block then closes the streams again from outermost to innermost and reports
            // close failures as code 2.
            zos.close();
            return true;
        } catch (FileNotFoundException e) {
            AnalyticsHelper.getInstance().reportError(context, "ZipUtils", 0, e, "");
            e.printStackTrace();
        } catch (IOException e) {
            AnalyticsHelper.getInstance().reportError(context, "ZipUtils", 1, e, "");
            e.printStackTrace();
        } finally {
            try {
                if (zos != null) {
                    zos.close();
                }
                if (bos != null) {
                    bos.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                AnalyticsHelper.getInstance().reportError(context, "ZipUtils", 2, e, "");
                e.printStackTrace();
            }
        }
        return false;
    }

}

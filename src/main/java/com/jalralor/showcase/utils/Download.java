/*
 * Saves a compressed payload to a file inside a target folder, expands it there and returns the
 * path of the expanded file, or null on failure. Both downloadFile overloads write the raw bytes
 * to a file named from the first two dot-separated parts of gzipName. They then check the first
 * two bytes to choose between gzip and zip extraction, and the compressed file is deleted once
 * extraction completes. One overload fetches a URL with OkHttp; the other drains a BufferedSource
 * the caller already holds.
 */
package com.jalralor.showcase.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class Download {

    /**
     * execute() is synchronous, so the calling thread waits for the whole response. Zip payloads
     * are extracted with an empty target name, so each entry keeps its own name; ungzipName is
     * used only for gzip payloads.
     */
    public static String downloadFile(String path, File downloadFolder, String gzipName, String ungzipName) {
        try {
            OkHttpClient download = new OkHttpClient();
            URL url = new URL(path);
            Request request = new Request.Builder().url(url).build();
            Response responses = download.newCall(request).execute();
            String unzippedFile = getUnzippedFileName(gzipName);
            // The folder must exist before the sink opens the file inside it; an already existing
            // folder is fine.
            downloadFolder.mkdirs();
            File downloadFile = new File(downloadFolder, unzippedFile);

            BufferedSink sink = Okio.buffer(Okio.sink(downloadFile));
            sink.writeAll(responses.body().source());

            sink.close();
            if(responses.body() != null) {
                responses.body().close();
            }
            if(isGZipped(downloadFile)) {
                return unGZip(downloadFolder, downloadFile, ungzipName);
            }
            return unZip(downloadFolder, downloadFile, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Works like the URL overload, except ungzipName is also passed to unZip, so every zip entry
     * is written under that single name. An IOException while draining the source returns null and
     * leaves the partly written file on disk.
     */
    public static String downloadFile(BufferedSource source, File downloadFolder, String gzipName, String ungzipName) {
        try {
            String unzippedFile = getUnzippedFileName(gzipName);
            downloadFolder.mkdirs();
            File downloadFile = new File(downloadFolder, unzippedFile);

            BufferedSink sink = Okio.buffer(Okio.sink(downloadFile));

            Log.i("DOTest1", "Download downloadFile() before writeAll");
            try{
                sink.writeAll(source);
            }catch (IOException e){
                return null;
            }
            sink.writeAll(source);
            Log.i("DOTest1", "Download downloadFile() after writeAll");

            sink.close();
            if(isGZipped(downloadFile)) {
                return unGZip(downloadFolder, downloadFile, ungzipName);
            }
            return unZip(downloadFolder, downloadFile, ungzipName);
        } catch (Exception e) {
            Log.i("DOTest1", "Download downloadFile(): "+e);
        }
        return null;
    }

    /**
     * Extracts each entry into downloadFolder and returns the path of the last entry written. When
     * zippedFileName is non-empty, every entry goes to that same file, so each overwrites the one
     * before; when it is empty, entry names are used. Returns null for an archive with no entries,
     * on an exception, or when an entry resolves outside the folder; the archive is deleted only
     * after every entry is written.
     */
    private static String unZip(File downloadFolder, File zipArchiveFile, String zippedFileName) {
        InputStream is;
        ZipInputStream zis;
        File unzipped = null;
        try {
            String filename;
            is = new FileInputStream(zipArchiveFile);
            zis = new ZipInputStream(is);
            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null) {
                if(!TextUtils.isEmpty(zippedFileName)) {
                    filename = zippedFileName;
                    unzipped = new File(downloadFolder, filename);
                } else {
                    filename = ze.getName();
                    unzipped = new File(downloadFolder, filename);
                }
                // Reject entries that would be written outside the download folder
                String canonicalPath = unzipped.getCanonicalPath();
                // The trailing separator stops a sibling folder such as /data/dl-other from
                // passing a prefix check against /data/dl.
                if (!canonicalPath.startsWith(downloadFolder.getCanonicalPath() + File.separator)) {
                    return null;
                }
                FileOutputStream fout = new FileOutputStream(unzipped);

                byte[] buffer = new byte[(int) zipArchiveFile.length()];
                int len = 0;
                while ((len = zis.read(buffer)) != -1)
                {
                    fout.write(buffer, 0, len);
                }
                zis.closeEntry();
                fout.close();

            }

            zis.close();
            deleteZippedFile(zipArchiveFile);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if(unzipped != null) {
            return unzipped.getPath();
        }
        return null;
    }


    /**
     * Decompresses in 1 KB chunks to downloadFolder/ungzippedFileName and returns that path; on an
     * exception it returns null and the compressed file is kept.
     */
    private static String unGZip(File downloadFolder, File gzipArchiveFile, String ungzippedFileName) {

        try {
            FileInputStream fis = new FileInputStream(gzipArchiveFile);
            BufferedInputStream bInput = new BufferedInputStream(fis);
            GZIPInputStream gzInputStream = new GZIPInputStream(bInput);

            byte[] buffer = new byte[1024];
            int len = 0;
            FileOutputStream uncompressedOut = new FileOutputStream(downloadFolder + File.separator + ungzippedFileName);

            while ((len = gzInputStream.read(buffer)) != -1) {
                uncompressedOut.write(buffer, 0, len);
            }
            gzInputStream.close();
            uncompressedOut.close();
            deleteZippedFile(gzipArchiveFile);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return downloadFolder + File.separator + ungzippedFileName;
    }

    private static void deleteZippedFile(File zippedfFile) {
        if(zippedfFile.exists()) {
            zippedfFile.delete();
        }
    }

    /**
     * Reads the first two bytes as a little-endian value and compares it with GZIP_MAGIC, whose
     * bytes are 0x1f then 0x8b. On a file shorter than two bytes read returns -1, which masks to
     * 0xffff and so counts as not gzipped; an unreadable file leaves magic at 0, with the same
     * result.
     */
    private static boolean isGZipped(File file) {
        int magic = 0;
        try {
            RandomAccessFile raf = new RandomAccessFile(file, "r");
            magic = raf.read() & 0xff | ((raf.read() << 8) & 0xff00);
            raf.close();
        } catch (Throwable e) {
            e.printStackTrace(System.err);
        }
        return magic == GZIPInputStream.GZIP_MAGIC;
    }

    private static Boolean rename(File f, File g) {
        return f.getParentFile().exists() && f.exists() && f.renameTo(g);
    }

    /**
     * Keeps only the first two dot-separated parts: data.sqlite.gz becomes data.sqlite, and
     * a.b.c.zip becomes a.b. A name with no dot throws IndexOutOfBoundsException, which both
     * downloadFile overloads catch and turn into null.
     */
    private static String getUnzippedFileName(String zipName) {
        ArrayList<String> removeZip = new ArrayList<>(Arrays.asList(zipName.split("\\.")));
        return removeZip.get(0) + "." + removeZip.get(1);
    }
}

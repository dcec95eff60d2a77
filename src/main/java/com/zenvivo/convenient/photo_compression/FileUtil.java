/*
 * Copies the content behind an Android Uri into a local file in the temp directory, with small
 * file helpers around it. getTempFile drives the flow. getFileName resolves a display name from
 * the content resolver or the Uri path, and splitFileName separates the extension. A temp file is
 * then created and renamed to that name by renameFile, and copy streams the bytes through
 * copyLarge in 4 KB chunks. The class holds no state and is never instantiated; every method is
 * static.
 */
package com.zenvivo.convenient.photo_compression;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.zenvivo.convenient.utils.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressWarnings("unused")
public class FileUtil {

    static final String FILES_PATH = "CompressHelper";
    /**
     * Bytes read per chunk in copyLarge.
     */
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;
    /**
     * The value InputStream.read returns at end of stream; copy also returns it when the byte
     * count does not fit in an int.
     */
    private static final int EOF = -1;

    /**
     * Throws even when reached through reflection, so no instance can exist.
     */
    private FileUtil() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 获取 uri 对应的文件名
     *
     * @param uri 文件 uri
     * @return 文件名
     */
    static String getFileName(Context context, Uri uri) {
        String result = null;
        // Only content Uris are queried; file Uris and others go straight to the path fallback
        // below.
        if (uri.getScheme().equals("content")) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (result == null) {
            result = uri.getPath();
        }
        // Keeps only the part after the last separator, e.g. "/storage/pics/cat.jpg" becomes
        // "cat.jpg"; a name without a separator is returned unchanged.
        if (result != null) {
            int cut = result.lastIndexOf(File.separator);
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    /**
     * 获取 uri 文件的真实地址
     *
     * @param contentUri 文件 uri
     * @return 地址
     */
    static String getRealPathFromURI(Context context, Uri contentUri) {
        // Falls back to the URI path when the query returns no cursor, no row or no data column.
        Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            try {
                int index = cursor.moveToFirst() ? cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA) : -1;
                return index == -1 ? contentUri.getPath() : cursor.getString(index);
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * 判断是否是目录
     *
     * @param file 文件
     * @return {@code true}: 是<br>{@code false}: 否
     */
    public static boolean isDir(File file) {
        // Returns false for null, because isFileExists checks null first.
        return isFileExists(file) && file.isDirectory();
    }

    /**
     * 判断文件是否存在
     *
     * @param file 文件
     * @return {@code true}: 存在<br>{@code false}: 不存在
     */
    public static boolean isFileExists(File file) {
        return file != null && file.exists();
    }

    /*
     * Copies the content of the given Uri into a temp file named after it.
     */
    public static File getTempFile(Context ctx, Uri uri) throws IOException {
        InputStream input = ctx.getContentResolver().openInputStream(uri);
        String filename = FileUtil.getFileName(ctx, uri);
        String[] fileParts = FileUtil.splitFileName(filename);
        // createTempFile needs a prefix of at least three characters, so a short name like "ab.jpg"
        // is padded. The file only fixes the temp directory, and it is renamed below.
        File tempFile = File.createTempFile(fileParts[0] + "_tmp", fileParts[1]);
        File tempDir = tempFile.getParentFile();
        File target = new File(tempDir, filename);
        // The target must resolve to a direct child of the temp directory; otherwise the
        // placeholder is removed and an IOException is thrown before anything is written.
        if (filename.equals(".") || filename.equals("..")
                || tempDir == null
                || !tempDir.getCanonicalFile().equals(target.getCanonicalFile().getParentFile())) {
            tempFile.delete();
            throw new IOException("Invalid file name: " + filename);
        }
        tempFile = FileUtil.renameFile(tempFile, filename);
        // Registers the file for deletion when the JVM exits normally, so it lasts only for the
        // life of the process.
        tempFile.deleteOnExit();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(tempFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // If openInputStream returned null, the file stays empty but is still returned.
        if (input != null) {
            FileUtil.copy(input, out);
            input.close();
        }

        if (out != null) {
            out.close();
        }
        return tempFile;
    }

    static int copy(InputStream input, OutputStream output) throws IOException {
        // copyLarge counts in a long. A 3 GB stream gives 3221225472, above Integer.MAX_VALUE, so
        // -1 is returned even though all the bytes were written.
        long count = copyLarge(input, output);
        if (count > Integer.MAX_VALUE) {
            return EOF;
        }
        return (int) count;
    }

    static long copyLarge(InputStream input, OutputStream output) throws IOException {
        return copyLarge(input, output, new byte[DEFAULT_BUFFER_SIZE]);
    }

    static long copyLarge(InputStream input, OutputStream output, byte[] buffer) throws IOException {
        long count = 0;
        int n;
        // read may fill less than the buffer, so only the first n bytes are written; the loop
        // stops when read returns -1.
        while (EOF != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    /**
     * Puts newName in the same directory as file. If the names already match, nothing is touched.
     * Otherwise an existing file of that name is deleted first so renameTo can take its place. The
     * returned File points at newName whether or not the rename succeeded.
     */
    public static File renameFile(File file, String newName) {
        File newFile = new File(file.getParent(), newName);
        if (!newFile.equals(file)) {
            if (newFile.exists() && newFile.delete()) {
                LogUtils.d("FileUtil", "Delete old " + newName + " file");
            }
            if (file.renameTo(newFile)) {
                LogUtils.d("FileUtil", "Rename file to " + newName);
            }
        }
        return newFile;
    }

    static String[] splitFileName(String fileName) {
        String name = fileName;
        String extension = "";
        // Splits at the last dot, so the extension keeps its dot: "a.b.jpg" gives ["a.b", ".jpg"],
        // "README" gives ["README", ""], and ".hidden" gives ["", ".hidden"].
        int i = fileName.lastIndexOf(".");
        if (i != -1) {
            name = fileName.substring(0, i);
            extension = fileName.substring(i);
        }

        return new String[]{name, extension};
    }
}

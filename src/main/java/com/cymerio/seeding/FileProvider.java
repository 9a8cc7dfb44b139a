package com.cymerio.seeding;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.cymerio.framework.config.RuntimeInfo;
import com.cymerio.framework.log.KLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileProvider {

    public static File getFile(String fileUrl) {
        if(fileUrl == null) return null;
        if(fileUrl.startsWith("content://")) {
            return getFileFromUri(Uri.parse(fileUrl), RuntimeInfo.getAppContext());
        } else {
            return new File(fileUrl);
        }
    }
    public static File getFileFromUri(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        // The display name read here later becomes the cache file name.
        final String[] projection = {
                MediaStore.Files.FileColumns.DATA,
                MediaStore.MediaColumns.DISPLAY_NAME
        };
        File file = null;
        final ContentResolver contentResolver = context.getContentResolver();
        Cursor filePathCursor = contentResolver.query(uri,
                projection, null, null, null);
        String filePath = null;
        String displaySize = null;
        // A null cursor skips both the lookup and the fallback, so null is returned.
        if (filePathCursor != null) {
            if (filePathCursor.moveToFirst()) {
                filePath = filePathCursor.getString(filePathCursor.getColumnIndex(projection[0]));
                displaySize = filePathCursor.getString(filePathCursor.getColumnIndex(projection[1]));
            }
            filePathCursor.close();
            if (!TextUtils.isEmpty(filePath)) {
                file = new File(filePath);
            }
            // Fall back to copying the content into the cache when the path is unusable
            if (file == null || !file.canRead() || !file.exists() || file.length() <= 0 || TextUtils.isEmpty(filePath)) {
                filePath = getPathFromUri(context, uri, displaySize);
            }
            // When the fallback also gives no path, file keeps whatever the queried path produced.
            if (!TextUtils.isEmpty(filePath)) {
                file = new File(filePath);
            }
        }
        return file;
    }

    public static String getPathFromUri(Context context, Uri uri, String size) {
        String path = null;
        // URIs without an authority are never opened and give null.
        if (uri.getAuthority() != null) {
            InputStream uriInputStream = null;
            try {
                uriInputStream = context.getContentResolver().openInputStream(uri);
                // The display name arrives here as size and is passed on as the cache file name.
                File file = copyStreamToCacheFile(context, uriInputStream, size);
                path = file.getPath();
            } catch (Exception e) {
                KLog.INSTANCE.error("FileProvider", "getPathFromInputStreamUri", e);
            } finally {
                try {
                    if (uriInputStream != null) {
                        uriInputStream.close();
                    }
                } catch (Exception e) {
                    KLog.INSTANCE.error("FileProvider", "getPathFromInputStreamUri", e);
                }
            }
        }
        return path;
    }

    public static File copyStreamToCacheFile(Context context, InputStream inputStream, String name) throws IOException {
        File cacheFile = null;
        // A null stream returns null without touching the cache.
        if (inputStream != null) {
            byte[] buffer = new byte[8192];
            int size = -1;
            File cacheFileDir = context.getCacheDir();
            // Only the last name segment is kept, so a/b/c.pdf becomes c.pdf; a null name throws
            // NullPointerException, which getPathFromUri catches and logs.
            cacheFile = new File(cacheFileDir, new File(name).getName());
            File canonicalParent = cacheFile.getCanonicalFile().getParentFile();
            // Rejects names whose canonical location is not directly inside the cache directory,
            // such as "..", which getName leaves unchanged.
            if (canonicalParent == null || !canonicalParent.equals(cacheFileDir.getCanonicalFile())) {
                throw new IOException("Invalid file name: " + name);
            }
            // Copies sharing a display name replace one another.
            if (cacheFile.exists()) {
                cacheFile.delete();
            }
            FileOutputStream outputStream = new FileOutputStream(cacheFile);
            // Copies in 8 KB chunks until read reports end of stream.
            while ((size = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, size);
            }
            outputStream.flush();
            // A failed close is only logged; the file is still returned.
            try {
                outputStream.close();
            } catch (IOException ex) {
                KLog.INSTANCE.error("FileProvider", "createTemporalFileFrom", ex);
            }
        }

        return cacheFile;
    }

}

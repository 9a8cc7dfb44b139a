/*
 * Asks the system media scanner to index a saved file so gallery apps can pick it up, logging any
 * failure instead of throwing it. The two-argument forms use a JPEG-only MIME type list and
 * delegate to the three-argument form, which does the work.
 */
package com.cymerio.framework.commonutil.util;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;

import com.cymerio.framework.log.KLog;

import java.io.File;

public class FileUtil {
    public static void refreshGallery(Context context, File file) {
        refreshGallery(context, file, new String[]{"image/jpeg"});
    }

    public static void scanFile(Context context, File file) {
        refreshGallery(context, file);
    }

    public static void refreshGallery(Context context, File file, String[] mimeTypes) {
        try {
            File parent = file.getParentFile();
            // A file with no parent directory is skipped silently, since the scan below targets
            // that folder.
            if (parent == null) {
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // On API 19 and above the parent directory, not the file, is scanned through
                // MediaScannerConnection; the callback only logs the scanned path and resulting
                // URI.
                MediaScannerConnection.scanFile(
                        context.getApplicationContext(),
                        new String[]{parent.getAbsolutePath()},
                        mimeTypes,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                KLog.instance.info("FileUtil", "path:%s uri:%s", path, uri);
                            }
                        });

            } else {
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(parent)));
            }

            // Sent on every API level in addition to the branch above, so the file itself is also
            // submitted for scanning.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        } catch (Throwable tr) {
            // Catches Throwable so that a failing broadcast or scan request never reaches the
            // caller.
            KLog.instance.error("FileUtil", "refreshSysGallery", tr);
        }
    }
}

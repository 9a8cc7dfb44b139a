/*
 * Copies plain text to the system clipboard, logging instead of throwing when setting the clip
 * fails.
 */
package com.cymerio.framework.commonutil.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.cymerio.framework.log.KLog;

public class ClipboardManagerUtil {
    public static void copyToClipboard(Context context, String content) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        try {
            // A null label is passed, so the clip carries only the text.
            cm.setPrimaryClip(ClipData.newPlainText(null, content));
        } catch (Exception e) {
            KLog.instance.error("copy", "error", e);
        }
    }
}

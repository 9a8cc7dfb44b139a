/*
 * Shares two fixed pictures, 1.jpg and 2.jpg from the app's pictures path, as one
 * ACTION_SEND_MULTIPLE intent. The intent is aimed at a fixed external share activity and started
 * through a chooser.
 */
package com.cymerio.qassistant.share

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider

import com.cymerio.Constants

import java.io.File

class ShareMultipleImage {
    /**
     * 通过微信的图片分享界面分享多张图片
     */
    fun shareMultipleImages(context: Context) {
        val uriList = ArrayList<Uri>()
        val shareFileList = ArrayList<String>()
        shareFileList.add("${Constants.instance.getPicturesPath()}/1.jpg")
        shareFileList.add("${Constants.instance.getPicturesPath()}/2.jpg")
        for (path: String in shareFileList) {
            // From API 24 up a content URI is used, as SystemShare does.
            uriList.add(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The authority must match a FileProvider declared for the app, or
                    // getUriForFile throws.
                    FileProvider.getUriForFile(context, "com.cymerio.qassistant.fileprovider", File(path))
                } else {
                    Uri.fromFile(File(path))
                }
            )
        }
        val uris = ArrayList<Uri>(uriList)//分享的图片集合，这里多余，实际上可合并为一个

        //分享
        val share = Intent()
        share.action = Intent.ACTION_SEND_MULTIPLE//加上s
        // Lets the receiving activity open the content URIs without holding storage permission of
        // its own.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
        share.addCategory(Intent.CATEGORY_DEFAULT)
        // An explicit component limits the send to that one activity.
        share.component = ComponentName("com.tencent.mm",
                "com.tencent.mm.ui.tools.ShareImgUI")
        share.type = "image/*"
        context.startActivity(Intent.createChooser(share, "分享图片至"))
    }
}

/*
 * Shares images or a video with other apps by building ACTION_SEND or ACTION_SEND_MULTIPLE intents
 * and opening the system chooser from the wrapped context. The file-based methods turn each File
 * into a Uri: a content URI through FileProvider with a fixed authority from API 24 up, and
 * otherwise a plain file URI. FileProvider is given RuntimeInfo.appContext rather than the stored
 * context. Every intent carries the read-grant flag so the app picked in the chooser can open the
 * content URIs it receives.
 */
package com.cymerio.framework.share

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Parcelable
import androidx.core.content.FileProvider
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.log.KLog
import com.cymerio.framework.packages.isInstall
import java.io.File

class SystemShare(private val context: Context) {

    companion object

    /**
     * 分享单张图片到第三方app
     */
    fun shareImage(
        file: File
    ) {
        var imageUri: Uri? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From API 24 up a content URI is used; the authority must match a provider
                // declared in the manifest, or getUriForFile throws.
                FileProvider.getUriForFile(
                    RuntimeInfo.appContext,
                    "com.cymerio.qassistant.fileprovider",
                    file
                );
            } else {
                Uri.fromFile(file)
            }
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        // Without this grant the receiving app cannot read a content URI from this app's
        // FileProvider.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri)
        shareIntent.addCategory(Intent.CATEGORY_DEFAULT)
        shareIntent.type = "image/*"
        // createChooser always shows the picker with the given title instead of letting a
        // remembered default app take the intent.
        context.startActivity(
            Intent.createChooser(
                shareIntent, "分享图片至"
            )
        )
    }


    /**
     * 分享单个视频到第三方app
     */
    fun shareVideo(
        videoUri: Uri
    ) {
        // The URI is sent as given, so the caller must pass one that the receiving app can open
        // once the read grant below is applied.
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri)
        shareIntent.addCategory(Intent.CATEGORY_DEFAULT)
        shareIntent.type = "video/*"
        context.startActivity(
            Intent.createChooser(
                shareIntent, "分享视频至"
            )
        )
    }


    fun shareMultiImages(
        fileList: List<File>,
        useFileProvider: Boolean = false
    ) {
        // Copies the list, drops missing files while logging each one, maps the rest to URIs, and
        // wraps them in an ArrayList as putParcelableArrayListExtra needs; e.g. three files with
        // one missing give two URIs and one warning.
        val fileUris = ArrayList(fileList.toMutableList()
            .apply {
                this.removeAll {
                    // apply on the Boolean returns the same exists() value, so logging is only a
                    // side effect and removeAll still removes exactly the missing files.
                    !it.exists().apply {
                        if (!this) {
                            KLog.warn(
                                "SystemShare",
                                "shareMultiImage2Wx ${it.path} not exists"
                            )
                        }
                    }
                }
            }.map {
                // Plain file URIs are sent only below API 24 when useFileProvider is false.
                if (useFileProvider || Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    FileProvider.getUriForFile(
                        RuntimeInfo.appContext,
                        "com.cymerio.qassistant.fileprovider",
                        it
                    )
                } else {
                    Uri.fromFile(it)
                }
            }.toMutableList() as List<Parcelable>)
        // When every file is missing, nothing is shared: the method logs a warning and returns
        // without starting an activity.
        if (fileUris.isEmpty()) {
            KLog.warn(
                "SystemShare",
                "shareMultiImage2Wx files not exists"
            )
            return
        }
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND_MULTIPLE
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        shareIntent.putParcelableArrayListExtra(
            Intent.EXTRA_STREAM,
            fileUris
        )
        shareIntent.addCategory(Intent.CATEGORY_DEFAULT)
        context.isInstall("com.tencent.mm")
        shareIntent.type = "image/*"
        context.startActivity(
            Intent.createChooser(
                shareIntent, "分享图片至"
            )
        )
    }
}

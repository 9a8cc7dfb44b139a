package com.cymerio.seeding.ui.publish.viewmodel

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cymerio.component.seeding.SeedingGoods
import com.cymerio.ui.widget.GlideEngine
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType

/**
 * Picks the media of a material: pictures, or, while nothing is picked yet, one video.
 * imagePathsLive carries newly picked pictures, message the video path ("" once it is deleted in
 * the player) and goodsNamesLive the pictures left after the picture viewer.
 */
class ChooseMediaViewModel : ViewModel() {

    private val imagePaths = MutableLiveData<List<String>>()
    val imagePathsLive: LiveData<List<String>> = imagePaths

    private val videoPath = MutableLiveData<String>()
    val message: LiveData<String> = videoPath

    private val pictures = MutableLiveData<List<String>>()
    val goodsNamesLive: LiveData<List<String>> = pictures

    /**
     * emptyCount 1 means nothing is picked yet; only then isVideo lets a video be chosen instead
     * of pictures.
     */
    fun openPicker(activity: Activity, maxNum: Int, emptyCount: Int, isVideo: Boolean = false) {
        // A video is offered only when isVideo is set and emptyCount is above 0; otherwise only
        // pictures can be picked.
        val withVideo = isVideo && emptyCount > 0
        PictureSelector.create(activity)
            .openGallery(if (withVideo) PictureMimeType.ofAll() else PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())
            .selectionMode(PictureConfig.MULTIPLE)
            .maxSelectNum(maxNum)
            .maxVideoSelectNum(1)
            .isWithVideoImage(false)
            .isCamera(false)
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled result on any request changes nothing.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            PictureConfig.CHOOSE_REQUEST -> {
                val media = PictureSelector.obtainMultipleResult(data) ?: return
                // If the result holds a video, only its path is kept and any pictures picked with
                // it are dropped.
                val video = media.firstOrNull { PictureMimeType.isHasVideo(it.mimeType) }
                if (video != null) {
                    videoPath.value = video.path
                } else {
                    imagePaths.value = media.map {
                        // The compressed path wins over the cropped path, which wins over the
                        // original.
                        when {
                            it.isCompressed -> it.compressPath
                            it.isCut -> it.cutPath
                            else -> it.path
                        }
                    }
                }
            }
            REQUEST_CODE_PREVIEW_PICTURES -> {
                // A result without "localList" leaves the pictures unchanged.
                val list = data?.getParcelableArrayListExtra<SeedingGoods>("localList") ?: return
                pictures.value = list.map { it.localPath }
            }
            // Any OK result from the video player counts as deleting the video.
            REQUEST_CODE_PREVIEW_VIDEO -> videoPath.value = ""
        }
    }

    companion object {
        private const val REQUEST_CODE_PREVIEW_PICTURES = 12
        private const val REQUEST_CODE_PREVIEW_VIDEO = 13
    }
}

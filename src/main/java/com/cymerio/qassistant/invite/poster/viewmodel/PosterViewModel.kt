/*
 * Posters and invite codes are loaded off the main thread and posted to LiveData; a failed load
 * posts null posters and shows an error. Each share first builds a Single, either fetching the
 * share image and passing it to shareWebpage, or drawing the QR code onto the poster, saving it as
 * a cache JPEG and passing its path to shareImage. share() then runs that Single on the IO
 * scheduler, because loadBitmap blocks. onCleared disposes any load or share still running and
 * unregisters the share API, which is registered when the view model is created.
 */
package com.cymerio.qassistant.invite.poster.viewmodel

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.bumptech.glide.Glide
import com.cymerio.framework.commonutil.util.saveToFile
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.log.KLog
import com.cymerio.qassistant.R
import com.cymerio.qassistant.error.showErrorMsg
import com.cymerio.qassistant.invite.poster.model.PosterInfo
import com.cymerio.qassistant.invite.poster.repository.PosterRepository
import com.cymerio.share.WxShareApi
import com.cymerio.share.WxShareEvent
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The posters page: posters and invite codes (seller/listInvResources), and sharing a poster's
 * link or the poster with its QR code to WeChat; every share ends with a shareSuccess value.
 */
class PosterViewModel : ViewModel() {

    private val repository = PosterRepository()
    /**
     * Registered on construction; the matching unregister is in onCleared, so each view model
     * holds one registration for its lifetime.
     */
    private val shareApi = WxShareApi().apply { register() }
    private val disposables = CompositeDisposable()
    private val posterList = MutableLiveData<List<PosterInfo>>()
    private val codeList = MutableLiveData<List<String>>()
    private val shareSuccess = MutableLiveData<Boolean>()

    fun getPosterListLive(): LiveData<List<PosterInfo>> = posterList

    fun getCodeListLive(): LiveData<List<String>> = codeList

    fun getShareSuccessLive(): LiveData<Boolean> = shareSuccess

    fun loadPosters() {
        disposables.add(repository.getInvitePostersPage()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Null lists become empty, so an empty list means loaded with nothing, while a
                    // null posterList (posted on error) means failure.
                    codeList.value = it.codes ?: emptyList()
                    posterList.value = it.posters ?: emptyList()
                }, {
                    KLog.error(TAG, "getInvitePostersPage", it)
                    // codeList is not touched here, so it keeps any earlier value after a failed
                    // reload.
                    posterList.value = null
                    it.showErrorMsg(R.string.http_error)
                }))
    }

    fun shareAppLinkToWx(poster: PosterInfo) {
        // A poster without shareImage falls back to its main url, and missing share fields become
        // empty strings; fromCallable defers the blocking load until share() subscribes on IO.
        share(Single.fromCallable { loadBitmap(RuntimeInfo.getAppContext(), poster.shareImage ?: poster.url) }
                .flatMap { shareApi.shareWebpage(poster.shareUrl ?: "", poster.shareTitle ?: "", poster.shareText ?: "", it) })
    }

    fun sharePosterToWx(activity: Activity, poster: PosterInfo) {
        // Only the directory is read here; the file itself is written inside the callable on the
        // IO thread.
        val dir = activity.cacheDir
        share(Single.fromCallable {
            val bitmap = composePoster(activity, poster)
            // The name is fixed, so each poster share overwrites the previous file; saveToFile is
            // passed quality 90 and JPEG, and also() hands the File on to flatMap.
            File(dir, "invite_poster.jpg").also { bitmap.saveToFile(it, 90, Bitmap.CompressFormat.JPEG) }
        }.flatMap { shareApi.shareImage(it.absolutePath) })
    }

    private fun share(request: Single<WxShareEvent>) {
        disposables.add(request
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The event's own success flag is posted, so a share the share API reports as
                    // failed posts false without an error.
                    shareSuccess.value = it.isSuccess
                }, {
                    KLog.error(TAG, "share", it)
                    // Any failure on the way, such as a Glide timeout, a load error or a failed
                    // file write, posts false.
                    shareSuccess.value = false
                }))
    }

    /** The poster with its QR code drawn into the box the poster's ratios give. */
    private fun composePoster(context: Context, poster: PosterInfo): Bitmap {
        // Canvas needs a mutable bitmap, so drawing goes onto an ARGB_8888 copy rather than onto
        // the bitmap Glide returned.
        val background = loadBitmap(context, poster.url).copy(Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(background)
        // Ratios are fractions of the background's size: with a 750 px wide poster, leftRatio 0.3
        // and rightRatio 0.7 give a box from x 225 to x 525.
        val box = RectF(poster.leftRatio * background.width, poster.topRatio * background.height,
                poster.rightRatio * background.width, poster.bottomRatio * background.height)
        // A null or blank QR url skips drawing, and the plain background is returned.
        poster.qrCodeUrl?.takeIf { it.isNotBlank() }?.let {
            val qrcode = loadBitmap(context, it)
            // save/restore limits the rounded clip to the QR drawing alone.
            canvas.save()
            // radius is used as both corner radii, in bitmap pixels.
            val clip = Path().apply { addRoundRect(box, poster.radius, poster.radius, Path.Direction.CW) }
            canvas.clipPath(clip)
            // A null source rect scales the whole QR image into the box, stretching it if the
            // aspect ratios differ; FILTER_BITMAP smooths that scaling.
            canvas.drawBitmap(qrcode, null, box, Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG))
            canvas.restore()
        }
        return background
    }

    /**
     * submit().get blocks the calling thread for up to 10 seconds and throws on timeout or load
     * failure, so callers run it only inside fromCallable on the IO scheduler; the application
     * context keeps the load free of any activity's lifecycle.
     */
    private fun loadBitmap(context: Context, url: String): Bitmap =
            Glide.with(context.applicationContext).asBitmap().load(url).submit().get(10, TimeUnit.SECONDS)

    override fun onCleared() {
        super.onCleared()
        // Disposing here stops pending callbacks from posting to LiveData after the view model is
        // gone.
        disposables.clear()
        shareApi.unregister()
    }

    companion object {
        private const val TAG = "PosterViewModel"
    }
}

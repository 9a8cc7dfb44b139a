/*
 * Holds the signed-in user's editable profile for a screen. It loads the profile once when created
 * and exposes each field as read-only LiveData. Edits go to AccountRepository. On success, an edit
 * updates the cached profile and pushes it to the user service. On failure, it puts back the
 * cached value. Changing the avatar is a chain: a gallery opened from the fragment returns through
 * onActivityResult, the chosen file is uploaded, and the returned URL is saved. Every subscription
 * goes into one CompositeDisposable, which is disposed in onCleared.
 */
package com.cymerio.user

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.component.user.IUserService
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.lang.empty
import com.cymerio.framework.log.KLog
import com.cymerio.ui.widget.GlideEngine
import com.cymerio.user.error.showErrorMsg
import com.cymerio.user.remote.AccountRepository
import com.cymerio.user.remote.UserInfo
import com.cymerio.user.upload.FileUploader
import com.cymerio.widget.toast.ToastUtil
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File

class AccountViewModel : ViewModel() {

    private val disposables = CompositeDisposable()
    /**
     * Must be set through setFragment before openImagePicker runs. Otherwise reading this lateinit
     * property throws UninitializedPropertyAccessException.
     */
    private lateinit var mFragment: Fragment

    private val mutableUserInfo = MutableLiveData<UserInfo>()
    val userInfoLiveData: LiveData<UserInfo> = mutableUserInfo

    private val mutableBirthday = MutableLiveData<String>()
    val birthday: LiveData<String> = mutableBirthday

    private val mutableAvatar = MutableLiveData<String>()
    val avatar: LiveData<String> = mutableAvatar

    private val mutableNick = MutableLiveData<String>()
    val nick: LiveData<String> = mutableNick

    private val mutableSignature = MutableLiveData<String>()
    val signature: LiveData<String> = mutableSignature

    private val mutableGender = MutableLiveData<Int>()
    val gender: LiveData<Int> = mutableGender


    /**
     * The last profile the server returned, changed in place after each successful edit. It stays
     * null until loadProfile succeeds. Until then, edits change no local copy and never reach the
     * user service, and failed edits fall back to an empty string.
     */
    private var currentUser: UserInfo? = null

    /**
     * Looked up through ARouter when the object is constructed. It is nullable, and every use goes
     * through a safe call, so a missing service only skips the sync.
     */
    @Autowired
    @JvmField
    var userService: IUserService? = ARouter.getInstance().navigation(IUserService::class.java)

    init {
        loadProfile()
    }

    private fun loadProfile() {
        // No subscribeOn is applied here, unlike in uploadAvatar, so the thread that runs the
        // request is left to AccountRepository.
        disposables.add(AccountRepository.getProfile2().observeOn(AndroidSchedulers.mainThread()).subscribe(
            {
                KLog.debug(TAG, "getProfile $it")
                currentUser = it
                mutableUserInfo.value = it
                userService?.setUserInfo(currentUser!!.toUserDataInfo())
            },
            {
                KLog.error(TAG, "getProfile ", it)
                it.showErrorMsg(R.string.get_data_error)
            }
        ))
    }

    fun modifyGender(gender: Int) {
        // Sends a request only if the new value differs from the cached gender. Example: with
        // cached gender 1, modifyGender(1) returns at once and modifyGender(2) sends "2". Before
        // the profile loads, every call sends.
        if (currentUser != null && gender == currentUser!!.gender) {
            KLog.debug(TAG, "modifyGender no change")
            return
        }
        disposables.add(AccountRepository.updateGender(gender.toString())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
            {
                KLog.debug(TAG, "modify postValue $it")
                currentUser?.let { user -> user.gender = gender }
                // The user service is updated only once a profile has loaded, even though the
                // server update already succeeded.
                currentUser?.let { user -> userService?.setUserInfo(user.toUserDataInfo()) }
            }, {
                KLog.error(TAG, "postValue ", it)
                // mutableGender is written only here, on failure. This resets observers to the
                // cached gender so the selector shows the stored value again.
                currentUser?.let { mutableGender.value = it.gender }
                it.showErrorMsg(R.string.server_data_error)
            }
        ))
    }

    fun modifyBirthday(birthday: String) {
        // Shown at once, before the server confirms. The error branch reverts it.
        mutableBirthday.value = birthday
        disposables.add(AccountRepository.updateBirthday(birthday)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                KLog.debug(TAG, "modify birthday $it")
                currentUser?.let { user -> user.birthday = birthday }
                currentUser?.let { user -> userService?.setUserInfo(user.toUserDataInfo()) }
            },
                {
                    KLog.error(TAG, "modifyBirthDay ", it)
                    // Unlike the nick, signature and avatar edits, a failed birthday update only
                    // reverts the value and shows no error message.
                    mutableBirthday.value = currentUser?.birthday ?: String.empty()
                })
        )
    }

    fun openImagePicker() {
        // Compressed images are saved in a "test" folder under the app's internal files directory,
        // which is created on first use.
        val externDir = RuntimeInfo.sAppContext.filesDir
        val storageCacheDir = File(externDir.absolutePath, "/test")
        if (!storageCacheDir.exists()) {
            storageCacheDir.mkdirs()
        }
        // Request code 188 must match the branch in onActivityResult that starts the upload.
        PictureSelector.create(mFragment)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createEngine())
            .maxSelectNum(1)
            .minSelectNum(1)
            .imageSpanCount(3)
            // single selection
            .selectionMode(1)
            .previewImage(true)
            .isCamera(true)
            .enableCrop(true)
            .compress(true)
            .withAspectRatio(1, 1)
            .compressSavePath(storageCacheDir.absolutePath)
            .cropCompressQuality(80)
            // request code handled in onActivityResult
            .forResult(188);
    }

    fun modifySignature(signature: String) {
        mutableSignature.value = signature
        disposables.add(AccountRepository.updateProfile(signature)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                KLog.debug(TAG, "modify signature $it")
                currentUser?.let { user -> user.profile = signature }
                ToastUtil.showToast(R.string.modify_signature_success)
                currentUser?.let { user -> userService?.setUserInfo(user.toUserDataInfo()) }
            },
                {
                    KLog.error(TAG, "modifySignature ", it)
                    mutableSignature.value = currentUser?.profile ?: String.empty()
                    it.showErrorMsg(R.string.modify_signature_failed)
                })
        )
    }

    fun uploadAvatar(path: String) {
        // The local path is shown as a preview at once. modifyAvatar later replaces it with the
        // remote URL on success, or with the cached avatar on failure. A failed upload leaves the
        // preview as it is.
        mutableAvatar.value = path
        val file = File(path)
        disposables.add(
            FileUploader.upload(file)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        KLog.info(TAG, "uploadAvatar ${it.url}")
                        modifyAvatar(it.url)
                    },
                    {
                        KLog.error(TAG, "uploadAvatar ", it)
                        it.showErrorMsg(R.string.upload_avatar_failed)
                    })
        )
    }

    fun setFragment(fragment: Fragment) {
        mFragment = fragment
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled or failed result is ignored for every request code.
        if(resultCode != Activity.RESULT_OK){
            return
        }
        when(requestCode){
            188->{
                // The picker allows one image, so only the first entry of the result is used.
                val result = PictureSelector.obtainMultipleResult(data)
                val localMedia = result.firstOrNull()
                if (localMedia == null) {
                    KLog.info(TAG, "onActivityResult no select image")
                    return
                }
                // 1.media.getPath(); 为原图path
                // 2.media.getCutPath();为裁剪后path，需判断media.isCut();是否为true
                // 3.media.getCompressPath();为压缩后path，需判断media.isCompressed();是否为true
                // 如果裁剪并压缩了，以取压缩路径为准，因为是先裁剪后压缩的
                val path = if (localMedia.isCompressed) {
                    localMedia.compressPath
                } else if (localMedia.isCut) {
                    localMedia.cutPath
                } else {
                    localMedia.path
                }
                KLog.info(TAG, "onActivityResult path:$path")
                uploadAvatar(path)
            }
            // Request code 1 reloads the profile, which refreshes both currentUser and
            // userInfoLiveData.
            1->{
                loadProfile()
            }
        }

    }

    override fun onCleared() {
        super.onCleared()
        // Disposing cancels pending requests, so their callbacks no longer write LiveData or call
        // the user service after the ViewModel is cleared.
        disposables.dispose()
    }

    private fun modifyAvatar(url: String) {

        KLog.info(TAG, "start modifyAvatar $url")
        disposables.add(AccountRepository.updateAvatar(url)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    KLog.debug(TAG, "modifyAvatar $it")
                    currentUser?.let { user -> user.avatar = url }
                    // Uses postValue even though this runs on the main thread, so observers
                    // receive the URL on a later pass of the main loop rather than right away.
                    mutableAvatar.postValue(url)
                    currentUser?.let { user -> userService?.setUserInfo(user.toUserDataInfo()) }
                }, {
                    KLog.error(TAG, "modifyAvatar ", it)
                    // Falls back to the cached avatar, or to an empty string if no profile has
                    // loaded yet.
                    mutableAvatar.postValue(currentUser?.avatar ?: String.empty())
                    it.showErrorMsg(R.string.modify_avatar_failed)

                }
            )
        )
    }

    /**
     * Shows the new nick at once. A toast confirms success, and a failure reverts to the cached
     * nick.
     */
    fun modifyNick(nick: String) {
        mutableNick.value = nick
        disposables.add(AccountRepository.updateNick(nick)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                KLog.debug(TAG, "modify nick $it")
                currentUser?.let { user -> user.nick = nick }
                ToastUtil.showToast(R.string.modify_nick_success)
                currentUser?.let { user -> userService?.setUserInfo(user.toUserDataInfo()) }
            },
                {
                    KLog.error(TAG, "modifyNick ", it)
                    mutableNick.value = currentUser?.nick ?: String.empty()
                    it.showErrorMsg(R.string.modify_nick_failed)
                })
        )
    }


    companion object {
        private const val TAG = "AccountViewModel"
    }
}

/*
 * Singleton repository over AccountApi: it gives BaseHttpRepository the host, OkHttp client and
 * API class, then exposes a profile fetch and one update call per field. Every call subscribes on
 * the io scheduler. Each update builds a UserProfile holding only the changed field, serializes it
 * with that field's JSON helper, and wraps the result in Data.
 */
package com.cymerio.user.remote

import com.cymerio.http.BaseHttpRepository
import com.cymerio.http.IHostProvider
import com.cymerio.http.OkHttpClientProvider
import com.cymerio.user.http.LaikeHostProvider
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import org.json.JSONException

object AccountRepository : BaseHttpRepository<AccountApi>() {
    /**
     * A new LaikeHostProvider is created each time this override is called.
     */
    override fun getHostProvider(): IHostProvider = LaikeHostProvider()

    override fun getHttpClient(): OkHttpClient = OkHttpClientProvider.getClient()

    override fun getApiClass(): Class<AccountApi> = AccountApi::class.java

    /**
     * Maps the raw UserProfile into UserInfo, which replaces null fields with empty strings or
     * zero.
     */
    fun getProfile(): Observable<UserInfo> = getApi()
        .getProfile()
        .subscribeOn(Schedulers.io())
        .map { userProfile ->
            UserInfo(userProfile)
        }

    /**
     * Returns the same Observable as getProfile, with no extra steps.
     */
    fun getProfile2(): Observable<UserInfo> = getProfile()

    fun updateProfile(profile: String): Observable<Any> = getApi()
        .alertProfile(data = Data(UserProfile(profile = profile).getProfileJson()))
        .subscribeOn(Schedulers.io())

    fun updateNick(nick: String): Observable<Any> = getApi()
        .alertProfile(data = Data(UserProfile(nick = nick).getNickJson()))
        .subscribeOn(Schedulers.io())

    @Throws(JSONException::class)
    fun updateAvatar(avatarUrl: String): Observable<Any> = getApi()
        .alertProfile(data = Data(UserProfile(avatar = avatarUrl).getAvatarJson()))
        .subscribeOn(Schedulers.io())

    fun updateBirthday(birthday: String): Observable<Any> = getApi()
        .alertProfile(data = Data(UserProfile(birthday = birthday).getBirthdayJson()))
        .subscribeOn(Schedulers.io())

    fun updateGender(gender: String): Observable<Any> = getApi()
        .alertProfile(data = Data(UserProfile(sex = gender).getGenderJson()))
        .subscribeOn(Schedulers.io())
}

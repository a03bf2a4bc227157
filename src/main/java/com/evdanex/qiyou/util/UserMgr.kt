/*
 * Persists state in the "user" preferences file. put stores objects as Gson JSON strings and get
 * reads them back through GsonUtils; the host alone is stored as raw text. The four switches
 * reread the stored AdSwitchInfo on every call and count as on only for the exact value "Y"; with
 * nothing stored they are all off. Login means the stored user has a non-empty uid.
 */
package com.evdanex.qiyou.util

import android.content.Context
import com.evdanex.qiyou.QiYouApp
import com.evdanex.qiyou.entity.AdSwitchInfo
import com.evdanex.qiyou.entity.NoticeInfo
import com.evdanex.qiyou.entity.User
import com.evdanex.qiyou.ui.translation.util.GsonUtils
import com.google.gson.Gson

/** Keeps the host, the start switches, the notice and the user in SharedPreferences. */
object UserMgr {
    private val sp get() = QiYouApp.instance.getSharedPreferences("user", Context.MODE_PRIVATE)

    /**
     * A null value is passed as a null string, which removes the key, so a later get returns null.
     */
    private fun put(key: String, value: Any?) =
        sp.edit().putString(key, value?.let { Gson().toJson(it) }).apply()

    private fun <T> get(key: String, cls: Class<T>): T? = sp.getString(key, null)?.let { GsonUtils.fromJson(it, cls) }

    @JvmStatic
    fun saveHost(host: String) = sp.edit().putString("host", host).apply()

    @JvmStatic
    fun getHost(): String? = sp.getString("host", null)

    @JvmStatic
    fun setAdSwitchInfo(info: AdSwitchInfo?) = put("ad_switch", info)

    @JvmStatic
    fun setNoticeInfo(info: NoticeInfo?) = put("notice", info)

    private fun isOn(flag: (AdSwitchInfo) -> String?) = get("ad_switch", AdSwitchInfo::class.java)?.let(flag) == "Y"

    @JvmStatic
    fun isShowAd() = isOn { it.ad_open }

    @JvmStatic
    fun isShowSplashAd() = isOn { it.splash_ad_open }

    @JvmStatic
    fun isShowVideo() = isOn { it.video_open }

    @JvmStatic
    fun isShowUpload() = isOn { it.upload_open }

    @JvmStatic
    fun setUser(user: User?) = put("user", user)

    @JvmStatic
    fun isLogin() = getUid().isNotEmpty()

    @JvmStatic
    fun getUid(): String = get("user", User::class.java)?.uid ?: ""
}

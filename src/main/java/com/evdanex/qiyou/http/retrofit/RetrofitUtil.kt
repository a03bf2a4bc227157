/*
 * Lazily builds one Retrofit service with Gson and RxJava2 adapters and caches it. reset drops the
 * cache so that the next apiService read builds a new one against the current host.
 */
package com.evdanex.qiyou.http.retrofit

import com.evdanex.qiyou.config.API
import com.evdanex.qiyou.util.UserMgr
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/** Builds the service on the host saved by UserMgr.saveHost, else on API.DOMAIN. */
object RetrofitUtil {
    private var service: ApiService? = null

    /**
     * Retrofit requires the base URL, whether the saved host or API.DOMAIN, to end with "/",
     * because every service path is relative.
     */
    val apiService: ApiService
        get() = service ?: Retrofit.Builder()
            .baseUrl(UserMgr.getHost() ?: API.DOMAIN)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(ApiService::class.java)
            .also { service = it }

    /**
     * Existing service instances keep their old base URL; only reads made after this call see the
     * new host.
     */
    @JvmStatic
    fun reset() {
        service = null
    }
}

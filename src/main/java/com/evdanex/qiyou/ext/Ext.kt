/*
 * Top-level shortcut to RetrofitUtil.apiService, so each read gets the cached service or a freshly
 * built one.
 */
package com.evdanex.qiyou.ext

import com.evdanex.qiyou.http.retrofit.ApiService
import com.evdanex.qiyou.http.retrofit.RetrofitUtil

val apiService: ApiService
    get() = RetrofitUtil.apiService

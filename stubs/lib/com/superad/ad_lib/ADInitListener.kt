// Stand-in for the ad SDK's init listener (SDK not on Maven Central); written from this project's callers.
package com.superad.ad_lib

interface ADInitListener {
    fun onSuccess()
    fun onError(code: Int, message: String)
}

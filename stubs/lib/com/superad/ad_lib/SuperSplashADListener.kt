// Stand-in for the ad SDK's splash ad listener (SDK not on Maven Central); written from this project's callers.
package com.superad.ad_lib

interface SuperSplashADListener {
    fun onError(error: Any)
    fun onAdLoad()
    fun onADShow()
    fun onADClicked()
    fun onADDismissed()
    fun onAdTypeNotSupport()
}

// Stand-in for the ad SDK's entry point (SDK not on Maven Central); written from this project's callers.
// No ad service behind it: init always succeeds.
package com.superad.ad_lib

import android.app.Activity

class ADManage {
    fun initSDK(activity: Activity, appId: String, listener: ADInitListener) {
        listener.onSuccess()
    }
}

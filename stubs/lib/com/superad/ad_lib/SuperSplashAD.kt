// Stand-in for the ad SDK's splash ad (SDK not on Maven Central); written from this project's callers.
// It has no ad: it reports load, show and dismiss at once and shows nothing.
package com.superad.ad_lib

import android.app.Activity
import android.view.ViewGroup

class SuperSplashAD(activity: Activity, container: ViewGroup?, listener: SuperSplashADListener) {
    init {
        listener.onAdLoad()
        listener.onADShow()
        listener.onADDismissed()
    }
}

/*
 * Snap callbacks; SnapHelperProxy calls only onFinalSnap.
 */
package com.evdanex.qiyou.widget

import android.view.View

interface OnSnapListener {
    fun onSnapFromFling(oldPos: Int)
    fun onFinalSnap(snapView: View?, newPos: Int)
}

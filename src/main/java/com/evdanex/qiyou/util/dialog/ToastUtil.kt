/*
 * Shows a short toast through the application instance, so no Activity is needed.
 */
package com.evdanex.qiyou.util.dialog

import android.widget.Toast
import com.evdanex.qiyou.QiYouApp

object ToastUtil {
    @JvmStatic
    fun show(msg: String?) = Toast.makeText(QiYouApp.instance, msg, Toast.LENGTH_SHORT).show()
}

/*
 * Reuses the release screen's two-field form and submits it as an app upload, sending the current
 * uid along with the name and link.
 */
package com.evdanex.qiyou.ui.upload

import com.evdanex.qiyou.ext.apiService
import com.evdanex.qiyou.ui.capture.ReleaseCaptureActivity
import com.evdanex.qiyou.util.UserMgr

/** Posts an app by its name and download link, both required. */
class UploadAppActivity : ReleaseCaptureActivity() {
    override val pageTitle = "上传应用"
    override val hints = listOf("应用名称", "下载地址")

    override fun post(first: String, second: String) =
        apiService.uploadApp(hashMapOf("uid" to UserMgr.getUid(), "name" to first, "download" to second))
}

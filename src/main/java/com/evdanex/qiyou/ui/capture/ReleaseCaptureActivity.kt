/*
 * Form page that posts two text fields through post and closes on success. It is open: a subclass
 * can change the page title, the hints and the request, while initView keeps the layout wiring,
 * the blank check and the submit flow. The hints fill both the field hints and the validation
 * toast, so there must be at least two of them.
 */
package com.evdanex.qiyou.ui.capture

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.evdanex.qiyou.R
import com.evdanex.qiyou.base.BaseCompatActivity
import com.evdanex.qiyou.ext.apiService
import com.evdanex.qiyou.http.retrofit.BaseResponse
import com.evdanex.qiyou.http.retrofit.ResultObserver
import com.evdanex.qiyou.http.retrofit.scheduler.IoMainScheduler
import com.evdanex.qiyou.util.UserMgr
import com.evdanex.qiyou.util.dialog.ToastUtil
import io.reactivex.Observable

/** Posts a capture: a title and a text, both required. */
open class ReleaseCaptureActivity : BaseCompatActivity() {
    protected open val pageTitle = "发布攻略"
    protected open val hints = listOf("标题", "内容")

    /**
     * Default request: sends the current uid together with title and content as form fields. Both
     * strings have already passed the blank check.
     */
    protected open fun post(first: String, second: String): Observable<BaseResponse<Any>> =
        apiService.releaseCapture(hashMapOf("uid" to UserMgr.getUid(), "title" to first, "content" to second))

    override fun getRes() = R.layout.activity_release

    override fun initView() {
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_page_title).text = pageTitle
        val first = findViewById<EditText>(R.id.et_title).apply { hint = hints[0] }
        val second = findViewById<EditText>(R.id.et_content).apply { hint = hints[1] }
        findViewById<View>(R.id.btn_commit).setOnClickListener {
            // isBlank treats whitespace-only input as empty, so three spaces fail; text that
            // passes is sent untrimmed.
            if (first.text.isBlank() || second.text.isBlank()) {
                // Joins every hint with the separator, so with two hints the prompt names both
                // fields.
                ToastUtil.show("请填写" + hints.joinToString("和"))
                return@setOnClickListener
            }
            // Each tap starts a new request. With the default ResultObserver, a failure shows the
            // server message as a toast and the page stays open.
            post(first.text.toString(), second.text.toString()).compose(IoMainScheduler())
                .subscribe(object : ResultObserver<Any>() {
                    override fun success(t: Any) {
                        ToastUtil.show("提交成功")
                        finish()
                    }
                })
        }
    }
}

/*
 * Reads a capture from a Serializable extra and fills the shared details layout through
 * showDetails. The game row appears only when the capture carries an app.
 */
package com.evdanex.qiyou.ui.capture

import android.content.Context
import android.content.Intent
import com.evdanex.qiyou.R
import com.evdanex.qiyou.base.BaseCompatActivity
import com.evdanex.qiyou.entity.CaptureInfo
import com.evdanex.qiyou.ui.details.showDetails

/** A capture's title, text and game. */
class CaptureDetailsActivity : BaseCompatActivity() {
    override fun getRes() = R.layout.activity_details

    override fun initView() {
        // Needs the extra that start puts in; if it is missing, the non-null cast throws.
        val info = intent.getSerializableExtra("capture") as CaptureInfo
        showDetails("攻略详情", info.title, info.content, info.app)
    }

    companion object {
        fun start(context: Context, info: CaptureInfo) {
            context.startActivity(Intent(context, CaptureDetailsActivity::class.java).putExtra("capture", info))
        }
    }
}

/*
 * Opens a URL with ACTION_VIEW, or the game details screen with the id as its "id" extra. Both go
 * through start(), which adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, as
 * Android requires. A null context makes the details jump do nothing.
 */
package com.evdanex.qiyou.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.evdanex.qiyou.ui.details.GameDetailsActivity

object JumpUtils {
    @JvmStatic
    fun jumpToWeb(context: Context, url: String?) = start(context, Intent(Intent.ACTION_VIEW, Uri.parse(url)))

    @JvmStatic
    fun jumpToGameDetailsPage(context: Context?, id: String?) {
        if (context != null) start(context, Intent(context, GameDetailsActivity::class.java).putExtra("id", id))
    }

    private fun start(context: Context, intent: Intent) {
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}

// The device side of runs and tests: the app under Robolectric against a StubServer on this machine.
package com.evdanex.qiyou.stub

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evdanex.qiyou.http.retrofit.RetrofitUtil
import com.evdanex.qiyou.ui.SplashActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

object Host {
    /** Starts a server and points the app at it (the "qiyou.host" setting that config.API reads). */
    fun serve(): StubServer = StubServer().start().also {
        System.setProperty("qiyou.host", it.url)
        RetrofitUtil.reset()
    }

    /** Runs the main looper (its clock too) until [done] holds. */
    fun waitUntil(seconds: Long = 10, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Each pass moves the looper clock 100 ms but waits only about 10 ms, so delayed posts
            // run about ten times sooner than on a device.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    /** Launches SplashActivity as the launcher does, with the three permissions it asks for granted. */
    fun launch(grant: Boolean = true): SplashActivity {
        val permissions = arrayOf(
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)
        return Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    }

    /** Waits for [from] to start an activity of [cls], then creates and shows that one. */
    fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        var intent: android.content.Intent? = null
        waitUntil { (intent ?: shadowOf(from).nextStartedActivity.also { intent = it }) != null }
        check(intent!!.component?.className == cls.name) { "started ${intent!!.component}" }
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** The texts a person sees in [view], in order. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}

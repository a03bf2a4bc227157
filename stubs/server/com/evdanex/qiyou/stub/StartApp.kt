// The README's start command: the app started as its host does (under Robolectric) against the stub
// server, until the main screen shows; prints what that screen shows. Not part of the test run.
package com.evdanex.qiyou.stub

import com.evdanex.qiyou.ui.main.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val server = Host.serve()
        val main = Host.follow(Host.launch(), MainActivity::class.java)
        val screen = main.window.decorView
        Host.waitUntil { server.requests.any { it.first == "Api/Message/user" } && Host.texts(screen).none { it == "加载中..." } }
        println("== MainActivity shows ==")
        Host.texts(screen).forEach(::println)
        server.stop()
    }
}

package com.evdanex.qiyou

import android.app.Application
import com.lh.funbox.FunBoxFlutterMethod
import com.lh.funbox.PermissionUtils
import io.flutter.embedding.engine.FlutterEngine

class QiYouApp : Application() {
    override fun onCreate() {
        super.onCreate()
        instance = this
        PermissionUtils.createMethodChannel(FlutterEngine(this))
    }

    companion object {
        lateinit var instance: QiYouApp
            private set

        private val funBoxFlutterMethod = FunBoxFlutterMethod()

        @JvmStatic
        fun getFunBoxFlutterMethod() = funBoxFlutterMethod
    }
}

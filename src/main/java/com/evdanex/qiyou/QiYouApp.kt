/*
 * Stores itself in a static instance when the process starts, makes the classic header and footer
 * the default for every SmartRefreshLayout, and registers PermissionUtils' method channel on a new
 * FlutterEngine. The companion holds one FunBoxFlutterMethod that is shared by all callers.
 */
package com.evdanex.qiyou

import android.app.Application
import com.lh.funbox.FunBoxFlutterMethod
import com.lh.funbox.PermissionUtils
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import io.flutter.embedding.engine.FlutterEngine

class QiYouApp : Application() {
    override fun onCreate() {
        super.onCreate()
        instance = this
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ -> ClassicsHeader(context) }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ -> ClassicsFooter(context) }
        PermissionUtils.createMethodChannel(FlutterEngine(this))
    }

    companion object {
        /**
         * This is lateinit, so reading instance before onCreate has run throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: QiYouApp
            private set

        private val funBoxFlutterMethod = FunBoxFlutterMethod()

        @JvmStatic
        fun getFunBoxFlutterMethod() = funBoxFlutterMethod
    }
}

/*
 * Runs the splash screen: it asks for phone-state and storage permissions, finds out which API
 * host to use, and then opens MainActivity. Control flows from permission grant to getHost, which
 * tries the version endpoint and falls back to scraping a web page; both routes lead to
 * onRequestHostSuccess. From there the code either shows a blocking update dialog or saves the
 * first host and loads the switch config. The config then leads either to ad SDK init and a splash
 * ad or to a timed wait, and every path ends in startToMainActivity. Each step logs its own
 * duration by reading and then moving the shared current timestamp, and appends a progress line to
 * buffer.
 */
package com.evdanex.qiyou.ui

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.permissionx.guolindev.PermissionX
import com.superad.ad_lib.ADInitListener
import com.superad.ad_lib.ADManage
import com.superad.ad_lib.SuperSplashAD
import com.superad.ad_lib.SuperSplashADListener
import com.evdanex.qiyou.R
import com.evdanex.qiyou.config.API
import com.evdanex.qiyou.entity.AdSwitchInfo
import com.evdanex.qiyou.entity.NoticeInfo
import com.evdanex.qiyou.entity.VersionInfo
import com.evdanex.qiyou.ext.apiService
import com.evdanex.qiyou.http.retrofit.ResultObserver
import com.evdanex.qiyou.http.retrofit.RetrofitUtil
import com.evdanex.qiyou.http.retrofit.SimpleObserver
import com.evdanex.qiyou.http.retrofit.scheduler.IoMainScheduler
import com.evdanex.qiyou.http.retrofit.scheduler.RetryWithDelay
import com.evdanex.qiyou.ui.main.MainActivity
import com.evdanex.qiyou.ui.translation.util.GsonUtils
import com.evdanex.qiyou.util.DateUtils
import com.evdanex.qiyou.util.JumpUtils
import com.evdanex.qiyou.util.RC4
import com.evdanex.qiyou.util.UnitUtil
import com.evdanex.qiyou.util.UserMgr
import com.evdanex.qiyou.util.dialog.ToastUtil

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.jsoup.Jsoup

class SplashActivity : AppCompatActivity() {
    /**
     * Timestamp of the last finished startup step; each step logs now minus current and then sets
     * current to now, so each logged time covers only that step.
     */
    private var current: Long = 0

    /**
     * Delayed navigation is posted here, and onDestroy clears it so nothing fires after the
     * activity is gone.
     */
    private val mHandler = Handler()
    /**
     * When false, tv_content stays hidden and navigation is immediate; when true, the log is shown
     * and navigation waits 5 seconds.
     */
    private var isRecordLog = false
    /**
     * Splash image URL from the version response; startCountDown also uses it to choose how long
     * to wait.
     */
    private var splashImageUrl: String? = null
    /**
     * Holds every appendNetLog line; the whole buffer is written into tv_content again on each
     * append.
     */
    private val buffer = StringBuffer()
    private var startTime = 0L
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        findViewById<TextView?>(R.id.tv_content)?.visibility =
            if (isRecordLog) View.VISIBLE else View.GONE

        // Startup goes on only if all three permissions are granted; any denial shows a toast and
        // closes the activity.
        PermissionX.init(this)
            .permissions(
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ).request { allGranted, grantedList, deniedList ->
                if (allGranted) {
                    // Total launch time is measured from the permission grant, not from onCreate.
                    startTime = System.currentTimeMillis()
                    getHost()
                } else {
                    Log.e(
                        "TAG", "onCreate: $deniedList"
                    )
                    ToastUtil.show("请授予权限")
                    finish()
                }
            }
    }

    private fun getHost() {
        appendNetLog("开始请求Host 地址" + API.CHECK_VERSION_URL)
        current = System.currentTimeMillis()
        // Any error from the version request falls back to getHostByHtml, so success and fallback
        // both end in onRequestHostSuccess.
        apiService
            .getVersion(API.CHECK_VERSION_URL)
            .compose(IoMainScheduler())
            .subscribe({
                appendNetLog("Host请求成功")
                onRequestHostSuccess(it)
            }, {
                appendNetLog("Host请求失败，开始使用备用方式获取 地址" + API.BACKUP_GET_HOST_URL)
                getHostByHtml()
            })
    }

    private fun appendNetLog(log: String) {
        // Each line starts with the current time in the ALL_TIME pattern and ends with a newline;
        // the safe-call skips the display when tv_content is absent.
        buffer.append(DateUtils.getNowDate(DateUtils.DatePattern.ALL_TIME) + " - " + log).append("\n")
        findViewById<TextView?>(R.id.tv_content)?.setText(buffer)
    }

    /**
     * Collects the non-empty user_api, user_api1 and user_api2 in that order. The order matters
     * because the first entry becomes the active host and getAdSwitchInfo cycles through the
     * others on failure. For example, an empty user_api gives [user_api1, user_api2], and
     * user_api1 is used first.
     */
    private fun onRequestHostSuccess(version: VersionInfo) {
        val hosts: MutableList<String> = ArrayList()
        if (!TextUtils.isEmpty(version.user_api)) {
            hosts.add(version.user_api)
        }
        if (!TextUtils.isEmpty(version.user_api1)) {
            hosts.add(version.user_api1)
        }
        if (!TextUtils.isEmpty(version.user_api2)) {
            hosts.add(version.user_api2)
        }
        splashImageUrl = version.tu
        val currentTimeMillis = System.currentTimeMillis()
        Log.e("接口响应时间统计", "getHost-Time " + (currentTimeMillis - current))
        current = currentTimeMillis
        // This runs after an asynchronous request, so the destroyed check keeps Glide from loading
        // into an activity that has already closed.
        if (!TextUtils.isEmpty(splashImageUrl) && !this.isDestroyed) {
            Glide.with(this).load(splashImageUrl).into(findViewById<ImageView>(R.id.iv_splash))
        }
        // If the update dialog is shown, or no host was returned, startup stops here: no host is
        // saved, no config is loaded and no navigation happens.
        if (!isShowUpdate(version)) {
            if (hosts.isNotEmpty()) {
                resetHost(hosts.first())
                getAdSwitchInfo(hosts)
            }
        }


    }

    /**
     * Fallback path: it downloads the backup page and takes its visible text. It cuts out the part
     * between the first two occurrences of the match tag, decrypts that with RC4 and parses it as
     * VersionInfo. For example, the text "x" + tag + "P" + tag yields "P". The network call and
     * parsing run on the io scheduler, and any exception inside map reaches onFailed.
     */
    private fun getHostByHtml() {
        Observable.just(API.BACKUP_GET_HOST_URL)
            .subscribeOn(Schedulers.io())
            .map {
                val document = Jsoup.connect(it).get()
                val text = document.text()
                val tag = API.BACKUP_GET_HOST_URL_MATCH_TAG
                val startIdx = text.indexOf(tag)
                val startIndex = startIdx + tag.length
                val endIndex = text.indexOf(tag, startIndex)
                val tempstr = text.substring(startIndex, endIndex)
                return@map GsonUtils.fromJson(
                    RC4.decrypt(
                        tempstr, "YOUR_RC4_KEY"
                    ), VersionInfo::class.java
                )
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SimpleObserver<VersionInfo>() {
                override fun onSucceed(t: VersionInfo) {
                    appendNetLog("备用方式获取成功")
                    onRequestHostSuccess(t)
                }

                // After this failure the flow ends with no retry and no navigation; the user only
                // sees the log message.
                override fun onFailed(e: Throwable?) {
                    super.onFailed(e)
                    appendNetLog("备用方式获取失败，请检查网络连接，关闭APP后打开重试")
                    Log.e("哈哈哈哈", "从网页中获取服务器地址")
                }

            })
    }

    /**
     * Host values arrive encrypted. The decrypted value gets a trailing "/" as a Retrofit base
     * URL, and if decryption throws, domain stays null and API.DOMAIN is saved instead.
     * RetrofitUtil.reset always runs after the save.
     */
    private fun resetHost(apiHost: String) {
        var domain: String? = null
        try {
            domain = RC4.decrypt(apiHost, "YOUR_RC4_KEY") + "/"
        } catch (e: Exception) {
            e.printStackTrace()
        }
        UserMgr.saveHost(domain ?: API.DOMAIN)
        RetrofitUtil.reset()
    }

    /**
     * Returns true only when bb is "open", newcontent is non-empty and download starts with
     * "http"; a true result stops the rest of startup in onRequestHostSuccess.
     */
    private fun isShowUpdate(versionInfo: VersionInfo): Boolean {
        val hasNew = versionInfo.bb
        if ("open" == hasNew) {
            val apk_desc = versionInfo.newcontent
            val url = versionInfo.download
            if (apk_desc != null && apk_desc.isNotEmpty() && url != null && url.startsWith("http")) {
                showDialog2(apk_desc, url)
                return true
            }
        }
        return false
    }

    private fun showDialog2(apk_desc: String, url: String) {
        val dialog = Dialog(this, R.style.DialogRing)
        val inflater = LayoutInflater.from(this)
        val shareView = inflater.inflate(R.layout.dialog_show_update, null)
        // Cancel only dismisses the dialog and nothing moves startup on, so the user stays on the
        // splash screen; commit opens the download URL and leaves the dialog open.
        shareView.findViewById<View>(R.id.btn_cancel).setOnClickListener { dialog?.dismiss() }
        shareView.findViewById<View>(R.id.btn_commit)?.setOnClickListener {
            JumpUtils.jumpToWeb(
                this, url
            )
        }

        // The server text carries literal backslash-n pairs, which are turned into real line
        // breaks, so "a\nb" as typed becomes two lines.
        shareView.findViewById<TextView>(R.id.up_desc).text = apk_desc.replace("\\n", "\n")
        dialog?.setContentView(shareView)
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.show()
        // Window attributes are changed only after show(); the dialog is 280dp wide converted to
        // pixels, wraps its content in height and is centered.
        val dialogWindow = dialog?.window
        val lp = dialogWindow?.attributes
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        lp?.width = UnitUtil.dip2px(this, 280f)
        lp?.gravity = Gravity.CENTER
        dialogWindow?.attributes = lp
    }

    //获取广告开关
    private fun getAdSwitchInfo(hostList: List<String>? = null, hostIndex: Int = 0) {
        // Each request first gets RetryWithDelay(2, 300). If it still fails, error() waits 100 ms
        // and moves to the next host, wrapping around; with 3 hosts, a failure at index 2 goes
        // back to index 0. With a single host the same host is tried again each time. A null or
        // empty hostList means nothing is retried.
        appendNetLog("开始获取默认配置 接口地址 Api/Home/showSwitch")
        val map: HashMap<String, Any> = HashMap()
        apiService.getAdSwitch(map).compose(IoMainScheduler())
            .retryWhen(RetryWithDelay(2, 300))
            .subscribe(object : ResultObserver<AdSwitchInfo>(false) {
                // Saves the whole config, then builds a notice only when gonggao_open is "Y" and
                // the content is non-empty; otherwise the stored notice is set to null so an old
                // one does not stay.
                override fun success(t: AdSwitchInfo) {
                    UserMgr.setAdSwitchInfo(t)

                    if ("Y" == t.gonggao_open && !TextUtils.isEmpty(t.gonggao_content)) {
                        val noticeInfo = NoticeInfo()
                        noticeInfo.id = t.gonggao_active_id
                        noticeInfo.content = t.gonggao_content
                        UserMgr.setNoticeInfo(noticeInfo)
                    } else {
                        UserMgr.setNoticeInfo(null)
                    }
                    val currentTimeMillis = System.currentTimeMillis()
                    appendNetLog("默认配置获取成功 接口地址 Api/Home/showSwitch")
                    Log.e(
                        "接口响应时间统计", "getAdSwitchInfo-Time " + (currentTimeMillis - current)
                    )
                    current = currentTimeMillis
                    // UserMgr.isShowAd decides between starting the ad SDK and the plain image
                    // countdown.
                    if (UserMgr.isShowAd()) {
                        initAdSdk()
                    } else {
                        startCountDown()
                    }
                }

                override fun error(msg: String?, code: Int) {
                    appendNetLog("默认配置获取失败 接口地址 Api/Home/showSwitch 错误信息 msg-$msg code-$code")
                    // The retry is posted on iv_splash; if that view is not found, no retry is
                    // scheduled.
                    findViewById<ImageView>(R.id.iv_splash)?.postDelayed({
                        // Retry with the next host, wrapping around to the first one
                        var nextIndex = hostIndex
                        if (hostList != null && hostList.isNotEmpty()) {
                            appendNetLog("切换host地址重新获取默认配置")
                            nextIndex = if (hostList.size > hostIndex + 1) hostIndex + 1 else 0
                            resetHost(hostList[nextIndex])
                            getAdSwitchInfo(hostList, nextIndex)
                        }
                    }, 100)
                }
            })
    }

    private fun initAdSdk() {
        appendNetLog("开始初始化广告")
        // Both init success and init error lead onward, to showAd or startCountDown, so a failed
        // SDK init still reaches the main screen.
        ADManage().initSDK(this, "YOUR_AD_APP_ID", object : ADInitListener {
            override fun onSuccess() {
                Log.e("ad_init", "成功")
                val currentTimeMillis = System.currentTimeMillis()
                Log.e("接口响应时间统计", "initAdSdk-Time " + (currentTimeMillis - current))
                appendNetLog("广告初始化成功")
                current = currentTimeMillis
                if (UserMgr.isShowSplashAd()) {
                    showAd()
                } else {
                    startCountDown()
                }
            }

            override fun onError(code: Int, message: String) {
                appendNetLog("广告初始化失败:")
                Log.e("ad_init", "失败")
                val currentTimeMillis = System.currentTimeMillis()
                Log.e("接口响应时间统计", "initAdSdk-Time " + (currentTimeMillis - current))
                current = currentTimeMillis
                startCountDown()
            }

        })
    }

    private fun showAd() {
        appendNetLog("开始显示广告")
        // The ad is drawn into splash_container. Only onError, onADDismissed and
        // onAdTypeNotSupport navigate to MainActivity; onAdLoad, onADShow and onADClicked just
        // log.
        SuperSplashAD(
            this, findViewById(R.id.splash_container),
            object : SuperSplashADListener {
                override fun onError(error: Any) {

                    startToMainActivity()
                    Log.e("SuperSplashAD", "onError$error")
                }

                override fun onAdLoad() {
                    Log.e("SuperSplashAD", "onAdLoad")
                }

                override fun onADShow() {
                    Log.e("SuperSplashAD", "onADShow")
                    val currentTimeMillis = System.currentTimeMillis()
                    Log.e("接口响应时间统计", "showAd-Time " + (currentTimeMillis - current))
                    current = currentTimeMillis
                }

                override fun onADClicked() {
                    Log.e("SuperSplashAD", "onADClicked")
                }

                override fun onADDismissed() {
                    val currentTimeMillis = System.currentTimeMillis()
                    Log.e(
                        "接口响应时间统计", "onADDismissed-Time " + (currentTimeMillis - current)
                    )
                    current = currentTimeMillis
                    appendNetLog("广告显示完成跳转到首页:")
                    startToMainActivity()
                }

                override fun onAdTypeNotSupport() {
                    appendNetLog("广告显示失败跳转首页")
                    startToMainActivity()
                    Log.e("SuperSplashAD", "onAdTypeNotSupport")
                }
            }
        )
    }


    private fun startCountDown() {
        appendNetLog("开始显示后台配置的广告图片")
        // Waits 2000 ms when a splash image URL was received and 500 ms when splashImageUrl is
        // null or empty.
        mHandler.postDelayed({
            appendNetLog("配置广告显示完成，进入首页")
            startToMainActivity()
        }, if (TextUtils.isEmpty(splashImageUrl)) 500L else 2000L)
    }

    private fun startToMainActivity() {
        Log.e("startActivity", "init: ")
        // Elapsed time is shown in seconds as a decimal, so 3250 ms is printed as 3.25s.
        appendNetLog("最终启动耗时:" + ((System.currentTimeMillis() - startTime) / 1000.0) + "s")
        if (isRecordLog) {
            appendNetLog("正常启动完成，延迟5秒跳转，请截图保存日志")
            mHandler.postDelayed({
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }, 5000)
        } else {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }


    override fun onDestroy() {
        // Removing every callback cancels a pending countdown or a delayed jump to MainActivity.
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    // Back navigation is disabled on the splash screen
    override fun onBackPressed() {

    }
}

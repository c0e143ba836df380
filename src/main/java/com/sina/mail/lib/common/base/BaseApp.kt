/*
 * Application base class that keeps a static handle to itself, installs a global RxJava error
 * handler in every process and, in the main process only, sets up file logging and tracks started
 * activities. Every companion accessor returns the same lateinit instance, which is assigned at
 * the start of onCreate, so calling one earlier throws. The activity counter and lastTurnBackTime
 * work together: when the count drops to zero the current time is saved to preferences, and when
 * it rises from zero onFirstActivityStarted receives that stored time. This lets subclasses react
 * to how long the app spent in the background.
 */
package com.sina.mail.lib.common.base

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Process
import androidx.multidex.MultiDex
import com.sina.mail.lib.common.utils.FileDirProvider
import com.sina.mail.lib.common.utils.SpUtils
import com.sina.mail.lib.common.utils.VLogger
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import de.mindpipe.android.logging.log4j.LogConfigurator
import io.reactivex.exceptions.CompositeException
import io.reactivex.exceptions.OnErrorNotImplementedException
import io.reactivex.exceptions.UndeliverableException
import io.reactivex.plugins.RxJavaPlugins
import java.io.File
import java.io.IOException
import org.apache.log4j.Level

open class BaseApp : Application(), Application.ActivityLifecycleCallbacks {

    companion object {

        @JvmStatic
        lateinit var instance: BaseApp
            @JvmName("instanceRef") get
            private set

        @JvmStatic
        fun getInstance(): BaseApp = instance

        @get:JvmName("appRef")
        val app: BaseApp get() = instance

        @JvmStatic
        fun getApp(): BaseApp = instance

        val INSTANCE: BaseApp get() = instance

        val accessor get() = this

        @JvmStatic
        fun getContext(): Context = instance

        @JvmStatic
        fun getAppContext(): Context = instance.applicationContext
    }

    private var activityCount = 0

    private var lastTurnBackTime = 0L


    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Done in attachBaseContext so secondary dex files are available before onCreate runs.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        instance = this

        // This runs outside the main-process check, so Rx errors with no subscriber to receive
        // them are logged and reported in every process instead of going to the default handler.
        installRxErrorHandler()
        if (isMainProcess()) {
            initLogging()
            restoreLastTurnBackTime()
            registerActivityLifecycleCallbacks(this)

            UMConfigure.preInit(this, "UMENG_APP_KEY_PLACEHOLDER", null)
        }
    }

    private fun initLogging() {
        val log4jConfig = LogConfigurator()
        log4jConfig.setRootLevel(Level.DEBUG)
        log4jConfig.setLevel("org.apache", Level.ERROR)

        // The file is created up front if missing; a creation failure is only printed, and
        // configuration goes ahead with the same path.
        val logPath = FileDirProvider().getDirPath() + File.separator + "VDisk.log"

        val file = File(logPath)
        if (!file.exists()) {
            try {
                file.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        log4jConfig.fileName = logPath
        log4jConfig.isUseFileAppender = true
        log4jConfig.isUseLogCatAppender = false
        // Each line holds the date, the level padded to five characters, the last two segments of
        // the logger name, then the message.
        log4jConfig.filePattern = "%d [%-5p %c{2}] - %m%n"

        // Rolls over at 1,048,576 bytes (1024 × 1024) and keeps at most five old files besides the
        // current one.
        val maxSize = 1024L * 1024
        log4jConfig.maxFileSize = maxSize
        log4jConfig.maxBackupSize = 5
        log4jConfig.isImmediateFlush = true
        log4jConfig.configure()
    }

    /**
     * The default process is named after the package, so a match means the main process; if no
     * running process has this pid the name stays empty and the result is false.
     */
    private fun isMainProcess(): Boolean {
        val pid = Process.myPid()
        val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        var processName = ""
        for (p in am.runningAppProcesses) {
            if (p.pid == pid) {
                processName = p.processName
                break
            }
        }
        return processName == packageName
    }

    fun restoreLastTurnBackTime() {
        lastTurnBackTime = SpUtils.getSpValue("base_app", "lastTurnBackTime", 0L)
    }

    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity?) {
        // The count is checked before it is raised, so only the step from zero started activities
        // to one calls onFirstActivityStarted. That call receives the last time the app went to
        // the background, or 0 if none was saved.
        if (activityCount == 0)
            activity?.let {
                onFirstActivityStarted(it, lastTurnBackTime)
            }

        ++activityCount
    }

    override fun onActivityResumed(activity: Activity?) {
    }

    override fun onActivityPaused(activity: Activity?) {
    }

    override fun onActivityStopped(activity: Activity?) {

        // Pre-decrement: a stop that takes the count from 1 to 0 records the current time as
        // lastTurnBackTime and persists it for the next launch.
        if (--activityCount == 0) {
            lastTurnBackTime = System.currentTimeMillis()
            SpUtils.putSpValue("base_app", "lastTurnBackTime", lastTurnBackTime)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
    }

    override fun onActivityDestroyed(activity: Activity?) {
    }


    private fun installRxErrorHandler() {
        // Wrapper exceptions are logged together with their cause and reported whole; a
        // CompositeException is split so each inner error is reported on its own; anything else is
        // reported as is.
        RxJavaPlugins.setErrorHandler { e ->
            if (e is UndeliverableException
                    || e is OnErrorNotImplementedException) {

                VLogger.instance.e("Uncaught", e.toString())
                VLogger.instance.e("Uncaught", e.cause)

                MobclickAgent.reportError(this@BaseApp, e)
            } else if (e is CompositeException) {
                VLogger.instance.e("Uncaught", e.toString())

                e.exceptions.forEach {
                    reportError(it)
                }
            } else {
                reportError(e)
            }
        }
    }

    private fun reportError(e: Throwable) {
        VLogger.instance.e("Uncaught", e)
        MobclickAgent.reportError(this, e)
    }

    protected open fun onFirstActivityStarted(activity: Activity, time: Long) {}
}

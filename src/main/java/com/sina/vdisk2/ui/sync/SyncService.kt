/*
 * Foreground service that keeps one ongoing notification showing the current download and upload
 * progress for the active account. onCreate creates the notification channel on Android O and
 * later and enters the foreground with a zero-progress text. It then subscribes to the account's
 * sorted download tasks and pending upload tasks and merges the first task of each into one line.
 * When both lists are empty, the service leaves the foreground and stops itself, and onDestroy
 * disposes the subscription. start() launches the service from any thread by running on the main
 * looper.
 */
package com.sina.vdisk2.ui.sync

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.sina.VDisk.R
import com.sina.mail.lib.common.base.BaseApp
import com.sina.mail.lib.common.utils.RxSchedulers
import com.sina.mail.lib.common.utils.VLogger
import com.sina.vdisk2.ui.auth.AccountManager
import com.sina.vdisk2.ui.main.MainActivity
import com.sina.vdisk2.ui.sync.download.DownloadManager
import com.sina.vdisk2.ui.sync.upload.UploadManager
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable

class SyncService : Service() {

    /**
     * Lazy because resources can only be read once the service's context is attached, after
     * property initializers run.
     */
    private val icon : Bitmap by lazy {
        BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)
    }
    private val notificationManager: NotificationManager by lazy {
        getSystemService(NOTIFICATION_SERVICE) as NotificationManager
    }
    /**
     * One builder is reused, so each buildNotification call changes and rebuilds the same builder;
     * its channel id matches the channel created below.
     */
    private val builder: NotificationCompat.Builder by lazy {
        NotificationCompat.Builder(this, "com.sina.vdisk2.notification.channel")
    }
    private lateinit var progressDisposable : Disposable


    override fun onBind(intent: Intent?): IBinder? {
        throw UnsupportedOperationException("Not yet implemented")
    }
    override fun onCreate() {
        super.onCreate()
        // Notification channels exist only from API 26. Both branches call startForeground with id
        // 11, the same id notify uses later, so updates replace this notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    "com.sina.vdisk2.notification.channel", "VDiskNotification", NotificationManager.IMPORTANCE_LOW
                ).apply {
                    description = "sina vdisk Notification"
                }
            )
            val notification = buildNotification("进度 0/0")
            // A service started through startForegroundService must call startForeground soon, or
            // the system stops the app.
            startForeground(11, notification)
        } else {
            val notification = buildNotification("进度 0/0")
            startForeground(11, notification)
        }
        // flatMapPublisher turns the current account into a stream of progress text built from
        // that account's tasks.
        progressDisposable = AccountManager.curAccount
            .subscribeOn(RxSchedulers.io)
            .flatMapPublisher {
                // Emits once both sources have emitted, then again whenever either list changes.
                Flowable.combineLatest(
                    DownloadManager.observeSortedTasks(it.uid),
                    UploadManager.observePendingTasks(it.uid)
                ){ downTasks,upTasks ->
                    var text = ""
                    if (downTasks.isNotEmpty()) {
                        val first = downTasks[0]
                        // The percent is an integer: 512 of 2048 bytes shows 25, and a task with 0
                        // bytes shows 0.
                        text += "正在下载（${ if (first.bytes > 0) ( first.downloadBytes * 100 ) / first.bytes else 0 }%）"
                    }
                    var text2 = ""
                    if (upTasks.isNotEmpty()) {
                        val first = upTasks[0]
                        text2 += "正在上传（${ if (first.bytes > 0) ( first.uploadBytes * 100 ) / first.bytes else 0 }%）"
                    }
                    "$text${if (text.isNotEmpty() && text2.isNotEmpty()) " " else ""}$text2"
                }
            }.distinctUntilChanged()
            .observeOn(RxSchedulers.main)
            .subscribe({
                if (it.isNotEmpty()) {
                    notificationManager.notify(11, buildNotification(it))
                } else {
                    // Empty text means neither list has a task, so the notification is removed and
                    // the service stops.
                    stopForeground(true)
                    stopSelf()
                }
        }, { e ->
                VLogger.instance.d("SyncService", Exception(e), true)
        })
    }

    override fun onDestroy() {
        progressDisposable.dispose()
        super.onDestroy()
    }
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                    NotificationChannel(
                            "com.sina.vdisk2.notification.channel", "VDiskNotification", NotificationManager.IMPORTANCE_LOW
                    ).apply {
                        description = "sina vdisk Notification"
                    }
            )
            val notification = buildNotification("进度 0/0")
            startForeground(11, notification)
        } else {
            val notification = buildNotification("进度 0/0")
           startForeground(11, notification)
        }
        // Keeps Service's default restart behaviour.
        return super.onStartCommand(intent, flags, startId)
    }

    private fun buildNotification(content : String) : Notification
    {
        // Tapping the notification opens MainActivity.
        val intent = Intent(this, MainActivity::class.java)
        return builder
                .setContentIntent(
                        PendingIntent.getActivity(this, 0, intent, 0)
                )
                .setLargeIcon(icon)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle("正在同步")
                .setContentText( content )
                .setAutoCancel(false)
                .setOngoing(true).build()
    }

    companion object {
        @JvmStatic
        @Synchronized
        fun start(){
            fun runStart() {
                try {
                    val intent = Intent(BaseApp.accessor.app, SyncService::class.java)
                    // Exceptions thrown when the system refuses the start, such as
                    // IllegalStateException, are logged rather than passed to the caller.
                    ContextCompat.startForegroundService(BaseApp.accessor.app, intent)
                } catch (e: Exception) {
                    VLogger.instance.d("SyncService", e, true)
                }
            }
            // Starting the service must happen on the main thread
            if (Looper.myLooper() === Looper.getMainLooper()) {
                runStart()
            } else {
                // Off the main thread, runStart is posted and runs later, so start returns before
                // the service is requested.
                android.os.Handler(Looper.getMainLooper()).post {
                    runStart()
                }
            }
        }
    }
}

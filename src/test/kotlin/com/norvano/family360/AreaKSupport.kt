// In the FCM stand-in's package: a message is made and handed over as LocalFcmServer does it.
package com.google.firebase.messaging

import android.content.Context
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.google.firebase.FirebaseApp
import com.norvano.family360.FMS
import com.norvano.family360.TestSupport

/** Pushes handed to the app's FMS, and waiting for work done on other threads. */
object AreaKSupport {
    /** A data message (with a notification block when title is given) to a new FMS on the main looper, as LocalFcmServer.deliver. */
    @JvmStatic fun push(vararg data: Pair<String, String>, title: String? = null) {
        // Calls dispatch directly on a new FMS with the app context. When title is given, the
        // notification carries that title and the body "body".
        FMS().dispatch(FirebaseApp.getInstance().applicationContext,
            RemoteMessage(hashMapOf(*data), title?.let { RemoteMessage.Notification(it, "body") }))
        TestSupport.idle()
    }

    /** Idles the main looper until cond holds (address lookup, Room, the local FCM endpoint run on threads of their own). */
    @JvmStatic fun until(cond: () -> Boolean) = check(TestSupport.settle(cond)) { "timed out" }

    /** WorkManager as its start-up provider makes it (Robolectric runs no providers; in-memory database), for block only. */
    @JvmStatic fun withWorkManager(context: Context, block: (WorkManager) -> Unit) {
        // Uses the default configuration, so work runs on WorkManager's own executors, unlike
        // TestSupport.initWorkManager, which runs work on the calling thread.
        val config = Configuration.Builder().build()
        // Installs this instance as the one WorkManager.getInstance returns.
        WorkManagerImpl.setDelegate(WorkManagerImpl(context, config, WorkManagerTaskExecutor(config.taskExecutor), true))
        // The finally block clears the delegate even if block throws, so later code does not get
        // this instance.
        try { block(WorkManager.getInstance(context)) } finally { WorkManagerImpl.setDelegate(null) }
    }
}

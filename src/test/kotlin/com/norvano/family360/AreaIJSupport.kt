package com.norvano.family360

import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import org.robolectric.RuntimeEnvironment
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import java.util.concurrent.Executor

/** Areas I and J: WorkManager set up for each test's Application, as the manifest's start-up provider sets it up on a device. */
object AreaIJSupport {
    /** Robolectric runs no content providers: initialise here, with work run on the calling thread once due (main looper time). */
    @JvmStatic fun initWorkManager(): WorkManagerImpl {
        val now = Executor { it.run() }
        val config = Configuration.Builder().setExecutor(now).setTaskExecutor(now).build()
        // An in-memory work database that the test thread (the main thread here) may query.
        val workManager = WorkManagerImpl(RuntimeEnvironment.getApplication(), config, WorkManagerTaskExecutor(now), true)
        WorkManagerImpl.setDelegate(workManager)
        return workManager
    }
}

package com.norvano.family360.services

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters

/**
 * Background location work: listens for fixes for BackgroundWorkDuration milliseconds (30 s unless
 * given) and publishes each one. Fails when no provider is on or permission is missing.
 */
class BackgroundWork(val context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): ListenableWorker.Result {
        val listener = GpsService.FixListener(context)
        if (!GpsService.requestUpdates(context, listener, 0, 0f)) return ListenableWorker.Result.failure()
        try {
            Thread.sleep(inputData.getLong("BackgroundWorkDuration", 30_000))
        } catch (e: InterruptedException) {
        } finally {
            GpsService.stopUpdates(context, listener)
        }
        return ListenableWorker.Result.success()
    }
}

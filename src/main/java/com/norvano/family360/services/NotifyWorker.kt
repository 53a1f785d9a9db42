/*
 * Runs as a WorkManager job that posts one free-trial reminder, chosen by the DBEventIDTag integer
 * in its input data, and only for users who are not premium. Stage 0 welcomes the user once,
 * stages 1 and 2 pass 14 and 3 to the trial text and open PremiumPurchases, and stage 3 announces
 * expiry with the extra true flag.
 */
package com.norvano.family360.services

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.norvano.family360.R
import com.norvano.family360.StartLimitedTrial
import com.norvano.family360.activities.PremiumPurchases
import com.norvano.family360.other.UserValidation
import com.norvano.family360.other.Utils

class NotifyWorker(val context: Context, params:WorkerParameters): Worker(context, params) {

    override fun doWork(): ListenableWorker.Result {
        // The default of -1 matches no branch, so input without the tag posts nothing.
        val eventId = inputData.getInt("DBEventIDTag", -1)

        if (!Utils.premiumUser()) {

            when (eventId) {
                0 -> {
                    // The stored flag keeps the welcome from repeating if stage 0 runs again.
                    if(!Utils.getBoolFromPrefs("shownFreeTrialScreen")) {
                        UserValidation.showNotification(context, context.getString(R.string.welcome), context.getString(R.string.your_limited_nfree_trial_of_n_days_begins_now, 21),
                            StartLimitedTrial::class.java)
                        Utils.putValue("shownFreeTrialScreen", true)
                    }
                }
                1 -> {
                    UserValidation.showNotification(context, context.getString(R.string.upgrade_subscription), context.getString(R.string.your_limited_nfree_trial_of_n_days_begins_now, 14),
                        PremiumPurchases::class.java)
                }
                2 -> {
                    UserValidation.showNotification(context, context.getString(R.string.upgrade_subscription), context.getString(R.string.your_limited_nfree_trial_of_n_days_begins_now, 3),
                        PremiumPurchases::class.java)
                }
                3 -> {
                    UserValidation.showNotification(context, context.getString(R.string.trial_expired), context.getString(R.string.trial_ended_sub_text),
                        StartLimitedTrial::class.java, true)
                }

            }
        }

        // Success is reported in every case, so WorkManager never retries this job.
        return ListenableWorker.Result.success()

    }

}

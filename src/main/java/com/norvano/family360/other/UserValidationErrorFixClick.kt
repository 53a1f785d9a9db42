/*
 * Handles a tap on a location-error notice. For the signed-in user's own record, it opens the
 * matching settings screen after a confirm dialog. For another member, it fetches that member's
 * contact number and offers a pre-filled SMS. The alert text and SMS body arrive in Ref holders
 * and are read at tap time, so they reflect whatever the holders contain then, not when the
 * listener was built.
 */
package com.norvano.family360.other

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.norvano.family360.R
import com.norvano.family360.activities.CircleSettings
import com.norvano.family360.apiClient.Presenter
import com.norvano.family360.apiClient.References
import com.norvano.family360.dataModels.ModelLocation
import kotlin.jvm.internal.Ref

internal class UserValidationErrorFixClick(
  private val location: ModelLocation,
  private val activity: FragmentActivity,
  private val alertMessage: Ref.ObjectRef<String>,
  private val smsBody: Ref.ObjectRef<String>
) : View.OnClickListener {

  /**
   * The user's own location gets a fix chosen by its error code; another member's location instead
   * offers to send that member an SMS.
   */
  override fun onClick(v: View?) {
    // Utils.getUid returns "Unknown" when signed out, so a signed-out tap goes to the other-member
    // branch.
    if (location.uid == Utils.getUid()) {
      // Error codes other than 1, 4 and 7 do nothing on tap.
      when (location.errorCode) {
        1 -> {
          // Code 1 skips the dialog and goes straight to the battery-optimisation request, which
          // does nothing below API 23.
          Utils.requestIgnoreBatteryOptimization(activity)
        }

        4 -> {
          // The dialog callback gets true for the confirming button; only then is CircleSettings
          // opened with the current circle id, which may be null.
          UserValidation.showAlert(
            activity, activity.getString(R.string.fix_location_tracking).toString(),
            alertMessage.element, activity.getString(R.string.fix_it), true
          ) {
            if (it)
              activity.startActivity(
                Intent(activity, CircleSettings::class.java)
                  .putExtra("selectedCircle", Utils.currentSelectedCircle())
              )
          }
        }

        7 -> {
          // Code 7 uses the same dialog but opens the system location-source settings.
          UserValidation.showAlert(
            activity, activity.getString(R.string.fix_location_tracking),
            alertMessage.element, activity.getString(R.string.fix_it), true
          ) {
            if (it)
              activity.startActivity(Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS))
          }
        }

        else -> {}
      }

    } else {
      // The contact number is fetched first, so the dialog appears only once the request answers;
      // a null reply still shows it with a fixed number.
      Presenter.taskForGETRequest(
        References.getUrl(References.contactInfo(location.uid!!)),
        String::class.java
      ) { m: String?, _: String? ->
        val number = m ?: "0000"
        // Only the button text differs from the own-location dialogs; smsBody is read when the
        // button is pressed.
        UserValidation.showAlert(
          activity,
          activity.getString(R.string.fix_location_tracking).toString(),
          alertMessage.element,
          activity.getString(R.string.send_sms), true
        ) {
          if (it) {
            // The smsto URI with sms_body opens a pre-filled message for the user to send.
            Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$number")).also {
              it.putExtra("sms_body", smsBody.element)
              activity.startActivity(it)
            }
          }
        }
      }
    }
  }
}

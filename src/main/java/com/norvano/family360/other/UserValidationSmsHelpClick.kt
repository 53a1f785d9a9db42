/*
 * On tap, fetches the member's contact number, then picks an alert text and an SMS body from
 * showEnable, connectionIssue and battery, and shows a custom dialog whose button opens a
 * pre-filled SMS. All texts are built inside the response callback, so the dialog appears only
 * after the request answers.
 */
package com.norvano.family360.other

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.norvano.family360.R
import com.norvano.family360.apiClient.Presenter
import com.norvano.family360.apiClient.References
import com.norvano.family360.dataModels.ModelLocation
import kotlin.jvm.internal.Ref

internal class UserValidationSmsHelpClick(
  private val location: ModelLocation,
  private val showEnable: Boolean,
  private val activity: FragmentActivity,
  private val connectionIssue: Boolean,
  private val battery: Float?
) : View.OnClickListener {

  /**
   * The member's number is fetched first, then the alert and SMS texts are built from the flags
   * and shown in a dialog offering to text them.
   */
  override fun onClick(v: View?) {
    Presenter.taskForGETRequest(
      References.getUrl(References.contactInfo(location.uid!!)),
      String::class.java
    ) { number: String?, _: String? ->
      var alertMessage = ""
      // The button lambda reads smsBody.element when it is pressed, after all the appends below.
      val smsBody = Ref.ObjectRef<String>()
      smsBody.element = ""

      // With neither flag set, both texts stay empty and the alert shows only any battery line.
      if (showEnable) {
        alertMessage = activity.getString(R.string.show_enable_i)
        smsBody.element = activity.getString(R.string.show_enable_ii)
      }
      if (connectionIssue) {
        alertMessage = activity.getString(R.string.connection_issue_i)
        smsBody.element = activity.getString(R.string.connection_issue_ii)
      }
      // When both flags are set, this replaces the single-issue texts set above, so it must stay
      // after those two checks.
      if (showEnable && connectionIssue) {
        alertMessage = activity.getString(R.string.show_connection_i)
        smsBody.element = activity.getString(R.string.show_connection_ii)
      }
      // Below 20 the low-battery line is appended rather than replacing; e.g. a connection issue
      // at 15 gives both lines.
      if (battery!! < 20.0) {
        alertMessage = "${alertMessage}\n${activity.getString(R.string.low_battery_i)}"
        smsBody.element =
          "${smsBody.element}\n${activity.getString(R.string.low_battery_ii)}"
      }
      // The help line is always appended, so with no flag and enough battery the SMS body starts
      // with a newline.
      smsBody.element = "${smsBody.element}\n${activity.getString(R.string.more_help_i)}"
      activity.let {
        // Inflated with no parent because the builder takes the view as the dialog's content.
        val dialogBinding =
          LayoutInflater.from(it).inflate(R.layout.alert_custom_dialog, null)
        dialogBinding.findViewById<TextView>(R.id.head)
          .setText(activity.getString(R.string.fix_location_tracking))
        dialogBinding.findViewById<TextView>(R.id.text).setText(alertMessage)
        // Only a positive button is set, so the dialog otherwise closes by back press or an
        // outside tap.
        MaterialAlertDialogBuilder(activity).setView(dialogBinding)
          .setPositiveButton(
            activity
              .getString(R.string.send_sms),
            start@{ icv, _ ->
              Intent(
                Intent.ACTION_SENDTO,
                Uri.parse("smsto:${number ?: ""}")
              )
                .also {
                  // A null number gives an smsto URI with no recipient, leaving the choice of
                  // recipient to the user.
                  it.putExtra(
                    "sms_body",
                    smsBody.element
                  )
                  activity?.startActivity(it)
                }
              // Closes the dialog after handing off to the messaging app.
              icv.dismiss()
            }).show()
      }
    }
  }

}

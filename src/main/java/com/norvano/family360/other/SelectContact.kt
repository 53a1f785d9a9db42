/*
 * Runs a contact-phone picker as soon as it is created and reads the chosen number in
 * onActivityResult. It then builds a status text from the ModelLocation extra and sends that text
 * by SMS, or by WhatsApp when the flag extra is set. The activity finishes on any result, so the
 * user comes back to whatever screen started it.
 */
package com.norvano.family360.other

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.norvano.family360.R
import com.norvano.family360.dataModels.ModelLocation

/**
 * Lets the user pick a contact's number, then opens an SMS (or, with extra "whatsapp", a WhatsApp
 * chat) to it, filled with the status of the member passed as "userInformation". Shows no screen
 * of its own and finishes after the pick.
 */
class SelectContact : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Launches only on a fresh start; after recreation the picker is already pending, and
        // launching again would stack a second picker.
        if (savedInstanceState == null)
            startActivityForResult(Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), PICK_CONTACT)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val contact = data?.data
        // A cancel, another request code or an empty result skips sending but still reaches finish
        // below.
        if (requestCode == PICK_CONTACT && resultCode == RESULT_OK && contact != null) {
            contentResolver.query(contact, arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER), null, null, null)?.use {
                // Only the first row is read; a null number sends nothing.
                if (it.moveToFirst()) it.getString(0)?.let { number -> send(number) }
            }
        }
        finish()
    }

    private fun send(number: String) {
        @Suppress("DEPRECATION")
        val location = intent.getSerializableExtra("userInformation") as ModelLocation? ?: return
        val message = statusMessage(location)
        if (intent.getBooleanExtra("whatsapp", false)) {
            // Only digits are kept for the phone parameter, so "+1 (555) 010-2000" becomes
            // "15550102000"; the message is URL-encoded for the text parameter.
            val chat = Intent(Intent.ACTION_VIEW,
                Uri.parse("https://api.whatsapp.com/send?phone=" + number.filter { it.isDigit() } + "&text=" + Uri.encode(message)))
                .setPackage("com.whatsapp")
            try {
                startActivity(chat)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(this, getString(R.string.whatsapp_has_not_been), Toast.LENGTH_LONG).show()
            }
        } else {
            // The smsto URI plus sms_body opens the messaging app with the text filled in, ready
            // for the user to send.
            startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$number")).putExtra("sms_body", message))
        }
    }

    /**
     * Name, last update time, battery, address and a maps link, one per line; missing parts are
     * left out.
     */
    private fun statusMessage(location: ModelLocation): String {
        // The time comes from the timestamp map under Constants.firebase_update_timestamp and is
        // formatted by Utils.setTime, for example as its "today at 3:05 PM" form.
        val time = location.updateTimeStamp?.get(Constants.firebase_update_timestamp)
            ?.let { getString(R.string.last_update_) + " " + Utils.setTime(it) }
        // listOfNotNull drops a missing name, time, battery or address, while the maps line is
        // always added.
        return listOfNotNull(location.userName, time, location.battery, location.address,
            Constants.geoOpen + location.latitude + "," + location.longitude).joinToString("\n")
    }

    companion object {
        private const val PICK_CONTACT = 1
    }
}

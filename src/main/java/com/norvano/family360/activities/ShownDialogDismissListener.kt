/*
 * Dialog click listener that stores true under a fixed key and then dismisses the dialog. The flag
 * is written before dismissal and regardless of which button was pressed.
 */
package com.norvano.family360.activities

import android.content.DialogInterface
import com.norvano.family360.other.Utils

internal object ShownDialogDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface?, which: Int) {
        Utils.putValue("shownTrackActivityDialog", true)
        dialogInterface!!.dismiss()
    }
}

/*
 * Dialog click listener whose handler does nothing with the dialog or the clicked button.
 */
package com.norvano.family360.activities

import android.content.DialogInterface

internal object NoOpDialogClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface?, which: Int) {
    }
}

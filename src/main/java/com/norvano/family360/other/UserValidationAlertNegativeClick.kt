/*
 * A dialog button listener that turns a press into a false result for the caller's optional
 * callback.
 */
package com.norvano.family360.other

import android.content.DialogInterface

internal class UserValidationAlertNegativeClick(
  private val callback: ((success: Boolean) -> Unit)?
) : DialogInterface.OnClickListener{

  /**
   * Reports false to the callback without reading which; a null callback is skipped.
   */
  override fun onClick(dialog: DialogInterface?, which: Int) {
    callback?.let { it(false) }
  }

}

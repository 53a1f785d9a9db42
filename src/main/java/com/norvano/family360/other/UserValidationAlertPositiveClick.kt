/*
 * A dialog button listener that turns a press into a true result for the caller's optional
 * callback.
 */
package com.norvano.family360.other

import android.content.DialogInterface

internal class UserValidationAlertPositiveClick(
  private val callback: ((success: Boolean) -> Unit)?
) : DialogInterface.OnClickListener{

  /**
   * Reports true to the callback whatever button index arrives; a null callback is skipped.
   */
  override fun onClick(i: DialogInterface?, which: Int) {
    callback?.let { it(true) }
  }

}

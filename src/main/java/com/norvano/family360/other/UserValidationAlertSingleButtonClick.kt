/*
 * A dialog button listener that reports true to the caller's optional callback, exactly as the
 * positive-button listener does.
 */
package com.norvano.family360.other

import android.content.DialogInterface

internal class UserValidationAlertSingleButtonClick(
  private val callback: ((success: Boolean) -> Unit)?
) :DialogInterface.OnClickListener{

  /**
   * Reports true to the callback without reading which; a null callback is skipped.
   */
  override fun onClick(i: DialogInterface?, which: Int) {
    callback?.let { it(true) }
  }

}

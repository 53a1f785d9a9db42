/*
 * Callback that accepts a success flag and an error message and ignores both.
 */
package com.norvano.family360.activities

internal object NoOpBooleanStringFunction : (Boolean, String?) -> Unit {
    override fun invoke(success: Boolean, error: String?) {
        // no op
    }
}

/*
 * Inspects and captures a view tree under Robolectric. visibleTexts walks the tree collecting each
 * visible label, and capture draws the decor view into a bitmap and writes it as a PNG.
 */
package com.norvano.family360

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import java.io.FileOutputStream

/** Helpers for looking at a screen under Robolectric (needs @GraphicsMode(NATIVE) for real pixels). */
object Screens {
    @JvmStatic
    fun visibleTexts(root: View): List<String> {
        val out = mutableListOf<String>()
        fun walk(v: View) {
            // An invisible or gone view hides its whole subtree, since the walk stops there.
            if (v.visibility != View.VISIBLE) return
            // A TextView with text gives "Class: text". Any other leaf, including an empty
            // TextView, gives "Class [description]" when it has a content description.
            if (v is TextView && v.text.isNotEmpty()) out += "${v.javaClass.simpleName}: ${v.text}"
            else if (v !is ViewGroup && v.contentDescription != null) out += "${v.javaClass.simpleName} [${v.contentDescription}]"
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    /** Draws the activity's window (decor view) into a bitmap and writes it as PNG. */
    @JvmStatic
    fun capture(activity: Activity, png: File): Bitmap {
        val decor = activity.window.decorView
        // Needs a laid-out decor view; a zero width or height makes createBitmap throw.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        png.parentFile?.mkdirs()
        FileOutputStream(png).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return bitmap
    }
}

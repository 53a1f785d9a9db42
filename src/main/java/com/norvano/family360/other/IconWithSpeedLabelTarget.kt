/*
 * A Glide target that, when an image arrives, puts it in the icon view and then renders the view
 * held in viewRef to a bitmap through CircleMap.createDrawableFromView.
 */
package com.norvano.family360.other

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.request.target.ImageViewTarget
import com.norvano.family360.activities.CircleMap

import kotlin.jvm.internal.Ref

class IconWithSpeedLabelTarget(
    private val iconView: ImageView, private val bitmapRef: Ref.ObjectRef<Bitmap?>, private val activity: Activity,
    private val viewRef: Ref.ObjectRef<View>, private val callback: (bitmap: Bitmap) -> Unit, targetView: ImageView
) : ImageViewTarget<Drawable?>(targetView) {

    override fun setResource(resource: Drawable?) {
        this.iconView.setImageDrawable(resource)
        // The drawable is set first so the rendered bitmap contains it. The result goes into the
        // shared bitmapRef and reaches the callback only when it is non-null.
        this.bitmapRef.element = CircleMap.createDrawableFromView(this.activity, this.viewRef.element)
        bitmapRef.element?.let(callback)
    }

}

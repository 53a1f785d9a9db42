/*
 * Wraps the map's own view in a FrameLayout whose dispatchTouchEvent calls the registered listener
 * on each press or drag before passing the event on. The hosting screen therefore learns of the
 * gesture while the map still receives it.
 */
package com.norvano.family360.other

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.gms.maps.SupportMapFragment

/**
 * A map inside a scroll view: each touch on the map is reported first, so the screen can stop the
 * scroll view from taking over the gesture.
 */
class WorkaroundMapFragment : SupportMapFragment() {
    private var touchListener: OnTouchListener? = null

    fun setListener(listener: OnTouchListener) {
        touchListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val map = super.onCreateView(inflater, container, savedInstanceState)
        val wrapper = object : FrameLayout(inflater.context) {
            override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
                // Only down and move are reported, not up or cancel. The event always continues to
                // the map, because super is called either way. With no listener set, nothing is
                // reported.
                if (ev.action == MotionEvent.ACTION_DOWN || ev.action == MotionEvent.ACTION_MOVE) touchListener?.onTouch()
                return super.dispatchTouchEvent(ev)
            }
        }
        map?.let { wrapper.addView(it) }
        return wrapper
    }

    interface OnTouchListener {
        fun onTouch()
    }
}

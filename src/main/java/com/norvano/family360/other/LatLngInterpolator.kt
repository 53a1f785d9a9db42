/*
 * Gives a position part way between two points by spherical linear interpolation. Both points
 * become unit vectors on the sphere, those vectors are blended with weights taken from the central
 * angle, and the blend is turned back into degrees, so equal steps in fraction cover equal arc
 * lengths.
 */
package com.norvano.family360.other

import com.google.android.gms.maps.model.LatLng
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * A point between two positions for a fraction from 0 (from) to 1 (to).
 */
interface LatLngInterpolator {
    fun interpolate(fraction: Float, from: LatLng, to: LatLng): LatLng

    /**
     * Moves along the great circle through both points, at an even speed over the sphere.
     */
    class Spherical : LatLngInterpolator {
        override fun interpolate(fraction: Float, from: LatLng, to: LatLng): LatLng {
            val fromLat = Math.toRadians(from.latitude)
            val fromLng = Math.toRadians(from.longitude)
            val toLat = Math.toRadians(to.latitude)
            val toLng = Math.toRadians(to.longitude)
            // Central angle between the points (haversine form).
            val angle = 2 * asin(sqrt(sin((toLat - fromLat) / 2).let { it * it } +
                    cos(fromLat) * cos(toLat) * sin((toLng - fromLng) / 2).let { it * it }))
            val sinAngle = sin(angle)
            // When the points coincide or nearly do, sinAngle is close to zero and the weights
            // below would divide by it, so from is returned for every fraction; the same happens
            // for points almost opposite each other.
            if (sinAngle < 1E-6) return from
            // At fraction 0, a is 1 and b is 0, giving from; at fraction 1 it is the reverse,
            // giving to. For example, an angle of 0.1 rad at fraction 0.5 gives a = b ≈ 0.5006.
            val a = sin((1 - fraction) * angle) / sinAngle
            val b = sin(fraction * angle) / sinAngle
            // Weighted sum of the two unit vectors, turned back into latitude and longitude.
            val x = a * cos(fromLat) * cos(fromLng) + b * cos(toLat) * cos(toLng)
            val y = a * cos(fromLat) * sin(fromLng) + b * cos(toLat) * sin(toLng)
            val z = a * sin(fromLat) + b * sin(toLat)
            // atan2 keeps latitude within -90..90 and longitude within -180..180, so a path across
            // the 180° meridian comes out wrapped rather than out of range.
            return LatLng(Math.toDegrees(atan2(z, sqrt(x * x + y * y))), Math.toDegrees(atan2(y, x)))
        }
    }
}

/*
 * Turns a directions JSON answer into lists of points. parse walks routes, then legs, then steps,
 * and decodePoly expands each step's encoded polyline into lat/lng maps that are appended to that
 * route's list, so each route ends up as a single flat path in the order of its legs and steps.
 */
package com.norvano.family360.other

import org.json.JSONException
import org.json.JSONObject

/**
 * Reads the routes of a directions answer.
 */
class PathJSONParser {

    /**
     * One list of points per route, from the encoded polyline of every step of every leg. Each
     * point is a map with "lat" and "lng". Null when the answer does not have that shape.
     */
    fun parse(jObject: JSONObject): List<List<HashMap<String, Double>>>? = try {
        val routes = ArrayList<List<HashMap<String, Double>>>()
        val jRoutes = jObject.getJSONArray("routes")
        for (i in 0 until jRoutes.length()) {
            // One path per route; the points of all its legs and steps are added to it in order.
            val path = ArrayList<HashMap<String, Double>>()
            val jLegs = jRoutes.getJSONObject(i).getJSONArray("legs")
            for (j in 0 until jLegs.length()) {
                val jSteps = jLegs.getJSONObject(j).getJSONArray("steps")
                for (k in 0 until jSteps.length()) {
                    path.addAll(decodePoly(jSteps.getJSONObject(k).getJSONObject("polyline").getString("points")))
                }
            }
            routes.add(path)
        }
        routes
    } catch (e: JSONException) {
        null
    }

    /**
     * Encoded polyline: latitude and longitude alternate, each the change from the previous point
     * in 1e-5 degrees, sign folded into the lowest bit, written in 5-bit groups offset by 63 with
     * 0x20 marking that another group follows.
     */
    private fun decodePoly(encoded: String): List<HashMap<String, Double>> {
        val points = ArrayList<HashMap<String, Double>>()
        var index = 0
        // Running totals for latitude (index 0) and longitude (index 1); each decoded value is a
        // change added to them.
        val position = IntArray(2)
        while (index < encoded.length) {
            for (n in 0..1) {
                var shift = 0
                var result = 0
                var b: Int
                do {
                    // For example, the character '?' yields 0. A group value of 32 or more carries
                    // the continuation bit, so another character follows for the same number.
                    b = encoded[index++].code - 63
                    result = result or ((b and 0x1f) shl shift)
                    shift += 5
                } while (b >= 0x20)
                // Zigzag decoding: odd results are negative. Result 3 gives (1).inv() = -2, and
                // result 4 gives 2.
                position[n] += if (result and 1 != 0) (result shr 1).inv() else result shr 1
            }
            // For example, a running latitude of 3850000 becomes 38.5 degrees.
            points.add(hashMapOf("lat" to position[0] / 1E5, "lng" to position[1] / 1E5))
        }
        return points
    }
}

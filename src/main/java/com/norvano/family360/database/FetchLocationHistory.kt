/*
 * Turns an ordered list of location samples into a timeline of stops and trips, tagged at each
 * date change. processHistory walks neighbouring pairs of samples. A sample held for at least ten
 * minutes becomes a stop entry. Pairs moving at 0.15 m/s or more build up a pending trip, and a
 * slower pair or a stop flushes that trip through processPendingTripAndAddToList. Both methods
 * append to the shared finalTimeLineList, which processHistory clears first and then reverses and
 * tags before returning it.
 */
package com.norvano.family360.database

import android.location.Location
import android.text.format.DateFormat
import com.norvano.family360.dataModels.ModelHistory
import com.norvano.family360.dataModels.ModelTimeLine
import com.norvano.family360.other.Utils
import java.util.ArrayList
import java.util.Calendar

class FetchLocationHistory {
    /**
     * processHistory returns this same object, so a later call clears and refills a list that an
     * earlier caller may still hold.
     */
    private var finalTimeLineList: ArrayList<ModelTimeLine> = ArrayList()

    /**
     * Summarises a pending trip of at least two points as one timeline entry, dated by the first
     * point's timeStamp map. Max and average speed are set only when above 3 and otherwise keep
     * the model's default.
     */
    private fun processPendingTripAndAddToList(walkPoints: ArrayList<ModelHistory>?) {
        if (walkPoints!!.size > 1) {
            val timeStamp: Long = walkPoints[0].timeStamp?.get("timeStamp") as Long
            val totalDistance: String = Utils.calculateDistance(walkPoints)
            val totalTime: String = Utils.calculateTime(walkPoints)
            val mapUrl: String = Utils.generateMapUrl(walkPoints)
            val walkTimeLineModel = ModelTimeLine(totalTime, mapUrl, totalDistance, timeStamp)
            if (Utils.getMaxSpeed(walkPoints) > 3) {
                walkTimeLineModel.maxSpeed = Utils.getSpeed(Utils.getMaxSpeed(walkPoints))
            }
            val averageSpeed = Utils.getAverageSpeed(walkPoints)
            if (averageSpeed > 3) {
                walkTimeLineModel.averageSpeed = Utils.getSpeed(averageSpeed)
            }
            finalTimeLineList.add(walkTimeLineModel)
        }
    }

    fun processHistory(tempList: List<ModelHistory>, singleDay: Boolean): ArrayList<ModelTimeLine> {
        finalTimeLineList.clear()
        val walkPoints: ArrayList<ModelHistory> = ArrayList()
        for (i in tempList.indices) {
            if (i + 1 < tempList.size) {
                val history1: ModelHistory = tempList[i]
                val history2: ModelHistory = tempList[i + 1]
                if (history1.timeStamp?.get("timeStamp") != null) {
                    // A sample whose tillTimeStamp is at least 600000 ms after its arrival is a
                    // stop. For example, arrival 1000 and till 700000 differ by 699000, so any
                    // pending trip is closed first and a stop entry is added.
                    if (history1.tillTimeStamp != 0L && history1.tillTimeStamp - history1.timeStamp?.get(
                            "timeStamp"
                        )!! >= 60000 * 10
                    ) {
                        if (walkPoints.size > 1) processPendingTripAndAddToList(walkPoints)
                        walkPoints.clear()
                        finalTimeLineList.add(
                            ModelTimeLine(
                                history1.currentAddress,
                                history1.timeStamp,
                                history1.accuracy.toString(),
                                history1.longitude.toString(),
                                history1.latitude.toString(),
                                history1.tillTimeStamp
                            )
                        )
                    }
                    // Speed is measured from when history1 was left (its tillTimeStamp, or its
                    // arrival when that is 0) to history2's arrival.
                    var departureTime: Long = history1.tillTimeStamp
                    if (departureTime == 0L) departureTime = history1.timeStamp?.get("timeStamp")!!
                    var startTime: Long? = 0L
                    if (history2.timeStamp != null) startTime = history2.timeStamp!!.get("timeStamp") ?: 0L
                    val prevLocation = Location("")
                    prevLocation.latitude = history1.latitude!!.toDouble()
                    prevLocation.longitude = history1.longitude!!.toDouble()
                    val currentLocation = Location("")
                    currentLocation.latitude = history2.latitude!!.toDouble()
                    currentLocation.longitude = history2.longitude!!.toDouble()
                    // Pairs with identical times are skipped, so an exactly zero interval never
                    // reaches the speed division.
                    if (departureTime != startTime) {
                        val currentDistance = prevLocation.distanceTo(currentLocation)
                        val timeDif: Long = (startTime!! - departureTime)
                        // timeDif is truncated to whole seconds: 30 m over 120500 ms becomes 30 /
                        // 120 = 0.25 m/s.
                        val metresPerSecond = currentDistance / (timeDif / 1000)
                        // Both points of a moving pair are appended, so a sample shared by
                        // consecutive moving pairs appears twice in the trip.
                        if (metresPerSecond >= 0.15) {
                            walkPoints.add(history1)
                            walkPoints.add(history2)
                        } else {
                            if (walkPoints.size > 1) processPendingTripAndAddToList(walkPoints)
                            walkPoints.clear()
                        }
                    }
                }
            } else if (i == tempList.size - 1) {
                // The final sample has no successor. It becomes a stop only when it has a
                // tillTimeStamp, and that stop's till value is -1 unless singleDay is set.
                val history = tempList[i]
                println(history.currentAddress)
                println(history.timeStamp)
                println(history.tillTimeStamp)
                if (history.tillTimeStamp != 0L) {
                    if (walkPoints.size > 1) processPendingTripAndAddToList(walkPoints)
                    walkPoints.clear()
                    if (!singleDay) {
                        finalTimeLineList.add(
                            ModelTimeLine(
                                history.currentAddress,
                                history.timeStamp,
                                history.accuracy.toString(),
                                history.longitude.toString(),
                                history.latitude.toString(),
                                -1
                            )
                        )
                    } else {
                        finalTimeLineList.add(
                            ModelTimeLine(
                                history.currentAddress,
                                history.timeStamp,
                                history.accuracy.toString(),
                                history.longitude.toString(),
                                history.latitude.toString(),
                                history.tillTimeStamp
                            )
                        )
                    }
                }
                // Closes a trip that is still open at the end of the input.
                if (walkPoints.size > 1) {
                    processPendingTripAndAddToList(walkPoints)
                    walkPoints.clear()
                }
            }
        }


        // Reverses build order, so entries run from the last input sample to the first.
        finalTimeLineList.reverse()
        var prevTime: String? = null
        for (item in finalTimeLineList) {
            var finalTime = Utils.getTimeStampFromHash(item.timeStamp)
            // A positive walkStartTime takes precedence over the hashed timeStamp when dating the
            // entry.
            if (item.walkStartTime > 0) finalTime = item.walkStartTime
            if (finalTime != null) {
                val cal: Calendar = Calendar.getInstance()
                cal.setTimeInMillis(finalTime)
                val date: String = DateFormat.format("dd-MM-yyyy", cal).toString()
                // Only the first entry of each local calendar day is tagged: entries dated 05-03,
                // 05-03 and 04-03 tag the first and the third.
                if (date != prevTime) {
                    prevTime = date
                    //add label

                    item.isShowTag = true
                }
            }
        }
        return finalTimeLineList
    }
}

/*
 * Value key of user id, date and id, compared by all three fields.
 */
package com.norvano.family360.dataModels

data class HistoryId(
    val userId: String,
    val date: String,
    val id: String)

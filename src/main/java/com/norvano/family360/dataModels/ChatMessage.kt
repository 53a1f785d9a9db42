package com.norvano.family360.dataModels

/**
 * One chat message. Defaults give the no-arg constructor Gson needs when a message is read back.
 * seen is false when a message is sent.
 */
class ChatMessage(
    var messageText: String? = null,
    var refKey: String? = null,
    var fromUid: String? = null,
    var toUid: String? = null,
    var seen: Boolean = false,
    var timeStamp: Long = 0,
    var isAGroup: Boolean = false,
    var sendersName: String? = null,
    var sendToName: String? = null
) {
    /**
     * The map written to the database. Its keys are the field names, so Gson reads it back into a
     * ChatMessage.
     */
    fun convert(): Map<String, Any?> = hashMapOf(
        "messageText" to messageText,
        "refKey" to refKey,
        "fromUid" to fromUid,
        "toUid" to toUid,
        "seen" to seen,
        "timeStamp" to timeStamp,
        "isAGroup" to isAGroup,
        "sendersName" to sendersName,
        "sendToName" to sendToName
    )
}

package com.norvano.family360.dataModels

/**
 * The important-notice screen's content. action is "openUrl" (opens link) or "oneTimeInfo";
 * richContent means subText is HTML. Defaults give the no-arg constructor.
 */
class ModelTempScreenInfo(
    var text: String? = null,
    var subText: String? = null,
    var actionText: String? = null,
    var richContent: Boolean = false,
    var skippable: Boolean = false,
    var action: String? = null,
    var link: String? = null
)

package com.norvano.family360.dataModels

/**
 * The news banner. link is optional; without a message nothing is shown.
 */
class ModelNews(var message: String? = null, var link: String? = null)

package com.norvano.family360.dataModels

/**
 * One emergency contact slot; either value may be missing.
 */
class ModelEmergencyContact(var email: String? = null, var number: String? = null)

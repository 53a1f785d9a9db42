/*
 * Pairs an Int resource value with a description; both are mutable.
 */
package com.norvano.family360.dataModels

class PlaceIcon(var res: Int,  var desc: String)

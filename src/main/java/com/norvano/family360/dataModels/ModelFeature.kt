package com.norvano.family360.dataModels

/**
 * A feature card in the member list: its title, its description and its number.
 */
class ModelFeature(var title: String? = null, var description: String? = null, var id: Int = 0)

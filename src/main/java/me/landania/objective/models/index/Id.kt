/*
 * A serializable wrapper for one String, written under the JSON key id.
 */
package me.landania.objective.models.index

import kotlinx.serialization.Serializable

@Serializable
data class Id(
    val id: String
)

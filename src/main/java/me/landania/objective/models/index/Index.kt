package me.landania.objective.models.index

import kotlinx.serialization.Serializable

/**
 * An index, as listed in [Indexes].
 */
@Serializable
data class Index(
    val id: String
)

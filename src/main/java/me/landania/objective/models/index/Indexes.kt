package me.landania.objective.models.index

import kotlinx.serialization.Serializable
import me.landania.objective.models.Pagination

/**
 * A page of indexes together with its pagination info.
 */
@Serializable
data class Indexes(
    val indexes: List<Index>,
    val pagination: Pagination
)

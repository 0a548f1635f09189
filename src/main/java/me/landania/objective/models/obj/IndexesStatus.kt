/*
 * Lets a list of index id and status pairs be read as a map.
 */
package me.landania.objective.models.obj

import kotlinx.serialization.Serializable
import me.landania.objective.models.index.IndexStatus

/**
 * The map is built once from indexes, and a repeated indexId keeps its last status.
 */
@Serializable
data class IndexesStatus(
    val indexes: List<IndexIdStatus>
) : Map<String, IndexStatus> by (indexes.associate { it.indexId to it.status })

/*
 * Wraps one page of search results and exposes them as a read-only map from id to object data.
 */
package me.landania.objective.models.obj

import kotlinx.serialization.Serializable
import me.landania.objective.models.Pagination

/**
 * The delegated map is built once at construction, so for duplicate ids the later result wins.
 */
@Serializable
data class SearchResultsResponse<T>(
    val results: List<ObjectContainer<T>>,
    val pagination: Pagination
) : Map<String, T> by results.associate({ it.id to it.objectData })

package me.landania.objective.models

import kotlinx.serialization.Serializable

/**
 * The pagination details about the current data set when querying
 * objects.
 *
 * @property[next] a link that points to the next page of data.
 * @property[prev] a link that points to the prev page of data.
 */
@Serializable
public data class Pagination(
    val next: String? = null,
    val prev: String? = null,
) {
    /**
     * The empty companion allows internal extensions on Pagination; both links default to null, so
     * a missing field deserializes fine.
     */
    internal companion object
}

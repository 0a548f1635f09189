package me.landania.objective.models

import kotlinx.serialization.Serializable

/**
 * The metadata about the current data set when querying objects.
 *
 * @property[count] the count of data.
 */
@Serializable
public data class Metadata(val count: Int) {
    /**
     * The empty companion object lets internal extension functions be declared on Metadata itself.
     */
    internal companion object
}

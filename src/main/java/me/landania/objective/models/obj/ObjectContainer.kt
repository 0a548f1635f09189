package me.landania.objective.models.obj

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One stored object with its id; objectData is written as "object" in JSON.
 */
@Serializable
data class ObjectContainer<T>(
    val id: String,
    @SerialName("object")
    val objectData: T
)

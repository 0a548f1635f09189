package me.landania.objective.models.obj

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import me.landania.objective.models.index.IndexStatus

/**
 * Models the index Id status.
 */
@Serializable
data class IndexIdStatus(
    @SerialName("id")
    val indexId: String,
    val status : IndexStatus
)

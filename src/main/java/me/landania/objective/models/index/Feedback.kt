/*
 * Pairs a query with an object and a FinetuneLabel for serialization; objectId is read and written
 * under the key object_id.
 */
package me.landania.objective.models.index

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Feedback (
    val query: String,
    @SerialName("object_id")
    val objectId: String,
    val label: FinetuneLabel
)

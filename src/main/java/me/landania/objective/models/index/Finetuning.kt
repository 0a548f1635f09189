/*
 * Pairs a base index id with a Feedback list for kotlinx.serialization; the id is written under
 * the JSON key base_index_id.
 */
package me.landania.objective.models.index

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Finetuning(
    @SerialName("base_index_id") val baseIndexId: String,
    val feedback: List<Feedback>
)

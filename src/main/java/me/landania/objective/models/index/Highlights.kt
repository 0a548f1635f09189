/*
 * A serializable holder for one Boolean, written under the JSON key text.
 */
package me.landania.objective.models.index

import kotlinx.serialization.Serializable

@Serializable
data class Highlights(
    val text: Boolean
)

/*
 * Holds allow and deny string lists as serializable data, with no checks between them.
 */
package me.landania.objective.models.index

import kotlinx.serialization.Serializable

@Serializable
data class FieldConfig(val allow: List<String>, val deny: List<String>)

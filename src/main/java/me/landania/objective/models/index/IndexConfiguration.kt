package me.landania.objective.models.index

import kotlinx.serialization.Serializable

/**
 * The configuration of a new index: the object fields it searches and, optionally, its
 * finetuning and highlights. Null parts are left out of the request JSON.
 */
@Serializable
data class IndexConfiguration(
    val fields: FieldConfig,
    val finetuning: Finetuning? = null,
    val highlights: Highlights? = null
)

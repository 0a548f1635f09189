package me.landania.objective.models.index

import kotlinx.serialization.Serializable

/**
 * The relevance of one object for one query in a [Feedback], best first.
 */
@Serializable
enum class FinetuneLabel {
    /**
     * Keep this order: startStandIn ranks labelled results by ordinal, lowest first.
     */
    GREAT,
    OK,
    BAD
}

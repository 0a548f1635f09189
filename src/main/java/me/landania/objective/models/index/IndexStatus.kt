package me.landania.objective.models.index

import kotlinx.serialization.Serializable

/**
 * The state of one object in one index: [READY] when the index searches at least one of its
 * fields, [SKIPPED] when it searches none of them.
 */
@Serializable
enum class IndexStatus {
    /**
     * getObjectStatus gives one of these per index id.
     */
    READY,
    SKIPPED
}

package me.landania.objective.models.obj

import kotlinx.serialization.Serializable
import me.landania.objective.models.Metadata
import me.landania.objective.models.Pagination

// Read-only map view of the objects, keyed by object id.
@Serializable
data class ObjectsResponse<T>(val objects: List<ObjectContainer<T>>, val pagination: Pagination, val metadata: Metadata? = null) : Map<String, T> by objects.associate({ it.id to it.objectData })

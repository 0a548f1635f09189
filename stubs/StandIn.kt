/*
 * A stand-in for the remote search service, which can't be had here. It is not that service: a
 * small in-memory server on loopback, written from ObjectiveClient's calls, that serves exactly
 * the routes the client uses.
 */
package stubs

import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.Parameters
import io.ktor.http.formUrlEncode
import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.ApplicationCallPipeline
import io.ktor.server.application.call
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.request.path
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingCall
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import io.ktor.server.routing.routing
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import me.landania.objective.models.Metadata
import me.landania.objective.models.Pagination
import me.landania.objective.models.index.FieldConfig
import me.landania.objective.models.index.FinetuneLabel
import me.landania.objective.models.index.Id
import me.landania.objective.models.index.Index
import me.landania.objective.models.index.IndexConfiguration
import me.landania.objective.models.index.IndexStatus
import me.landania.objective.models.index.Indexes
import me.landania.objective.models.obj.IndexIdStatus
import me.landania.objective.models.obj.IndexesStatus
import me.landania.objective.models.obj.ObjectContainer
import me.landania.objective.models.obj.ObjectsResponse
import me.landania.objective.models.obj.SearchResultsResponse
import java.util.UUID

/**
 * Starts the stand-in on 127.0.0.1:[port] (0 takes a free port); it answers only requests that
 * carry [apiKey] as their bearer token.
 */
fun startStandIn(port: Int, apiKey: String, wait: Boolean = false): EmbeddedServer<*, *> {
    val objects = LinkedHashMap<String, JsonObject>()
    val indexes = LinkedHashMap<String, IndexConfiguration>()
    return embeddedServer(CIO, port = port, host = "127.0.0.1") {
        install(ContentNegotiation) { json() }
        intercept(ApplicationCallPipeline.Plugins) {
            if (call.request.headers[HttpHeaders.Authorization] != "Bearer $apiKey") {
                call.respond(HttpStatusCode.Unauthorized)
                finish()
            }
        }
        routing {
            post("objects") { call.respond(Id(newId().also { objects[it] = call.receive() })) }
            put("objects/{id}") {
                objects[call.id] = call.receive()
                call.respond(HttpStatusCode.NoContent)
            }
            get("objects") {
                val (page, pagination) = call.page(objects.entries.toList())
                call.respond(ObjectsResponse(page.map { ObjectContainer(it.key, it.value) }, pagination, Metadata(objects.size)))
            }
            delete("objects/{id}") {
                call.respond(if (objects.remove(call.id) == null) HttpStatusCode.NotFound else HttpStatusCode.NoContent)
            }
            get("objects/{id}/status") {
                val obj = objects[call.id] ?: return@get call.respond(HttpStatusCode.NotFound)
                call.respond(IndexesStatus(indexes.map { (id, config) ->
                    IndexIdStatus(id, if (words(obj, config.fields).isEmpty()) IndexStatus.SKIPPED else IndexStatus.READY)
                }))
            }
            post("indexes") {
                val config = call.receive<IndexConfiguration>()
                val base = config.finetuning?.baseIndexId
                if (base != null && base !in indexes) return@post call.respond(HttpStatusCode.BadRequest)
                call.respond(Id(newId().also { indexes[it] = config }))
            }
            get("indexes") {
                val (page, pagination) = call.page(indexes.keys.toList())
                call.respond(Indexes(page.map { Index(it) }, pagination))
            }
            delete("indexes/{id}") {
                call.respond(if (indexes.remove(call.id) == null) HttpStatusCode.NotFound else HttpStatusCode.NoContent)
            }
            get("indexes/{id}/search") {
                val config = indexes[call.id] ?: return@get call.respond(HttpStatusCode.NotFound)
                val query = call.request.queryParameters["query"].orEmpty()
                // Feedback for this very query ranks its labelled objects by label, best first.
                val labels = config.finetuning?.feedback.orEmpty().filter { it.query == query }
                    .associate { it.objectId to it.label.ordinal }
                val hits = objects.entries.map { it to words(query).intersect(words(it.value, config.fields)).size }
                    .filter { it.second > 0 }
                    .sortedWith(compareBy({ labels[it.first.key] ?: FinetuneLabel.entries.size }, { -it.second }))
                val (page, pagination) = call.page(hits)
                call.respond(SearchResultsResponse(page.map { ObjectContainer(it.first.key, it.first.value) }, pagination))
            }
        }
    }.start(wait)
}

/** Starts the stand-in on its own; the settings are the system properties objective.port and objective.key. */
fun main() {
    startStandIn(System.getProperty("objective.port", "8080").toInt(), System.getProperty("objective.key", "demo-key"), true)
}

private fun newId() = UUID.randomUUID().toString()

private val RoutingCall.id get() = parameters["id"]!!

private fun words(text: String) = text.lowercase().split(Regex("[^\\p{L}\\p{N}]+")).filter { it.isNotEmpty() }.toSet()

/** The words of the fields of [obj] that [fields] allows and does not deny. */
private fun words(obj: JsonObject, fields: FieldConfig) =
    obj.filterKeys { it in fields.allow && it !in fields.deny }.values
        .flatMap { words((it as? JsonPrimitive)?.content ?: it.toString()) }.toSet()

/** One page of [items] by the limit and offset parameters, with links to the pages beside it. */
private fun <T> RoutingCall.page(items: List<T>): Pair<List<T>, Pagination> {
    val limit = request.queryParameters["limit"]?.toInt() ?: 10
    val offset = request.queryParameters["offset"]?.toInt() ?: 0
    fun link(at: Int) = request.path().drop(1) + "?" +
        Parameters.build { appendAll(request.queryParameters); set("offset", "$at") }.formUrlEncode()
    return items.drop(offset).take(limit) to Pagination(
        if (offset + limit < items.size) link(offset + limit) else null,
        if (offset > 0) link(maxOf(0, offset - limit)) else null,
    )
}

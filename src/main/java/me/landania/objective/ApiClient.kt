/*
 * Wraps one Ktor HttpClient that sends JSON requests to a single host with a bearer key, running
 * each call on the dispatcher passed in. The constructor builds the client once, with JSON content
 * negotiation and a default base URL and headers. Post, put, get and delete each build a request
 * for a path, which the default request settings resolve against the host, and execute it through
 * that shared client.
 */
package me.landania.objective

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.headers
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.http.takeFrom
import io.ktor.serialization.kotlinx.json.json
import kotlinx.coroutines.withContext
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json
import kotlin.coroutines.CoroutineContext

internal class ApiClient(host: String, apiKey: String, val ioDispatcher: CoroutineContext) {
    @OptIn(ExperimentalSerializationApi::class)
    val httpClient = HttpClient(HTTP_ENGINE) {
        install(ContentNegotiation) {
            json(
                Json {
                    // With encodeDefaults on, properties still equal to their defaults are sent.
                    // With explicitNulls off, null properties are left out of the body.
                    // ignoreUnknownKeys lets responses carry fields the models lack.
                    encodeDefaults = true
                    explicitNulls = false
                    ignoreUnknownKeys = true
                    useAlternativeNames = false
                },
            )
        }

        defaultRequest {
            // Sets the host as the base URL that each request's path is resolved against.
            url { takeFrom(host) }
            headers {
                // Every request carries the key as a bearer token, so callers never add
                // authorization themselves.
                append("Authorization", "Bearer $apiKey")
                append("User-Agent", "objective-kotlin/0.3.2")
            }
        }
    }

    /**
     * The function is inline so T can be reified. setBody then keeps T's full type, and the JSON
     * serializer for T is chosen from it. withContext runs the call on ioDispatcher rather than
     * the caller's context.
     */
    suspend inline fun <reified T> post(path: String, requestBody: T): HttpResponse =
        withContext(ioDispatcher) {
            HttpStatement(
                builder = HttpRequestBuilder().apply {
                    url(path)
                    contentType(ContentType.Application.Json)
                    setBody(requestBody)
                    method = HttpMethod.Post
                },
                client = httpClient,
            ).execute().body()
        }

    suspend inline fun <reified T> put(path: String, requestBody: T): HttpResponse =
        withContext(ioDispatcher) {
            HttpStatement(
                builder = HttpRequestBuilder().apply {
                    url(path)
                    contentType(ContentType.Application.Json)
                    setBody(requestBody)
                    method = HttpMethod.Put
                },
                client = httpClient,
            ).execute()
        }

    /**
     * Get and delete send no body and set no content type.
     */
    suspend inline fun get(path: String): HttpResponse = withContext(ioDispatcher) {
        HttpStatement(
            builder = HttpRequestBuilder().apply {
                url(path)
                method = HttpMethod.Get
            },
            client = httpClient,
        ).execute()
    }

    suspend inline fun delete(path: String): HttpResponse = withContext(ioDispatcher) {
        HttpStatement(
            builder = HttpRequestBuilder().apply {
                url(path)
                method = HttpMethod.Delete
            },
            client = httpClient,
        ).execute()
    }
}

/*
 * Sends an object as JSON with PUT for upsertObject, which runs this closure through withContext
 * on the client's I/O dispatcher and then checks the response status with bodyOrThrow.
 */
package me.landania.objective

import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.CoroutineScope

/**
 * PUTs [requestBody] as JSON to [path] using the client of [apiClient].
 */
internal class ObjectiveClientUpsertObjectInlinedPutClosure(
    private val apiClient: ApiClient,
    private val path: String,
    private val requestBody: Any?,
) : suspend (CoroutineScope) -> HttpResponse {
    override suspend fun invoke(scope: CoroutineScope): HttpResponse {
        // The response is returned as is, unlike the POST closures, which read it with body(); the
        // status check is left to the caller.
        return apiClient.httpClient.put(path) {
            contentType(ContentType.Application.Json)
            setBody(requestBody)
        }
    }
}

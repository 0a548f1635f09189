package me.landania.objective

import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.CoroutineScope

/**
 * POSTs [requestBody] as JSON to [path] using the client of [apiClient] and reads the response back.
 */
internal class ObjectiveClientCreateObjectInlinedPostClosure(
    private val apiClient: ApiClient,
    private val path: String,
    private val requestBody: Any?,
) : suspend (CoroutineScope) -> HttpResponse {
    /**
     * The receiver scope is ignored. The body is read before returning, so the response stays
     * usable after this call completes.
     */
    override suspend fun invoke(scope: CoroutineScope): HttpResponse {
        return apiClient.httpClient.post(path) {
            contentType(ContentType.Application.Json)
            // No type info is given, so the runtime type of the request body decides how it is
            // serialized.
            setBody(requestBody)
        }.body()
    }
}

package me.landania.objective

import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.content.OutgoingContent
import io.ktor.http.contentType
import io.ktor.util.reflect.typeInfo
import kotlinx.coroutines.CoroutineScope
import me.landania.objective.models.index.IndexConfiguration

/**
 * POSTs [requestBody] as JSON to [path] using the client of [apiClient] and reads the response back.
 */
internal class ObjectiveClientCreateIndexInlinedPostClosure(
    private val apiClient: ApiClient,
    private val path: String,
    private val requestBody: Any?,
) : suspend (CoroutineScope) -> HttpResponse {
    /**
     * The scope argument is unused; the request runs on the client's own scope. Callers get the
     * response after its body has been read, so it can be inspected after the call ends.
     */
    override suspend fun invoke(scope: CoroutineScope): HttpResponse {
        return apiClient.httpClient.post(path) {
            contentType(ContentType.Application.Json)
            // Outgoing content is sent as is, anything else is serialized as an index configuration
            if (requestBody is OutgoingContent)
                // Already-encoded content skips serialization so its bytes and headers go out
                // unchanged.
                setBody(requestBody)
            else
                setBody(requestBody, typeInfo<IndexConfiguration>())
        }.body()
    }
}

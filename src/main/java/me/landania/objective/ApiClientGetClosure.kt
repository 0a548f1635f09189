package me.landania.objective

import io.ktor.client.request.get
import io.ktor.client.statement.HttpResponse
import kotlinx.coroutines.CoroutineScope

/**
 * Generic GET request, run inside a coroutine scope.
 * @param path API path requested with the client's HTTP client
 */
internal class ApiClientGetClosure(
    private val apiClient: ApiClient,
    private val path: String,
) : suspend (CoroutineScope) -> HttpResponse {
    /**
     * The scope argument is ignored; the request runs in the caller's coroutine, and failures
     * propagate from the suspend call.
     */
    override suspend fun invoke(scope: CoroutineScope): HttpResponse = apiClient.httpClient.get(path)
}

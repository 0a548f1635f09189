package me.landania.objective

import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import io.ktor.http.encodeURLParameter
import io.ktor.http.isSuccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import me.landania.objective.models.index.Id
import me.landania.objective.models.index.IndexConfiguration
import me.landania.objective.models.index.Indexes
import me.landania.objective.models.obj.IndexesStatus
import me.landania.objective.models.obj.ObjectsResponse
import me.landania.objective.models.obj.SearchResultsResponse
import kotlin.coroutines.CoroutineContext

private const val API_BASE_URL = "https://api.objective.inc/v1/"

suspend inline fun <reified T> HttpResponse.bodyOrThrow(): T {
    // Any status outside 2xx ends in an exception carrying only the status, never a parsed body.
    if (status.isSuccess())
        return call.body<T>()

    throw ObjectiveApiException(status)
}

/**
 * The client of the search service: it stores objects, builds indexes over them and searches them.
 * Listings come a page at a time; pass a [me.landania.objective.models.Pagination] link as `page`
 * to fetch the page it points to.
 *
 * @param apiKey the key sent as a bearer token with every request
 * @param host the service's base URL
 * @param autoUrlEncodeIds percent-encode ids that go into a path; when false, an id that would need
 * encoding throws [UnencodedIdException] before any request
 * @param ioDispatcher the context the requests run on
 */
class ObjectiveClient(
    apiKey: String,
    host: String = API_BASE_URL,
    private val autoUrlEncodeIds: Boolean = true,
    ioDispatcher: CoroutineContext = Dispatchers.IO,
) {
    private val apiClient = ApiClient(host, apiKey, ioDispatcher)

    suspend fun createObject(obj: Any): Id =
        withContext(apiClient.ioDispatcher, ObjectiveClientCreateObjectInlinedPostClosure(apiClient, "objects", obj))
            .bodyOrThrow()

    suspend fun upsertObject(id: String, obj: Any): Unit =
        withContext(apiClient.ioDispatcher, ObjectiveClientUpsertObjectInlinedPutClosure(apiClient, "objects/${pathId(id)}", obj))
            .bodyOrThrow()

    suspend inline fun <reified T> getObjects(limit: Int = 10, page: String? = null): ObjectsResponse<T> =
        get(page ?: "objects?limit=$limit").bodyOrThrow()

    suspend fun deleteObject(id: String): Unit = apiClient.delete("objects/${pathId(id)}").bodyOrThrow()

    suspend fun getObjectStatus(id: String): IndexesStatus = get("objects/${pathId(id)}/status").bodyOrThrow()

    suspend fun createIndex(configuration: IndexConfiguration): Id =
        withContext(apiClient.ioDispatcher, ObjectiveClientCreateIndexInlinedPostClosure(apiClient, "indexes", configuration))
            .bodyOrThrow()

    suspend fun getIndexes(limit: Int = 10, page: String? = null): Indexes =
        get(page ?: "indexes?limit=$limit").bodyOrThrow()

    suspend fun deleteIndex(id: String): Unit = apiClient.delete("indexes/${pathId(id)}").bodyOrThrow()

    suspend inline fun <reified T> search(
        indexId: String,
        query: String,
        limit: Int = 10,
        page: String? = null,
    ): SearchResultsResponse<T> =
        get(page ?: "indexes/${pathId(indexId)}/search?query=${query.encodeURLParameter()}&limit=$limit").bodyOrThrow()

    @PublishedApi
    internal suspend fun get(path: String): HttpResponse =
        withContext(apiClient.ioDispatcher, ApiClientGetClosure(apiClient, path))

    @PublishedApi
    internal fun pathId(id: String): String =
        id.encodeURLParameter().also { if (!autoUrlEncodeIds && it != id) throw UnencodedIdException(id) }
}

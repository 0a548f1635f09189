package me.landania.objective

import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess

private const val API_BASE_URL = "https://api.objective.inc/v1/"

@Suppress("UNCHECKED_CAST")
suspend inline fun <reified T> HttpResponse.bodyOrThrow(): T {
    // Any status outside 2xx ends in an exception carrying only the status, never a parsed body.
    if (status.isSuccess())
        return call.body<T>()

    throw ObjectiveApiException(status)
}

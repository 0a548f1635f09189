package me.landania.objective

import io.ktor.http.HttpStatusCode

/**
 * Exception carrying the HTTP status of an Objective API error
 */
class ObjectiveApiException(val status: HttpStatusCode): Exception("Objective API error: $status")

package me.landania.objective

import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.okhttp.OkHttp

/**
 * The HTTP engine used for API requests.
 *
 * Currently an OkHttp engine is used.
 */
val HTTP_ENGINE: HttpClientEngine = OkHttp.create()

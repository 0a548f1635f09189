package example

import kotlinx.coroutines.runBlocking
import me.landania.objective.ObjectiveClient
import me.landania.objective.models.index.FieldConfig
import me.landania.objective.models.index.IndexConfiguration
import kotlin.system.exitProcess

/**
 * Stores a few objects, creates an index over them, searches it and prints what came back. The
 * settings are the system properties objective.host and objective.key.
 */
fun main() {
    runBlocking {
        val client = ObjectiveClient(
            System.getProperty("objective.key", "demo-key"),
            System.getProperty("objective.host", "http://127.0.0.1:8080/"),
        )
        listOf(
            mapOf("title" to "Moon landing", "text" to "Astronauts walk on the moon"),
            mapOf("title" to "Deep sea", "text" to "Divers explore the ocean floor"),
            mapOf("title" to "Moon base", "text" to "Astronauts build a base on the moon"),
        ).forEach { client.createObject(it) }
        // Both fields are searched; the second list of FieldConfig names denied fields and is
        // empty here.
        val index = client.createIndex(IndexConfiguration(FieldConfig(listOf("title", "text"), emptyList())))
        // Each result entry pairs an object id with its object.
        client.search<Map<String, String>>(index.id, "moon base").forEach { (id, obj) -> println("$id: $obj") }
    }
    // OkHttp's idle dispatcher thread would keep the program alive for another minute.
    exitProcess(0)
}

package me.landania.objective

import io.ktor.http.HttpStatusCode
import kotlinx.coroutines.runBlocking
import me.landania.objective.models.index.Feedback
import me.landania.objective.models.index.FieldConfig
import me.landania.objective.models.index.FinetuneLabel
import me.landania.objective.models.index.Finetuning
import me.landania.objective.models.index.Highlights
import me.landania.objective.models.index.IndexConfiguration
import me.landania.objective.models.index.IndexStatus
import stubs.startStandIn
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull
import kotlin.test.assertTrue

private typealias Doc = Map<String, String>

/**
 * Runs the jobs of [ObjectiveClient] against the stand-in, started afresh on a free port for each test.
 */
class ObjectiveClientTest {
    // Port 0 lets the system pick a free port; "test-key" must match the key given to the client
    // below, and the wrong-key test relies on any other key being refused.
    private val server = startStandIn(0, "test-key")
    // The real port is only known once the connector is bound, so it is read back here;
    // resolvedConnectors is a suspend call, hence runBlocking.
    private val host = "http://127.0.0.1:${runBlocking { server.engine.resolvedConnectors().first().port }}/"
    private val client = ObjectiveClient("test-key", host)
    // Allows title and body and denies nothing, so a plain index over these fields searches every
    // word of a doc.
    private val fields = FieldConfig(listOf("title", "body"), emptyList())

    // Body defaults to "", so doc("red apple") always has both keys and compares equal to what
    // getObjects returns for it.
    private fun doc(title: String, body: String = "") = mapOf("title" to title, "body" to body)

    // Zero grace period and zero timeout stop the server at once after each test.
    @AfterTest
    fun stop() = server.stop(0, 0)

    @Test
    fun createObject() = runBlocking {
        val id = client.createObject(doc("red apple")).id
        assertEquals(doc("red apple"), client.getObjects<Doc>()[id])
    }

    @Test
    fun upsertObject() = runBlocking {
        client.upsertObject("doc-1", doc("first"))
        client.upsertObject("doc-1", doc("second"))
        // Both calls use the same id, so the second replaces the first and only one entry remains.
        assertEquals(mapOf("doc-1" to doc("second")), client.getObjects<Doc>())
    }

    @Test
    fun getObjects() = runBlocking {
        val ids = List(2) { client.createObject(doc("title $it")).id }
        val objects = client.getObjects<Doc>()
        // Objects are expected in creation order, and the metadata count covers all stored
        // objects.
        assertEquals(ids, objects.objects.map { it.id })
        assertEquals(doc("title 1"), objects[ids[1]])
        assertEquals(2, objects.metadata?.count)
    }

    @Test
    fun deleteObject() = runBlocking {
        val id = client.createObject(doc("red apple")).id
        client.deleteObject(id)
        assertTrue(client.getObjects<Doc>().isEmpty())
    }

    @Test
    fun getObjectStatus() = runBlocking {
        // This object has no body field, so the body-only index finds no words in it and reports
        // SKIPPED, while the title index reports READY.
        val id = client.createObject(mapOf("title" to "red apple")).id
        val titles = client.createIndex(IndexConfiguration(FieldConfig(listOf("title"), emptyList()))).id
        val bodies = client.createIndex(IndexConfiguration(FieldConfig(listOf("body"), emptyList()))).id
        assertEquals(mapOf(titles to IndexStatus.READY, bodies to IndexStatus.SKIPPED), client.getObjectStatus(id))
    }

    @Test
    fun createIndex() = runBlocking {
        // Deny wins over allow here: body is both allowed and denied, so only title is searched
        // and "pie" finds nothing.
        val configuration = IndexConfiguration(FieldConfig(listOf("title", "body"), listOf("body")), highlights = Highlights(true))
        val id = client.createIndex(configuration).id
        client.createObject(doc("apple", "pie"))
        assertEquals(1, client.search<Doc>(id, "apple").size)
        assertTrue(client.search<Doc>(id, "pie").isEmpty())
    }

    @Test
    fun getIndexes() = runBlocking {
        val ids = List(2) { client.createIndex(IndexConfiguration(fields)).id }
        assertEquals(ids, client.getIndexes().indexes.map { it.id })
    }

    @Test
    fun deleteIndex() = runBlocking {
        val id = client.createIndex(IndexConfiguration(fields)).id
        client.deleteIndex(id)
        assertTrue(client.getIndexes().indexes.isEmpty())
    }

    @Test
    fun search() = runBlocking {
        val one = client.createObject(doc("red apple")).id
        client.createObject(doc("green pear"))
        val both = client.createObject(doc("red apple", "pie")).id
        val index = client.createIndex(IndexConfiguration(fields)).id
        // "pear" matches no query word; the apple pie doc matches two words and so ranks ahead of
        // the plain apple doc, which matches one.
        assertEquals(listOf(both, one), client.search<Doc>(index, "apple & pie").keys.toList())
    }

    @Test
    fun statusOutside2xxThrowsWithThatStatus() = runBlocking {
        val wrongKey = ObjectiveClient("wrong-key", host)
        assertEquals(HttpStatusCode.Unauthorized, assertFailsWith<ObjectiveApiException> { wrongKey.createObject(doc("a")) }.status)
        assertEquals(HttpStatusCode.NotFound, assertFailsWith<ObjectiveApiException> { client.deleteObject("missing") }.status)
        assertEquals(HttpStatusCode.NotFound, assertFailsWith<ObjectiveApiException> { client.getObjectStatus("missing") }.status)
    }

    @Test
    fun idsInPathsAreEncodedOrRefused() = runBlocking {
        // Space, slash, question mark and percent all need encoding in a path; the default client
        // encodes them, so the id is stored and read back unchanged.
        val id = "a b/c?d%25"
        client.upsertObject(id, doc("kept"))
        assertEquals(doc("kept"), client.getObjects<Doc>()[id])
        val strict = ObjectiveClient("test-key", host, autoUrlEncodeIds = false)
        // With autoUrlEncodeIds = false an id that needs encoding is refused with
        // UnencodedIdException, while one made only of letters, digits and -_.~ is accepted.
        assertFailsWith<UnencodedIdException> { strict.upsertObject("needs encoding", doc("lost")) }
        strict.upsertObject("plain-id_1.x~", doc("plain"))
        client.deleteObject(id)
        assertEquals(setOf("plain-id_1.x~"), client.getObjects<Doc>().keys)
    }

    @Test
    fun nextPageIsReachedFromPagination() = runBlocking {
        val ids = List(3) { client.createObject(doc("apple $it")).id }
        // Three objects with a limit of 2 give two on the first page and a next link; the second
        // page holds the third and has no next.
        val first = client.getObjects<Doc>(limit = 2)
        val second = client.getObjects<Doc>(page = first.pagination.next)
        assertEquals(ids, (first.objects + second.objects).map { it.id })
        assertNull(second.pagination.next)
        val index = client.createIndex(IndexConfiguration(fields)).id
        // Every doc shares only "apple" with the query, so all three tie and stay in creation
        // order: two on the first page, one on the next.
        val hits = client.search<Doc>(index, "red apple", limit = 2)
        val rest = client.search<Doc>(index, "", page = hits.pagination.next)
        assertEquals(ids, (hits.results + rest.results).map { it.id })
    }

    @Test
    fun finetunedIndexOrdersFeedbackQueryByLabel() = runBlocking {
        // The three objects are identical, so without feedback they tie and stay in creation
        // order.
        val (a, b, c) = List(3) { client.createObject(doc("apple pie")).id }
        val missingBase = IndexConfiguration(fields, Finetuning("missing", emptyList()))
        assertEquals(HttpStatusCode.BadRequest, assertFailsWith<ObjectiveApiException> { client.createIndex(missingBase) }.status)
        val base = client.createIndex(IndexConfiguration(fields)).id
        // For "apple", c is labelled GREAT and a OK, and b has no label, giving c, a, b; "pie" has
        // no feedback and keeps the order a, b, c.
        val feedback = listOf(Feedback("apple", a, FinetuneLabel.OK), Feedback("apple", c, FinetuneLabel.GREAT))
        val tuned = client.createIndex(IndexConfiguration(fields, Finetuning(base, feedback))).id
        assertEquals(listOf(c, a, b), client.search<Doc>(tuned, "apple").keys.toList())
        assertEquals(listOf(a, b, c), client.search<Doc>(tuned, "pie").keys.toList())
    }
}

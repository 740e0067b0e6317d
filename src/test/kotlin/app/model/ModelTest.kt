/*
 * Checks that model types survive kotlinx.serialization JSON: a message batch round-trips, decodes
 * from an empty object to its no-argument value, a body-type enum encodes as its bare name, and
 * value-kind entries keep declaration order.
 */
package app.model

import ge.devtool.app.model.NetworkStreamMessage
import kotlinx.serialization.json.Json
import kotlin.test.Test
import kotlin.test.assertEquals

class ModelTest {
    @Test
    fun batchRoundTripsThroughJson() {
        val batch = NetworkStreamBatch(listOf(NetworkStreamMessage("hello"), NetworkStreamMessage("{\"n\":1}")))
        assertEquals(batch, Json.decodeFromString<NetworkStreamBatch>(Json.encodeToString(batch)))
        // Decoding "{}" must equal the no-argument batch, so every field has to come from its
        // default.
        assertEquals(NetworkStreamBatch(), Json.decodeFromString<NetworkStreamBatch>("{}"))
    }

    @Test
    fun bodyTypeEncodesAsItsName() {
        assertEquals("\"FORM\"", Json.encodeToString(ParamBodyType.FORM))
        assertEquals(ParamBodyType.JSON, Json.decodeFromString<ParamBodyType>("\"JSON\""))
    }

    @Test
    fun valueKindEntriesKeepDeclarationOrder() {
        assertEquals(listOf(ValueKind.VALUE, ValueKind.SECRET, ValueKind.REQUEST), ValueKind.getEntries())
    }
}

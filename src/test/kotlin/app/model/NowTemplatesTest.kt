/*
 * Tests expansion of now-tokens against one fixed epoch-millisecond instant, so every expected
 * string is exact. The map and script variants must expand each value or message the same way and
 * return the very input object when nothing changes.
 */
package app.model

import ge.devtool.app.model.NetworkStreamMessage
import ge.devtool.app.model.StreamScript
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertSame

class NowTemplatesTest {
    // 2026-06-01T07:12:36.488Z, a Monday
    private val now = 1_780_297_956_488L

    /**
     * Defaults the flag to true, so only the test that passes false keeps quotes around numbers.
     */
    private fun expand(s: String, quoteNumericEpoch: Boolean = true) =
        NowTemplates.expandNowPlaceholders(s, now, quoteNumericEpoch)

    @Test
    fun rendersEachForm() {
        assertEquals("2026-06-01T07:12:36.488Z", expand("{{now}}"))
        assertEquals("2026-06-01T07:12:36.488Z", expand("{{now|iso}}"))
        assertEquals("2026-06-01T02:12:36.488-05:00", expand("{{now|iso-05:00}}"))
        // Offsets chain left to right: +1h then -30m nets +30 minutes, moving 07:12 to 07:42.
        assertEquals("2026-06-01T07:42:36.488Z", expand("{{now+1h-30m}}"))
        assertEquals("2026-06-01T07:12:36.498Z", expand("{{now+10ms}}"))
        assertEquals("Mon, 01 Jun 2026 07:12:36 GMT", expand("{{now|http}}"))
        assertEquals("1780297956488", expand("{{now|millis}}"))
        // Seconds truncate the milliseconds: 1780297956488 / 1000 gives 1780297956.
        assertEquals("1780297956", expand("{{now|seconds}}"))
        // A whole second still shows three fraction digits.
        assertEquals("2026-06-01T07:12:36.000Z", NowTemplates.expandNowPlaceholders("{{now}}", 1_780_297_956_000L))
        // HTTP dates cannot show a five-digit year, so the ISO text stands in.
        assertEquals("+10000-01-01T00:00:00.000Z", NowTemplates.expandNowPlaceholders("{{now|http}}", 253_402_300_800_000L))
    }

    @Test
    fun handlesQuotes() {
        // With quoting on, quotes hugging a millis or seconds token are dropped, so the JSON gets
        // a bare number.
        assertEquals("""{"t":1780297956488}""", expand("""{"t":"{{now|millis}}"}"""))
        assertEquals("""{"t":"1780297956"}""", expand("""{"t":"{{now|seconds}}"}""", quoteNumericEpoch = false))
        assertEquals(""""2026-06-01T07:12:36.488Z"""", expand(""""{{now}}""""))
        assertEquals(""""Mon, 01 Jun 2026 07:12:36 GMT"""", expand(""""{{now|http}}""""))
        // Only a matched pair of quotes is removed; a lone leading quote stays.
        assertEquals(""""1780297956488""", expand(""""{{now|millis}}"""))
        // Backslash-escaped quotes are not treated as a pair and are kept.
        assertEquals("""\"1780297956488\"""", expand("""\"{{now|millis}}\""""))
    }

    @Test
    fun leavesOtherTextAlone() {
        // A zone offset of +19:00 is not accepted, so the token stays as written instead of
        // raising.
        assertEquals("{{now|iso+19:00}}", expand("{{now|iso+19:00}}"))
        val plain = "no token here"
        // assertSame checks that text without tokens comes back as the same instance, not a copy.
        assertSame(plain, expand(plain))
    }

    @Test
    fun expandsEveryHeaderValue() {
        val headers = mapOf("X-Sent" to "\"{{now|millis}}\"", "Date" to "{{now|http}}", "Accept" to "*/*")
        assertEquals(
            mapOf("X-Sent" to "\"1780297956488\"", "Date" to "Mon, 01 Jun 2026 07:12:36 GMT", "Accept" to "*/*"),
            NowTemplates.expandMap(headers, now),
        )
    }

    @Test
    fun expandsScriptStepsAndReplies() {
        val script = StreamScript(
            steps = listOf(NetworkStreamMessage("""{"t":"{{now|millis}}"}"""), NetworkStreamMessage("ping")),
            replies = listOf(NetworkStreamMessage("at {{now}}")),
        )
        assertEquals(
            StreamScript(
                steps = listOf(NetworkStreamMessage("""{"t":1780297956488}"""), NetworkStreamMessage("ping")),
                replies = listOf(NetworkStreamMessage("at 2026-06-01T07:12:36.488Z")),
            ),
            NowTemplates.expandScript(script, now),
        )
        val plain = StreamScript(steps = listOf(NetworkStreamMessage("ping")), replies = listOf(NetworkStreamMessage("pong")))
        assertSame(plain, NowTemplates.expandScript(plain, now))
    }
}

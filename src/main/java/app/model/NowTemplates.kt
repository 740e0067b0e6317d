package app.model

import ge.devtool.app.model.StreamScript
import kotlin.time.Instant

/**
 * `{{now}}` templating for stream payloads.
 *
 * A literal token `{{now}}` renders as the given time in UTC, as ISO-8601 with milliseconds:
 *
 * `2026-06-01T07:12:36.488Z`
 *
 * An optional ISO-8601 timezone suffix can select the output zone:
 *
 * - `{{now|iso-05:00}}` -> `2026-06-01T02:12:36.488-05:00`
 * - `{{now|iso+11:30}}` -> `2026-06-01T18:42:36.488+11:30`
 * - `{{now|iso-18:00}}` (max ISO-8601 offset)
 * - `{{now|iso}}` -> same as plain `{{now}}`
 *
 * An optional compact offset token can shift the rendered instant:
 * - `{{now+15s}}`
 * - `{{now-15m}}`
 * - `{{now+1h-30m}}`
 * - `{{now+5m|iso-05:00}}`
 *
 * Supported offset units: `ms`, `s`, `m`, `h`, `d`.
 *
 * Additional output formats:
 * - `{{now|http}}` -> RFC 1123 / HTTP date, e.g. `Sun, 02 Jun 2024 05:03:06 GMT`
 * - `{{now|millis}}` -> Unix timestamp in ms, e.g. `1749002586488`
 * - `{{now|seconds}}` -> Unix timestamp in seconds, e.g. `1749002586`
 *
 * Timestamps in `millis` and `seconds` mode are always UTC with no timezone applied.
 *
 * When `quoteNumericEpoch` is set (the default), a `{{now|millis}}` or `{{now|seconds}}`
 * token enclosed in double quotes renders as a bare number without the quotes.
 * ISO (including plain `{{now}}`) and HTTP formats always keep their quotes.
 *
 * A double quote preceded by a backslash is not treated as an enclosing quote.
 */
object NowTemplates {

    /**
     * Group 1 is a double quote not escaped by a backslash, group 2 the offset terms, group 3 the
     * format and group 4 a trailing quote. The zone offset is capped at 18:00, and each offset
     * amount at 9 digits, so a single term stays far below Long overflow.
     */
    private val nowPattern =
        Regex("""((?<!\\)")?\{\{now((?:[+-]\d{1,9}(?:ms|s|m|h|d))*)(?:\|(iso(?:[+-](?:(?:0\d|1[0-7]):[0-5]\d|18:00))?|millis|seconds|http))?}}(")?""")

    private val offsetPattern = Regex("""([+-])(\d+)(ms|s|m|h|d)""")
    private val zonePattern = Regex("""([+-])(\d{2}):(\d{2})""")

    private val dayNames = listOf("Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat")
    private val monthNames = listOf("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec")

    fun expandNowPlaceholders(
        s: String,
        nowMillis: Long,
        quoteNumericEpoch: Boolean = true,
    ): String {
        // Cheap substring test skips the regex for text with no token.
        if (!s.contains("{{now")) return s
        return nowPattern.replace(s) { match ->
            val leadingQuote = match.groupValues[1]
            val offset = match.groupValues[2]
            val format = match.groupValues[3]
            val trailingQuote = match.groupValues[4]
            val targetMillis = nowMillis + parseOffsetMillis(offset)
            val numericEpoch = format == "millis" || format == "seconds"
            // Only a token quoted on both sides counts as quoted; a lone quote is always kept.
            val wasQuoted = leadingQuote.isNotEmpty() && trailingQuote.isNotEmpty()
            val unquote = quoteNumericEpoch && wasQuoted

            val rendered = when (format) {
                "millis" -> targetMillis.toString()
                "seconds" -> Math.floorDiv(targetMillis, 1000L).toString()
                "http" -> formatHttpDate(targetMillis)
                else -> formatWithZone(targetMillis, format.removePrefix("iso"))
            }

            if (numericEpoch && unquote) {
                // Keep quotes out of the replacement so timestamps render as bare numbers.
                rendered
            } else {
                leadingQuote + rendered + trailingQuote
            }
        }
    }

    /** Expands every value; quoted epoch values keep their quotes. */
    fun expandMap(headers: Map<String, String>, nowMillis: Long): Map<String, String> {
        if (headers.values.none { it.contains("{{now") }) return headers
        // Header values keep quotes around epoch numbers, since quoteNumericEpoch is false here.
        return headers.mapValues { (_, v) -> expandNowPlaceholders(v, nowMillis, quoteNumericEpoch = false) }
    }

    fun expandScript(
        script: StreamScript,
        nowMillis: Long,
    ): StreamScript {
        if (script.steps.none { it.data.contains("{{now") } && script.replies.none { it.data.contains("{{now") }) {
            return script
        }
        return script.copy(
            steps = script.steps.map { it.copy(data = expandNowPlaceholders(it.data, nowMillis)) },
            replies = script.replies.map { it.copy(data = expandNowPlaceholders(it.data, nowMillis)) },
        )
    }

    private fun parseOffsetMillis(offset: String): Long {
        var total = 0L
        offsetPattern.findAll(offset).forEach { match ->
            val sign = match.groupValues[1]
            val amount = match.groupValues[2].toLong()
            val unit = match.groupValues[3]
            val unitMillis = when (unit) {
                "ms" -> 1L
                "s" -> 1000L
                "m" -> 60_000L
                "h" -> 3_600_000L
                else -> 86_400_000L
            }
            val magnitude = amount * unitMillis
            total += if (sign == "-") -magnitude else magnitude
        }
        return total
    }

    private fun formatWithZone(
        nowMillis: Long,
        suffix: String,
    ): String {
        val match = zonePattern.matchEntire(suffix) ?: return formatIsoUtc(nowMillis)
        val sign = match.groupValues[1]
        val hours = match.groupValues[2].toLong()
        val minutes = match.groupValues[3].toLong()
        // For "-05:00": (5*60+0)*60 = 18000 s, so -18,000,000 ms. The UTC wall clock is shifted,
        // then "Z" is swapped for the suffix.
        val offsetSeconds = (hours * 60 + minutes) * 60
        val offsetMillis = offsetSeconds * 1000 * if (sign == "-") -1 else 1
        return formatIsoUtc(nowMillis + offsetMillis).removeSuffix("Z") + suffix
    }

    /** RFC 1123 / HTTP date, e.g. `Sun, 02 Jun 2024 05:03:06 GMT`. */
    private fun formatHttpDate(nowMillis: Long): String {
        val iso = formatIsoUtc(nowMillis)
        // A leading sign means a year outside 0000..9999, which the fixed substring positions
        // below cannot read, so the ISO text is returned instead.
        if (iso.startsWith("+") || iso.startsWith("-")) return iso

        val epochDay = Math.floorDiv(nowMillis, 86_400_000L)
        // Epoch day 0 (1970-01-01) was a Thursday, index 4. floorMod keeps days before 1970 in
        // 0..6.
        val weekday = dayNames[Math.floorMod(epochDay + 4, dayNames.size.toLong()).toInt()]
        val month = monthNames[iso.substring(5, 7).toInt() - 1]
        val day = iso.substring(8, 10)
        val year = iso.substring(0, 4)
        val time = iso.substring(11, 19)
        return "$weekday, $day $month $year $time GMT"
    }

    /** Format [nowMillis] in UTC as ISO-8601 with millisecond precision (always `Z` suffix). */
    private fun formatIsoUtc(nowMillis: Long): String {
        val instant = Instant.fromEpochMilliseconds(nowMillis).toString()
        val dot = instant.indexOf('.')
        // Instant text drops the fraction when it is zero.
        if (dot < 0) return instant.removeSuffix("Z") + ".000Z"
        val secondsPart = instant.substring(0, dot)
        val fraction = instant.substring(dot + 1).removeSuffix("Z")
        // The fraction may have 1 to 9 digits: "5" becomes "500" and "123456" becomes "123".
        val millis = fraction.padEnd(3, '0').take(3)
        return "$secondsPart.${millis}Z"
    }
}

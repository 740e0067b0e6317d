package ge.devtool.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The messages a stream script sends (steps) and answers with (replies). Either may be omitted.
 */
@Serializable
@SerialName("ge.devtool.app.model.StreamScript")
data class StreamScript(
    val steps: List<NetworkStreamMessage> = emptyList(),
    val replies: List<NetworkStreamMessage> = emptyList(),
)

/*
 * Holds a serializable batch of network stream messages.
 */
package app.model

import ge.devtool.app.model.NetworkStreamMessage
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When messages are missing from the input, deserialization gives an empty list.
 */
@Serializable
@SerialName("ge.devtool.app.model.NetworkStreamBatch")
data class NetworkStreamBatch(
    val messages: List<NetworkStreamMessage> = emptyList(),
)

package ge.devtool.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One message of a network stream; [data] is its text.
 */
@Serializable
@SerialName("ge.devtool.app.model.NetworkStreamMessage")
data class NetworkStreamMessage(
    val data: String,
)

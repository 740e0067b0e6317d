/*
 * Three serializable body kinds, NONE, FORM and JSON, kept under a fixed serial name.
 */
package app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("ge.devtool.app.model.ParamBodyType")
enum class ParamBodyType { NONE, FORM, JSON }

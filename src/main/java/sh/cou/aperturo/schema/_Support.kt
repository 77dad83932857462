package sh.cou.aperturo.schema

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.serializer

/**
 * Shared Json config: unknown keys are ignored, defaults are not encoded
 * and parsing is strict.
 */
val AbraJson: Json = Json {
    ignoreUnknownKeys = true
    encodeDefaults = false
    isLenient = false
}

/**
 * Decode the row only when its `type` matches [expectedType]. Mismatches
 * (and any decode failure) return `null`.
 */
inline fun <reified Meta> projectTypedDoc(
    raw: String,
    expectedType: String,
    json: Json = AbraJson,
): TypedDoc<Meta>? = try {
    val element = json.parseToJsonElement(raw)
    // A non-object root or a non-primitive `type` throws here and is caught below.
    val typeElement = element.jsonObject["type"]?.jsonPrimitive?.contentOrNull
    // A missing or null `type` never matches, since [expectedType] is non-null.
    if (typeElement != expectedType) null
    else json.decodeFromString<TypedDoc<Meta>>(raw)
} catch (_: Exception) {
    null
}

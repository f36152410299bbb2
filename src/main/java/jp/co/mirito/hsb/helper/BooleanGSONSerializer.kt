/*
 * Gson adapter that reads loosely typed boolean values and writes booleans as the strings "1" and
 * "0". A JSON boolean, a string "0", "1", "true" or "false" in any case, or the number 0 or 1 is
 * read as a Boolean. Any other primitive becomes null.
 */
package jp.co.mirito.hsb.helper

import androidx.compose.runtime.internal.StabilityInferred
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import java.util.Locale

@StabilityInferred(parameters = 0)
class BooleanGSONSerializer : JsonSerializer<Boolean>, JsonDeserializer<Boolean> {
    override fun deserialize(
        element: JsonElement?,
        type: Type?,
        context: JsonDeserializationContext?,
    ): Boolean? {
        // An element that is not a JsonPrimitive, such as an object, array or JsonNull, fails this
        // cast with an exception.
        val primitive = element as JsonPrimitive;
        if (primitive.isBoolean)
            return primitive.getAsBoolean();

        if (primitive.isString) {
            // Lowercasing with Locale.ROOT makes "TRUE" and "True" match "true" whatever the
            // device locale.
            val expanded = primitive.asString.lowercase(Locale.ROOT)
            return when (expanded) {
                "0", "false" -> false
                "1", "true", -> true
                else -> null
            }
        }
        if (primitive.isNumber) {
            // The number is converted to an Int first, so 2 or -1 give null.
            return when (primitive.asInt) {
                0 -> false
                1 ->  true
                else -> null
            }
        }

        return null;
    }

    override fun serialize(
        src: Boolean?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?,
    ): JsonElement? {
        if (src == null)
            return null;
        // Output is a JSON string, not a JSON boolean, so a written true reads back through the
        // string branch as "1".
        val result = if (src) "1" else "0";
        return JsonPrimitive(result);
    }
}

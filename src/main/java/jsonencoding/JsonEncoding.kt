/*
 * Encodes objects as JSON through registered encoders: add(value) opens the root object and hands
 * the value to its ObjectEncoder, which calls add(name, value) for each field. write then turns
 * each value into a JSON primitive, an array, a value encoder's output or a nested object,
 * recursing as needed.
 */
package jsonencoding

import android.util.JsonWriter
import failures.EncodingFailure
import java.io.Writer

/** Writes an object's named fields through the context's add(name, value). */
fun interface ObjectEncoder {
    fun encode(value: Any, context: JsonEncoderContext)
}

/** Turns a value into a JSON string, number or boolean. */
fun interface ValueEncoder {
    fun encode(value: Any): Any
}

class EncoderConfig(
    @JvmField val objectEncoders: Map<Class<*>, ObjectEncoder>,
    @JvmField val valueEncoders: Map<Class<*>, ValueEncoder>,
    @JvmField val fallbackEncoder: ObjectEncoder?,
    @JvmField val ignoreNullValues: Boolean,
)

class JsonEncoderContext(
    writer: Writer,
    private val objectEncoders: Map<Class<*>, ObjectEncoder>,
    private val valueEncoders: Map<Class<*>, ValueEncoder>,
    private val fallbackEncoder: ObjectEncoder?,
    private val ignoreNullValues: Boolean,
) {
    @JvmField
    val jsonWriter = JsonWriter(writer)

    /** Opens the root object and encodes [value] into it; finishNested closes it. */
    fun add(value: Any) {
        jsonWriter.beginObject()
        encoderFor(value).encode(value, this)
    }

    fun add(name: String, value: Any?): JsonEncoderContext {
        // With ignoreNullValues, a null field is skipped entirely, name included; otherwise it is
        // written as null.
        if (value != null || !ignoreNullValues) {
            jsonWriter.name(name)
            write(value)
        }
        return this
    }

    fun finishNested() {
        jsonWriter.endObject()
    }

    private fun write(value: Any?) {
        // Maps aren't Collections, so they fall through to the encoder lookup like any other
        // object.
        when (value) {
            null -> jsonWriter.nullValue()
            is String -> jsonWriter.value(value)
            is Boolean -> jsonWriter.value(value)
            is Number -> jsonWriter.value(value)
            is Collection<*> -> {
                jsonWriter.beginArray()
                value.forEach { write(it) }
                jsonWriter.endArray()
            }
            else -> {
                val valueEncoder = valueEncoders[value.javaClass]
                if (valueEncoder != null) {
                    // The encoded result is written again, so a value encoder may return another
                    // type that can itself be encoded.
                    write(valueEncoder.encode(value))
                } else {
                    jsonWriter.beginObject()
                    encoderFor(value).encode(value, this)
                    jsonWriter.endObject()
                }
            }
        }
    }

    /**
     * The lookup uses the exact runtime class, so a subclass without its own entry goes to
     * fallbackEncoder or throws.
     */
    private fun encoderFor(value: Any): ObjectEncoder = objectEncoders[value.javaClass] ?: fallbackEncoder
        ?: throw EncodingFailure("Couldn't find encoder for type " + value.javaClass.canonicalName)
}

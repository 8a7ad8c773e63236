/*
 * Jackson serializers and deserializers that carry values as JSON strings: Date, Timestamp and
 * LocalDateTime use the second-precision pattern, LocalDate uses ISO text, MyString passes as
 * plain text and MyRawString as literal JSON. The generic Text bases take a conversion lambda, so
 * most classes only supply one.
 */
package nbcp.comm

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.*
import java.sql.Timestamp
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Date

data class MyString(val value: String) { override fun toString() = value }
data class MyRawString(val value: String) { override fun toString() = value }

/**
 * SimpleDateFormat holds mutable state, so each use builds its own; the DateTimeFormatter values
 * below are immutable and shared.
 */
private fun dateFormat() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
private val localDateTimeFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
private val localTimeFormat = DateTimeFormatter.ofPattern("HH:mm:ss")

open class TextJsonSerializer<T>(private val toText: (T) -> String) : JsonSerializer<T>() {
    override fun serialize(value: T, gen: JsonGenerator, serializers: SerializerProvider) = gen.writeString(toText(value))
}

//空串为 null
open class TextJsonDeserializer<T>(private val parse: (String) -> T) : JsonDeserializer<T>() {
    /**
     * A null value from the parser also skips parse; any exception thrown by parse propagates.
     */
    override fun deserialize(p: JsonParser, ctxt: DeserializationContext): T? = p.valueAsString.takeUnless { it.isNullOrEmpty() }?.let(parse)
}

class MyStringSerializer : TextJsonSerializer<MyString>(MyString::value)
class MyStringDeserializer : JsonDeserializer<MyString>() {
    /**
     * Unlike the text base, empty text stays MyString("") instead of becoming null.
     */
    override fun deserialize(p: JsonParser, ctxt: DeserializationContext) = MyString(p.valueAsString)
}

class MyRawStringSerializer : JsonSerializer<MyRawString>() {
    /**
     * Written unescaped, so value must already be valid JSON; {"a":1} appears as a nested object,
     * not a string.
     */
    override fun serialize(value: MyRawString, gen: JsonGenerator, serializers: SerializerProvider) = gen.writeRawValue(value.value)
}

class MyRawStringDeserializer : JsonDeserializer<MyRawString>() {
    /**
     * Reads the whole subtree and keeps its compact text, so {a:1} becomes {"a":1}.
     */
    override fun deserialize(p: JsonParser, ctxt: DeserializationContext) = MyRawString(p.readValueAsTree<JsonNode>().toString())
}

class DateJsonSerializer : TextJsonSerializer<Date>({ dateFormat().format(it) })
class DateJsonDeserializer : TextJsonDeserializer<Date>({ dateFormat().parse(it) })
class TimestampJsonSerializer : TextJsonSerializer<Timestamp>({ dateFormat().format(it) })
/**
 * Goes through Date millis, so the Timestamp carries whole seconds only.
 */
class TimestampJsonDeserializer : TextJsonDeserializer<Timestamp>({ Timestamp(dateFormat().parse(it).time) })
class LocalDateJsonSerializer : TextJsonSerializer<LocalDate>(LocalDate::toString)
class LocalDateJsonDeserializer : TextJsonDeserializer<LocalDate>(LocalDate::parse)
class LocalTimeJsonSerializer : TextJsonSerializer<LocalTime>({ it.format(localTimeFormat) })
class LocalTimeJsonDeserializer : TextJsonDeserializer<LocalTime>(LocalTime::parse)
class LocalDateTimeJsonSerializer : TextJsonSerializer<LocalDateTime>({ it.format(localDateTimeFormat) })
/**
 * Needs a space between date and time; ISO text with a T separator does not match.
 */
class LocalDateTimeJsonDeserializer : TextJsonDeserializer<LocalDateTime>({ LocalDateTime.parse(it, localDateTimeFormat) })

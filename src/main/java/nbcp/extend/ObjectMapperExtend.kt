/*
 * Sets up a Jackson ObjectMapper for lenient JSON input and fixed-offset dates, then gives each of
 * several string and date-time types its own serializer and deserializer. initObjectMapper does
 * all the setup and calls addObjectMapperTypeModule once per type. Each of those calls wraps one
 * pair in a separate module and registers it after the auto-discovered modules and the Kotlin
 * module.
 */
package nbcp.extend

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonSerializer
import com.fasterxml.jackson.databind.MapperFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.module.SimpleModule
import com.fasterxml.jackson.module.kotlin.registerKotlinModule

import java.sql.Timestamp
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.util.TimeZone

import nbcp.comm.DateJsonDeserializer
import nbcp.comm.DateJsonSerializer
import nbcp.comm.LocalDateJsonDeserializer
import nbcp.comm.LocalDateJsonSerializer
import nbcp.comm.LocalDateTimeJsonDeserializer
import nbcp.comm.LocalDateTimeJsonSerializer
import nbcp.comm.LocalTimeJsonDeserializer
import nbcp.comm.LocalTimeJsonSerializer
import nbcp.comm.MyRawString
import nbcp.comm.MyRawStringDeserializer
import nbcp.comm.MyRawStringSerializer
import nbcp.comm.MyString
import nbcp.comm.MyStringDeserializer
import nbcp.comm.MyStringSerializer
import nbcp.comm.TimestampJsonDeserializer
import nbcp.comm.TimestampJsonSerializer

/**
 * Changes the receiver in place, so call it once on a mapper before that mapper is used.
 */
fun ObjectMapper.initObjectMapper() {
    this.findAndRegisterModules();
    this.registerKotlinModule();

    // Input may use single quotes and bare field names, and unknown properties are skipped instead
    // of failing.
    this.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES,true)
    this.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES,true)
    this.configure( MapperFeature.USE_STD_BEAN_NAMING, true)
    this.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)

    // Properties whose value is null are left out of the output.
    this.setSerializationInclusion(JsonInclude.Include.NON_NULL)


    // The fixed +08:00 offset and seconds-precision pattern apply where Jackson's default date
    // handling runs; Date itself gets its own pair below.
    this.setTimeZone(TimeZone.getTimeZone("GMT+08:00"))
    this.setDateFormat(SimpleDateFormat("yyyy-MM-dd HH:mm:ss"))


//自定义类型转换
    this.addObjectMapperTypeModule(MyString::class.java, MyStringSerializer(), MyStringDeserializer());
    this.addObjectMapperTypeModule(java.util.Date::class.java, DateJsonSerializer(), DateJsonDeserializer());
    this.addObjectMapperTypeModule(
        LocalDate::class.java, LocalDateJsonSerializer(),
        LocalDateJsonDeserializer()
    );
    this.addObjectMapperTypeModule(
        LocalTime::class.java, LocalTimeJsonSerializer(),
        LocalTimeJsonDeserializer()
    );
    this.addObjectMapperTypeModule(
        LocalDateTime::class.java, LocalDateTimeJsonSerializer(),
        LocalDateTimeJsonDeserializer()
    );
    this.addObjectMapperTypeModule(
        Timestamp::class.java,
        TimestampJsonSerializer(),
        TimestampJsonDeserializer()
    );

    this.addObjectMapperTypeModule(MyRawString::class.java, MyRawStringSerializer(), MyRawStringDeserializer());
}

/**
 * The shared T ties the class, serializer and deserializer to one type, so a mismatched pair won't
 * compile; the module is named after the class.
 */
fun <T> ObjectMapper.addObjectMapperTypeModule(type: Class<T>, ser: JsonSerializer<T>, deser: JsonDeserializer<T>) {
    val item = SimpleModule(type.name)
    item.addSerializer(type, ser);
    item.addDeserializer(type, deser);
    this.registerModule(item)
}

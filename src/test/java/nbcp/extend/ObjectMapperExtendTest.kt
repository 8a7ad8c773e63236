/*
 * Round-trip tests of a mapper set up by initObjectMapper, checking these JSON formats on one Row
 * of every handled type, plus registering a single type pair on a bare mapper.
 */
package nbcp.extend

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import java.sql.Timestamp
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.util.Date
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFails
import nbcp.comm.LocalTimeJsonDeserializer
import nbcp.comm.LocalTimeJsonSerializer
import nbcp.comm.MyRawString
import nbcp.comm.MyString

data class Row(val s: MyString, val raw: MyRawString, val date: Date, val day: LocalDate,
    val time: LocalTime, val at: LocalDateTime, val stamp: Timestamp, val none: LocalDate? = null)

class ObjectMapperExtendTest {
    val mapper = ObjectMapper().apply { initObjectMapper() }
    val at = LocalDateTime.of(2024, 5, 6, 7, 8, 9)
    /**
     * The Date is built from the Timestamp of at, so it formats back to the same local text t.
     */
    val row = Row(MyString("hi"), MyRawString("""{"a":1}"""), Date(Timestamp.valueOf(at).time),
        at.toLocalDate(), at.toLocalTime(), at, Timestamp.valueOf(at))
    val t = "2024-05-06 07:08:09"

    @Test
    fun writes() = assertEquals("""{"s":"hi","raw":{"a":1},"date":"$t","day":"2024-05-06","time":"07:08:09","at":"$t","stamp":"$t"}""",
        mapper.writeValueAsString(row))

    @Test
    fun reads() {
        // Unquoted names, single quotes and the unknown field x must all be accepted; none:''
        // reads as null.
        val text = "{s:'',raw:{a:1},date:'$t',day:'2024-05-06',time:'07:08:09',at:'$t',stamp:'$t',none:'',x:1}"
        assertEquals(row.copy(s = MyString("")), mapper.readValue<Row>(text))
        // Slashes do not match the date pattern, so parsing fails.
        assertFails { mapper.readValue<Row>(text.replace("date:'2024-", "date:'2024/")) }
        // Expecting Date(0) for 08:00 ties this key's parsing to a zone eight hours ahead of UTC.
        assertEquals(mapOf(Date(0) to 1), mapper.readValue<Map<Date, Int>>("{'1970-01-01 08:00:00':1}"))
    }

    @Test
    fun registersType() {
        val plain = ObjectMapper()
        plain.addObjectMapperTypeModule(LocalTime::class.java, LocalTimeJsonSerializer(), LocalTimeJsonDeserializer())
        assertEquals(row.time, plain.readValue(plain.writeValueAsString(row.time)))
    }
}

/*
 * Tests small utilities: ResponseDeserializer mapping JSON onto plain Java values, Constants and
 * ProjectProperties read from the project's properties, and LoggerExt formatting. Log output is
 * read back through Robolectric's ShadowLog by tag.
 */
package com.rentavik.lib.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void jsonBodyBecomesAResponseObject() {
        // Strings, numbers and booleans become String, Number and Boolean; a JSON null stays as a
        // key present with a null value; arrays become Object[] and objects become nested Maps. A
        // top-level null gives a null map.
        Map<String, Object> map = ResponseDeserializer.fromJson(
                "{\"s\":\"text\",\"n\":2.5,\"b\":true,\"z\":null,\"a\":[1,\"x\",[false]],\"o\":{\"in\":{\"k\":\"v\"}}}").getMap();
        assertEquals("text", map.get("s"));
        assertEquals(2.5, ((Number) map.get("n")).doubleValue(), 0);
        assertEquals(Boolean.TRUE, map.get("b"));
        assertNull(map.get("z"));
        assertEquals(true, map.containsKey("z"));
        Object[] array = (Object[]) map.get("a");
        assertEquals(1, ((Number) array[0]).intValue());
        assertEquals("x", array[1]);
        assertArrayEquals(new Object[] { false }, (Object[]) array[2]);
        assertEquals("v", ((Map<?, ?>) ((Map<?, ?>) map.get("o")).get("in")).get("k"));
        assertNull(ResponseDeserializer.fromJson("null").getMap());
    }

    @Test
    public void constantsAreReadFromTheProjectProperties() {
        // These values come from the test build's properties; a key that is not there gives the
        // key between exclamation marks.
        assertEquals("http://127.0.0.1:8090", Constants.CURRENCY_PRIMARY_HOST);
        assertEquals("/track", Constants.SINGLE_TRACK_URI);
        assertEquals("30000", Constants.GLOBAL_ADAPTOR_TIMEOUT);
        assertFalse(Constants.IS_DEBUG_MODE);
        assertEquals("!no.such.key!", ProjectProperties.getString("no.such.key"));
    }

    @Test
    public void loggerFormatsPatternsWithArgumentsOnly() {
        // With arguments the pattern is formatted in MessageFormat style, so '' becomes ' and {0}
        // takes the first argument. Without arguments the text is logged unchanged, braces and
        // quotes kept, and logError logs at ERROR level.
        LoggerExt.getInstance().logInfo("T", "State of ''{0}'' has {1} items", "view", 3);
        LoggerExt.getInstance().logError("T", "at {unformatted} 'as is'");
        assertEquals("State of 'view' has 3 items", ShadowLog.getLogsForTag("T").get(0).msg);
        assertEquals("at {unformatted} 'as is'", ShadowLog.getLogsForTag("T").get(1).msg);
        assertEquals(android.util.Log.ERROR, ShadowLog.getLogsForTag("T").get(1).type);
    }
}

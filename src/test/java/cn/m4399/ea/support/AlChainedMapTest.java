/*
 * Checks that AlChainedMap.string joins entries in insertion order, with a quoted default format
 * or a given format and separator.
 */
package cn.m4399.ea.support;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlChainedMapTest {
    @Test
    public void stringJoinsEntriesInDefaultOrGivenFormat() {
        AlChainedMap<String, Object> map = new AlChainedMap<String, Object>().chain("a", 1).chain("b", 2);
        // The default form quotes each key and value and separates entries with a comma and a
        // space.
        assertEquals("'a'='1', 'b'='2'", map.string());
        assertEquals("a=1&b=2", map.string("%s=%s", "&"));
    }
}

/*
 * Insertion-ordered map with a put that can be chained, a lookup that falls back to a default, and
 * a formatter that joins the entries through a format string.
 */
package cn.m4399.ea.support;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class AlChainedMap<K, V> extends LinkedHashMap<K, V> {

    public AlChainedMap<K, V> chain(K k, V v) {
        put(k, v);
        return this;
    }

    /**
     * A key mapped to null also returns defValue, the same as a missing key.
     */
    public V opt(K key, V defValue) {
        V value = get(key);
        return value != null ? value : defValue;
    }

    /**
     * Create string with {@code %s} placeholder in the format to represent kv.
     *
     * @param formatValue optional format string (default value is `'%s'='%s'`),
     *                    followed by an optional delimiter (default value is `, `)
     * @return the string
     */
    public String string(String... formatValue) {
        StringBuilder sb = new StringBuilder();
        String format = "\'%s\'=\'%s\'";
        String delimiter = ", ";

        // A null or empty first argument keeps the default format, while the second argument is
        // used as given. With no arguments, entries a→1 and b→2 give 'a'='1', 'b'='2'.
        if (formatValue.length >= 1 && !TextUtils.isEmpty(formatValue[0])) {
            format = formatValue[0];
        }
        if (formatValue.length >= 2) {
            delimiter = formatValue[1];
        }

        for (Map.Entry<K, V> entry : entrySet()) {
            String pair = String.format(format, entry.getKey(), entry.getValue());
            if (sb.length() != 0) {
                sb.append(delimiter).append(pair);
            } else {
                sb.append(pair);
            }
        }

        return sb.toString();
    }
}

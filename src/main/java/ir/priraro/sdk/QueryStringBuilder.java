/*
 * Joins a map into a URL query string, encoding values as UTF-8 and skipping entries whose value
 * is null.
 */
package ir.priraro.sdk;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

class QueryStringBuilder {
    Map<String, String> params;

    QueryStringBuilder(Map<String, String> params) {
        this.params = params;
    }

    String toQueryString() throws UnsupportedEncodingException {
        String query = "";

        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() == null)
                continue;

            // Keys are not encoded, and every pair ends with &. Example: {a: "x y"} gives a=x+y&,
            // and an empty map yields no pairs.
            query += entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), "UTF-8") + "&";
        }

        return query;
    }
}

/*
 * Splits the query on '&' and each pair at its first '=', URL-decoding both halves as UTF-8, so
 * "a=b=c" maps a to "b=c"; empty pairs are skipped and a repeated key keeps its last value.
 */
package au.com.jalsatec.yarn.util;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Splits the query of a URL into its decoded parameters: "vote?for=1&dir=up" gives {for=1, dir=up}.
 */
public class QueryParser {

    public static Map<String, String> parseQuery(URL url) throws UnsupportedEncodingException {
        final Map<String, String> parameters = new HashMap<>();
        final String query = url.getQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                final int equals = pair.indexOf('=');
                // A pair without '=', or one starting with it, becomes a key with an empty value.
                if (equals > 0) {
                    parameters.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                            URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                } else if (!pair.isEmpty()) {
                    parameters.put(URLDecoder.decode(pair, "UTF-8"), "");
                }
            }
        }
        return parameters;
    }
}

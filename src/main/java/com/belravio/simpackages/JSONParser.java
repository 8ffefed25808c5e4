/*
 * Turns a URL into a parsed JSON object using one blocking GET with HttpURLConnection, so callers
 * must not run it on the main thread.
 */
package com.belravio.simpackages;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Fetches a packages JSON document over HTTP.
 */
public class JSONParser {

    /**
     * Returns the body of a GET on url as a JSONObject, or null when it cannot be fetched or
     * parsed.
     */
    public JSONObject getJSONFromUrl(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            StringBuilder sb = new StringBuilder();
            try {
                // The body is decoded as UTF-8 and read line by line, and every line is rejoined
                // with '\n', so the parser sees the same tokens whatever line endings the server
                // sent.
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append('\n');
                }
                reader.close();
            } finally {
                // In finally, so the connection is released even when getInputStream or readLine
                // throws, for example on an error status.
                connection.disconnect();
            }
            // Throws JSONException when the body is not a single JSON object, and the catch below
            // turns that into null.
            return new JSONObject(sb.toString());
        } catch (Exception e) {
            // Every failure ends here, including a refused connection, an HTTP error status
            // (getInputStream throws for 4xx responses) and a body that is not JSON; the caller
            // only ever sees null.
            e.printStackTrace();
            return null;
        }
    }
}

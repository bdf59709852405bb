/*
 * Fetches the text body of a URL with a blocking GET, turning any failure into a logged error and
 * a null result.
 */
package com.games.apps.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ConnectionHandler {
    // GETs the url; the reply body, or null when the request fails
    public static String getAppDataFrmUrl(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
                StringBuilder body = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine drops line breaks, so a multi-line reply comes back joined into one
                    // line.
                    body.append(line);
                }
                return body.toString();
            } finally {
                // Runs after the reader closes, whether reading ended normally or threw.
                connection.disconnect();
            }
        } catch (Exception e) {
            Utility.logEC("getAppDataFrmUrl failed: " + e);
            return null;
        }
    }
}

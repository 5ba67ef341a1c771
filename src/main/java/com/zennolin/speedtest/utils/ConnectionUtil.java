/*
 * Blocking HTTP GET helper that returns a response body as text.
 */
package com.zennolin.speedtest.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ConnectionUtil {

    /**
     * The trimmed body of an HTTP GET of url, or null when the request fails.
     */
    public static String getData(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connects and blocks until the server answers; a status of 400 or above throws here,
            // so the result is null.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line endings, so each line gets '\n' back, and the final trim
                // removes the trailing one and any surrounding whitespace.
                body.append(line).append('\n');
            }
            reader.close();
            return body.toString().trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }
}

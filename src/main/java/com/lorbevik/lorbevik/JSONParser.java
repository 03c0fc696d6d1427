/*
 * Sends one HTTP request and parses the body as a JSON object. makeHttpRequest form-encodes the
 * map and appends it to the URL for GET or writes it as the body for POST. It then reads the
 * response, or the error stream when the status is 400 or above. Any I/O or JSON failure is logged
 * and returned as null, so callers must handle null as well as an error JSON.
 */
package com.lorbevik.lorbevik;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Peticiones al servidor del evento que contestan con JSON. Con GET los parámetros van en la URL,
 * con POST en el cuerpo como formulario. Un error HTTP (por ejemplo 412) también se lee, porque el
 * servidor explica el error en su JSON.
 */
public class JSONParser {

    public JSONObject makeHttpRequest(String url, String method, HashMap<String, String> params) {
        HttpURLConnection conn = null;
        try {
            //Parámetros codificados: nombre=valor&nombre=valor
            StringBuilder consulta = new StringBuilder();
            for (Map.Entry<String, String> p : params.entrySet()) {
                if (consulta.length() > 0) consulta.append('&');
                // Null values are sent as empty strings, and pair order follows the HashMap's
                // iteration. For example, key a with value "x y" becomes a=x+y.
                consulta.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
            }
            // Any method other than POST, matched case-insensitively, is sent as GET.
            boolean post = method.equalsIgnoreCase("POST");
            if (!post && consulta.length() > 0) {
                url += (url.contains("?") ? "&" : "?") + consulta;
            }

            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(post ? "POST" : "GET");
            if (post) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream os = conn.getOutputStream();
                os.write(consulta.toString().getBytes("UTF-8"));
                os.close();
            }

            // The error stream can be null when the response has no body, and the next line turns
            // that into a null result.
            InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) return null;
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuilder respuesta = new StringBuilder();
            String linea;
            while ((linea = reader.readLine()) != null) {
                // Line breaks are put back only as whitespace, which the JSON parser skips.
                respuesta.append(linea).append('\n');
            }
            reader.close();
            return new JSONObject(respuesta.toString());
        } catch (IOException | JSONException e) {
            // For GET the logged URL already includes the query string.
            Log.e(MainActivity.LOG_TAG, "Error en la petición a " + url + ": " + e);
            return null;
        } finally {
            // Runs on every exit, including the early null return and the exception paths.
            if (conn != null) conn.disconnect();
        }
    }
}

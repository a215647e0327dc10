/*
 * Blocking HTTP helpers built on HttpURLConnection. The shorter GET and POST overloads pass null
 * down to the three-argument versions, which encode the parameter map with buildQuery, apply
 * optional headers, send the request and read the body with readStream. Only response code 200
 * counts as success. Any other code or any exception yields the empty string, or null if reading
 * the body itself fails. Parameter values are joined as raw key=value pairs without URL encoding.
 */
package com.dorletec.watermarkdownload;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpUtils {

    private static String TAG = "HttpUtil";

    private static String CHARSET = "UTF-8";

    /**
     * Copies the stream into memory in 1 KB chunks until read returns -1, closes both streams and
     * decodes the bytes with the platform default charset; returns null on any read error.
     */
    private static String readStream(InputStream inStream) {
        ByteArrayOutputStream outStream = null;
        try {
            outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = -1;
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            byte[] data = outStream.toByteArray();
            outStream.close();
            inStream.close();
            return new String(data);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return null;
        }
    }

    public static String get(String urlAll) {

        return get(urlAll, null);
    }


    /**
     * POST without extra request headers.
     */
    public static String post(String urlAll, Map<String, Object> params) {
        return post(urlAll, params, null);
    }

    public static String post(String urlAll, Map<String, Object> params, Map<String, Object> headers) {
        String result = "";
        // 创建连接
        HttpURLConnection connection = null;
        try {

            // The form-style query string becomes the request body; a null or empty map gives an
            // empty body.
            String rawData = buildQuery(params);

            byte[] data = rawData.getBytes();

            URL url = new URL(urlAll);
            connection = (HttpURLConnection) url.openConnection(); // 设置连接
            // Output must be enabled before getOutputStream, or that call throws.
            connection.setDoOutput(true);
            connection.setUseCaches(false);

            // Request properties have to be set before connect; setting them afterwards throws
            // IllegalStateException.
            if (headers != null) {
                for (Map.Entry<String, Object> entry : headers.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue().toString());
                }
            }

            connection.setRequestMethod("POST");
            connection.setInstanceFollowRedirects(true);

            connection.connect(); // 建立连接


            DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
            outputStream.write(data);
            outputStream.flush();
            outputStream.close();

            // The response is read only after the body has been written; codes such as 201 or 204
            // leave the result as the empty string.
            if (connection.getResponseCode() == 200) { // 连接成功

                InputStream is = connection.getInputStream();
                String response = readStream(is);

                result = response;

            }

        } catch (Exception e) {
            System.out.println("err=" + e.toString());
        }

        return result;
    }


    /**
     * Example: {a="1", b="x"} gives "a=1&b=x", in the map's iteration order. Values must be
     * Strings, or the cast throws a ClassCastException that get and post catch. A null or empty
     * map gives "".
     */
    public static String buildQuery(Map<String, Object> params) {

        StringBuffer sb = new StringBuffer();
        if (params != null && !params.isEmpty()) {
            for (String key : params.keySet()) {
                String value = (String) params.get(key);
                // An empty buffer marks the first pair, which gets no leading '&'.
                if (sb.length() < 1) {
                    sb.append(key).append("=").append(value);
                } else {
                    sb.append("&").append(key).append("=").append(value);
                }
            }
            System.out.println("rawdata==" + sb.toString());

            return sb.toString();
        }
        return "";
    }

    /**
     * GET without extra request headers.
     */
    public static String get(String urlAll, Map<String, Object> params) {
        return get(urlAll, params, null);
    }


    public static String get(String urlAll, Map<String, Object> params, Map<String, Object> headers) {

        String result = "";

        HttpURLConnection conn = null; // 采用http连接方式
        try {

            String rawData = buildQuery(params);


            URL url = null;
            if (urlAll.contains("?") && !TextUtils.isEmpty(rawData)) {
                url = new URL(urlAll + "&" + rawData);
            } else if (!TextUtils.isEmpty(rawData)) {
                url = new URL(urlAll + "?" + rawData);
            } else {
                url = new URL(urlAll);
            }

            conn = (HttpURLConnection) url.openConnection(); // 设置连接
            if (headers != null) {
                for (Map.Entry<String, Object> entry : headers.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue().toString());
                }
            }
            conn.setRequestMethod("GET"); // 使用get请求
            conn.connect(); // 建立连接
            // The body is read only for code 200.
            if (conn.getResponseCode() == 200) { // 连接成功

                InputStream is = conn.getInputStream();
                String response = readStream(is);
                result = response;
            }

        } catch (Exception e) {
            System.out.println("ee=" + e.toString());
        }

        return result;
    }

}

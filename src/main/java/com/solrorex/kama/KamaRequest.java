/*
 * Sends one HTTP request over HttpURLConnection and maps the JSON body to objects. The subclasses
 * fix the method; callers then set the url, json title, auth type and data, and call execute or
 * executeReturnsObjectsList. Both of these go through request(), which builds the query and
 * headers from the auth type and the data. request() returns the body of a 2xx response; any other
 * status becomes a typed exception through createException, and IO failures are wrapped in
 * KamaException.
 */
package com.solrorex.kama;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.solrorex.kama.auth.Authorization;
import com.solrorex.kama.exceptions.KamaException;
import com.solrorex.kama.exceptions.status.BadRequestKamaException;
import com.solrorex.kama.exceptions.status.HttpResponseKamaException;
import com.solrorex.kama.exceptions.status.InternalErrorKamaException;
import com.solrorex.kama.exceptions.status.NotFoundKamaException;
import com.solrorex.kama.exceptions.status.UnauthorizedKamaException;
import com.solrorex.kama.objects.KamaError;
import com.solrorex.kama.parser.KamaJsonParser;
import com.solrorex.kama.utils.KamaParam;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Synchronous request to the API, shared by KamaGetter, KamaPoster and KamaDeleter. The api key
 * goes in the query param api_key, the user token in the header "Authorization: Bearer". The
 * response body is parsed with KamaJsonParser under the json title. An instance can be executed
 * again, for instance after setting another url.
 */
public abstract class KamaRequest<T> {

    /**
     * Used as both the connect and the read timeout, so each of these phases can wait up to 30
     * seconds.
     */
    private static final int TIMEOUT_MILLIS = 30000;

    private final Class<T> mClass;
    private final String mMethod;
    private final Context mContext;
    private final String mApiKey;

    private String mUrl;
    private String mJsonTitle;
    /**
     * Defaults to APIKEY, so a request that never calls setAuthType reads no token and cannot fail
     * for lack of a login.
     */
    private KamaParam.AuthenticationType mAuthType = KamaParam.AuthenticationType.APIKEY;
    /**
     * May stay null: encode then gives an empty string, which for POST means an empty body.
     */
    private Map<String, Object> mData;

    /**
     * A null class (the Void requests) makes execute return null without parsing.
     */
    protected KamaRequest(Class<T> clazz, String method, Context context, String apiKey) {
        this.mClass = clazz;
        this.mMethod = method;
        this.mContext = context;
        this.mApiKey = apiKey;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    /**
     * The key inside the "response" node that holds the result.
     */
    public void setJsonTitle(String jsonTitle) {
        this.mJsonTitle = jsonTitle;
    }

    public void setAuthType(KamaParam.AuthenticationType authType) {
        this.mAuthType = authType;
    }

    protected void setData(Map<String, Object> data) {
        this.mData = data;
    }

    /**
     * The request always runs first, so HTTP errors are thrown even for Void requests; only the
     * parsing is skipped.
     */
    public T execute() throws KamaException {
        String response = request();
        if (mClass == null || mClass == Void.class) {
            return null;
        }
        return new KamaJsonParser<T>(mClass).parseObject(response, mJsonTitle);
    }

    /**
     * Same request as execute, but the value under the json title must be a JSON array, and each
     * element is mapped to mClass.
     */
    public List<T> executeReturnsObjectsList() throws KamaException {
        String response = request();
        if (mClass == null || mClass == Void.class) {
            return null;
        }
        return new KamaJsonParser<T>(mClass).parseList(response, mJsonTitle);
    }

    /**
     * Builds the URL from the data and the auth type, adds the headers, writes the body for POST
     * and returns the body of a 2xx response as a UTF-8 string.
     */
    private String request() throws KamaException {
        String token = null;
        // OAUTH2 and OAUTHANDKEY need a stored token; without one this throws before any
        // connection is opened.
        if (mAuthType != KamaParam.AuthenticationType.APIKEY) {
            token = Authorization.getAuthToken(mContext);
            if (token == null) {
                throw new UnauthorizedKamaException("Not authenticated", new KamaError(401, "Not authenticated"));
            }
        }

        // Only POST sends its data as the body; GET and DELETE send it as the query.
        boolean hasBody = "POST".equals(mMethod);
        // LinkedHashMap keeps the data entries in their own order, with api_key after them in the
        // query string.
        Map<String, Object> query = new LinkedHashMap<>();
        if (!hasBody && mData != null) {
            query.putAll(mData);
        }
        // APIKEY and OAUTHANDKEY add the key. If the data already holds an api_key entry, its
        // value is replaced and its position is kept.
        if (mAuthType != KamaParam.AuthenticationType.OAUTH2) {
            query.put("api_key", mApiKey);
        }

        HttpURLConnection connection = null;
        try {
            // Example: an mUrl ending in "items?a=1" with query {id=5, api_key=k} gives
            // "items?a=1&id=5&api_key=k"; when mUrl has no "?", the separator is "?". An empty
            // query leaves the URL unchanged.
            String url = query.isEmpty() ? mUrl : mUrl + (mUrl.contains("?") ? "&" : "?") + encode(query);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod(mMethod);
            connection.setRequestProperty("Accept", "application/json");
            if (token != null) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            // All request properties are set before getOutputStream, because that call opens the
            // connection and headers cannot be changed after it.
            if (hasBody) {
                byte[] body = encode(mData).getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }

            // getResponseCode sends the request if it has not been sent yet, then blocks until the
            // status arrives.
            int status = connection.getResponseCode();
            boolean success = status >= 200 && status < 300;
            // Error statuses carry their body on getErrorStream, which may be null; read turns
            // null into an empty string, so createException always gets a String.
            String response = read(success ? connection.getInputStream() : connection.getErrorStream());
            if (!success) {
                throw createException(status, response);
            }
            return response;
        } catch (IOException e) {
            // Covers connection failures, timeouts and malformed URLs, since MalformedURLException
            // is an IOException.
            throw new KamaException(e);
        } finally {
            // Runs on success and on every exception, after the body has been fully read.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Form/query encoding; values are converted with String.valueOf.
     */
    private static String encode(Map<String, Object> data) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (data != null) {
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        }
        return sb.toString();
    }

    /**
     * Collects every chunk before decoding, so a multibyte UTF-8 character split across two
     * 4096-byte reads is decoded whole.
     */
    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /**
     * Every HTTP error carries a KamaError, also when the body has no readable meta.
     */
    private static HttpResponseKamaException createException(int status, String response) {
        int code = status;
        String message = null;
        try {
            JsonNode meta = new ObjectMapper().readTree(response).path("meta");
            code = meta.path("code").asInt(status);
            message = meta.path("message").asText(null);
        } catch (Exception e) {
            // No json body: keep the HTTP status.
        }
        // Built before the fallback below, so the KamaError message stays null when the server
        // sent none, while the exception text gets "HTTP <status>".
        KamaError kamaError = new KamaError(code, message);
        if (message == null) {
            message = "HTTP " + status;
        }

        // Picks the subtype from the HTTP status, not from meta.code; any other non-2xx status,
        // such as 403 or 503, gets the base type with the status attached.
        switch (status) {
            case 400:
                return new BadRequestKamaException(message, kamaError);
            case 401:
                return new UnauthorizedKamaException(message, kamaError);
            case 404:
                return new NotFoundKamaException(message, kamaError);
            case 500:
                return new InternalErrorKamaException(message, kamaError);
            default:
                return new HttpResponseKamaException(message, kamaError, status);
        }
    }
}

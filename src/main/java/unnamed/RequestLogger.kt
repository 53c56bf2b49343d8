/*
 * Builds one JSON string that describes an HTTP exchange for logging. buildLogEntry combines the
 * request part from buildRequestJson with a response part whose body comes from parseBody. Bodies
 * are parsed as JSON where possible: request bodies that are not JSON are kept as strings, while
 * response bodies that are not JSON become empty objects. JSON errors are printed and skipped, so
 * a log string is still returned. readStream is a separate helper that joins a stream's lines.
 */
package unnamed

import android.text.TextUtils
import okhttp3.Request

import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

import org.json.JSONException
import org.json.JSONObject

class RequestLogger {

    companion object {

        fun buildLogEntry(
            request: Request,
            requestBody: String?,
            responseMessage: String?,
            responseStr: String?,
            code: Int,
            fromCache: Boolean,
            isDebug: Boolean): String {

            val requestBodyJson = buildRequestJson(request, requestBody)

            val responseBodyJson = JSONObject()
            try {
                responseBodyJson.put("code", code)
                responseBodyJson.put("msg", responseMessage)
                // Outside debug builds, a response longer than 500 characters is logged as its
                // first 500 characters instead of being parsed.
                responseBodyJson.put("body", parseBody(responseStr, isDebug, 500))
                // The cached flag is written only when true, so uncached entries omit it.
                if (fromCache) {
                    responseBodyJson.put("cached", fromCache)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val logJson = JSONObject()
            try {
                logJson.put("request", requestBodyJson)
                logJson.put("response", responseBodyJson)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return logJson.toString()
        }

        /**
         * Returns either a JSONObject or a String. Null, empty and invalid-JSON input all give an
         * empty object, and cropping applies only when maxBodySize is positive. For example, an
         * 800-character body with a limit of 500 in a release build gives a 500-character string.
         */
        fun parseBody(response: String?, isDebugBuild: Boolean, maxBodySize: Int): Any {
            return if (response != null) {
                if (TextUtils.isEmpty(response)) {
                    JSONObject()
                } else if (maxBodySize > 0 && response.length > maxBodySize && !isDebugBuild) {
                    //crop response to maxBodySize chars
                    response.substring(0, maxBodySize)
                } else {
                    try {
                        JSONObject(response)
                    } catch (e: JSONException) {
                        JSONObject()
                    }
                }
            } else {
                val body = JSONObject()
                body
            }
        }

        fun buildRequestJson(request: Request?, body: String?): JSONObject {

            var tmp: JSONObject? = null
            if (body != null) {
                if (!TextUtils.isEmpty(body)) {
                    try {
                        tmp =  JSONObject(body)
                    } catch (e: JSONException) {
                        //body is not a json
                    }
                }
            }

            val requestJson = JSONObject()
            try {
                requestJson.put("url", request?.url())
                val headerJson = JSONObject()
                if (request != null && request.headers().size() > 0) {
                    for (key in request.headers().names()) {
                        headerJson.put(key, request.headers().get(key))
                    }
                }
                requestJson.put("header", headerJson)

                // tmp is null when the body is absent, empty or not JSON, so the raw string is
                // stored instead; a null body leaves no body key.
                requestJson.put("body", tmp ?: body) //body is either json or string

            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return requestJson
        }

        fun readStream(ins: InputStream?): String {
            val sb = StringBuilder()
            // Newlines are lost, because readLine strips line terminators and none are added back.
            BufferedReader(InputStreamReader(ins)).use({ br ->
                var line: String?
                do {
                    line = br.readLine()
                    if (line != null) {
                        sb.append(line)
                    }
                } while (line != null)
            })
            return sb.toString()
        }
    }
}

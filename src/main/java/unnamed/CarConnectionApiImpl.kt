/*
 * Sends add, update and fetch requests for an enrollment's connections through the network
 * manager, with request bodies serialized by Gson. Each call passes this instance as the response
 * parser and a result adapter as the callback. parseResponse turns the "data" field of a 200 reply
 * into a ConnectionItem or a ConnectionList. The adapters then cast the result's data to the type
 * their caller's callback expects.
 */
package unnamed

import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap

class CarConnectionApiImpl(
  val networkManager: NetworkManager
) : CarConnectionService, ResponseParser {

  override fun addConnections(
    enrollmentId: String,
    connectionList: List<ConnectionItem>,
    callback: AddCallback?
  ) {
    val Json = toJson2(connectionList)
    val req = networkManager.createRequest(CompressionType.JSON)

    // No extra headers are set, but an empty map is still passed to the request.
    val headers = HashMap<String, String>()

    val cb: ResultCallback3 = AddResultAdapter(callback)

    // POST to enrollments/<id>/connections, tagged CarConnectionApi_ADD.
    req.performPOST(
        buildConnectionsPath(enrollmentId),
        headers,
        Json,
        "CarConnectionApi_ADD",
        this,
        cb)

  }

  override fun updateConnection(
    enrollmentId: String,
    connectionItem: ConnectionItem,
    callback: UpdateCallback?
  ) {
    val connectionJson = toJson2(connectionItem)
    val req = networkManager.createRequest(CompressionType.JSON)

    val headers = HashMap<String, String>()

    val cb: ResultCallback3 = UpdateResultAdapter(callback)

    // Uses the same path as add and fetch; only the HTTP method, the tag and the adapter differ.
    req.performPUT(
            buildConnectionsPath(enrollmentId),
            headers,
            connectionJson,
            "CarConnectionApi_UPDATE",
            this,
            cb)

  }

  override fun fetchConnections(enrollmentId: String, callback: FetchCallback?) {
    val req = networkManager.createRequest(CompressionType.JSON)
    val headers = HashMap<String, String>()

    val cb: ResultCallback3 = FetchResultAdapter(callback)
    // GET sends no body, and the fetch adapter forwards only the parsed data, with no status code
    // or message.
    req.performGET(
            buildConnectionsPath(enrollmentId),
            headers,
            "CarConnectionApi_FETCH",
            this,
            cb)
  }

  interface FetchCallback {
    fun onResponse(connResp: ConnectionList?)
  }

  interface AddCallback {
    fun onResponse(statusCode: Int, response: String?, connList: ConnectionList?)
  }

  interface UpdateCallback {
    fun onResponse(statusCode: Int, response: String?, connItem: ConnectionItem?)
  }

  /**
   * Returns null for a status other than 200, a null reply, a missing "data" key, a data value
   * that is neither an object nor an array, or any parse error.
   */
  override fun parseResponse(statusCode: Int, reply: String?): Any? {
    var result: Any? = null
    if ((statusCode == 200) && (reply != null)) {
      try {
        val root = JSONObject(reply)
        if (root.has("data")) {
          // For {"data":[...]}, Gson receives the root object and not the array, so the list type
          // reads the items through its own data field.
          val data = root.get("data")
          if (data is JSONObject) {
            // single item
            result = Gson().fromJson(data.toString(), ConnectionItemTypeToken().type)
          } else if (data is JSONArray) {
            // array of items; the whole object is parsed as the list
            result = Gson().fromJson(root.toString(), ConnectionListTypeToken().type)
          }
        }
      } catch (e: Exception) {
        // Errors from JSONObject or Gson are logged at debug level and leave result null.
        PingManager.getInstance().logMessage(PingManager.EventType.debug, e.message)
      }
    }
    return result
  }

  fun buildConnectionsPath(enrollmentId: String?): String {
    // For enrollmentId "abc" this gives "enrollments/abc/connections"; a null id gives
    // "enrollments/null/connections".
    return String.format("enrollments/%s/connections", enrollmentId)
  }

  /**
   * When serialization throws a JSONException, logs the message and returns an empty string, which
   * is then sent as the body.
   */
  fun toJson2(body: Any?): String {

    var jsonsObject: String
    try {
      jsonsObject = Gson().toJson(body)
    } catch (e: JSONException) {
      PingManager.getInstance().logMessage(PingManager.EventType.debug, e.message)
      jsonsObject = ""
    }
    return jsonsObject
  }
}

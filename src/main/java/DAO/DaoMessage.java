/*
 * Handles messaging with the clinic server via NetConnect's shared Volley queue: fetching and
 * sending messages, getting the unread count and marking messages read. getMessage and sendMessage
 * pass the raw JSON reply to the caller's listeners. messageCount and updateMessageRead read one
 * field from the reply and deliver it through the Listener and response callback interfaces
 * declared at the end. Those two drop network errors, so their callbacks fire only on a reply
 * carrying the expected field.
 */
package DAO;

import Models.Client;

import Networking.NetConnect;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DaoMessage {

    private Client client;
    private String url = ""; //this string represents the url of each flolder in the server
    private HttpURLConnection conn = null;
    private Context current_context = null;
    private String company_name;
    private String clinic_schema = null;

    /**
     * All four requests depend on the url and clinic_schema given here; the class has no setter
     * for them.
     */
    public DaoMessage(Context context, String company_name, String clinic_schema, String url){
        this.company_name = company_name;
        this.current_context = context;
        this.clinic_schema = clinic_schema;
        this.url = url;

    }

    public void getMessage(Client cl, Response.Listener<JSONObject> list_response, Response.ErrorListener error_response){

        RequestQueue queue  = NetConnect.getRequestQueue(current_context);

        Map<String,String> jsonParams = new HashMap<>();
        jsonParams.put("clinic_schema",clinic_schema);
        jsonParams.put("user_id", Integer.toString(cl.getId()));

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                url + "/modules/app/scripts_v2/get_messages.php",
                new JSONObject(jsonParams), list_response, error_response);

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjectRequest);
    }

    public void sendMessage(Client cl, String message, Response.Listener<JSONObject> list_response, Response.ErrorListener error_response){

        RequestQueue queue  = NetConnect.getRequestQueue(current_context);

        Map<String,String> jsonParams = new HashMap<>();
        // The message text is sent as given, next to the schema and user id.
        jsonParams.put("message",message);
        jsonParams.put("clinic_schema",clinic_schema);
        jsonParams.put("user_id", Integer.toString(cl.getId()));

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                url + "/modules/app/scripts_v2/send_message.php",
                new JSONObject(jsonParams), list_response, error_response);

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjectRequest);
    }


    /**
     * Takes a bare client id rather than a Client, unlike getMessage and sendMessage.
     */
    public void messageCount(int client_Id, final DaoMessage.Listener callback_response){
        RequestQueue queue  = NetConnect.getRequestQueue(current_context);

        Map<String,String> jsonParams = new HashMap<>();
        jsonParams.put("clinic_schema", clinic_schema);
        jsonParams.put("user_id", Integer.toString(client_Id));

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                url + "/modules/app/scripts_v2/get_messages_not_read.php",
                new JSONObject(jsonParams), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {

                    // getString accepts message_count whether the server sends it as a JSON string
                    // or a number. It must then parse as an int; for example, "3" gives 3.
                    // callback_response is called only on a reply with a readable message_count.
                    // On a network error or a missing field it never fires.
                    callback_response.callback(Integer.parseInt(response.getString("message_count")));

                } catch (JSONException e) {
                    // A missing message_count is only printed, and callback_response is not
                    // called.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(jsonObjectRequest);
    }

    /*
    * marks the client's messages as read on the server
    * */

    public void updateMessageRead(int client_id, final response callback_response){

        RequestQueue queue  = NetConnect.getRequestQueue(current_context);

        Map<String,String> jsonParams = new HashMap<>();
        jsonParams.put("clinic_schema", clinic_schema);
        jsonParams.put("user_id", Integer.toString(client_id));

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                url + "/modules/app/scripts_v2/update_message_read.php",
                new JSONObject(jsonParams), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // success_status is passed on as a string without being checked. If the field
                    // is missing, the catch below is reached and the callback is skipped.
                    String status = response.getString("success_status");
                    callback_response.callback(status);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Network failures end here, so the caller hears nothing when the request fails.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(jsonObjectRequest);
    }

    /**
     * Callback for updateMessageRead; it receives the server's success_status string.
     */
    public interface response{
        void callback(String status);
    }

    /**
     * Callback for messageCount; it receives the unread count parsed from the reply.
     */
    public interface Listener{
        void callback(int messageCount);
    }
}

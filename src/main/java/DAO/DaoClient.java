/*
 * Wraps the client requests to the clinic server: login, profile photo upload, full and basic
 * client info, and device registration and logout. Each method builds a JSON body, posts it to a
 * script path through NetConnect's shared Volley queue and passes the reply to the given
 * listeners. Login, photo and info requests append to url from setUrl, and only LogIn refuses an
 * empty url. sendRegistrationToServer and logOut build their base from the server_path string
 * resource plus the saved clinic_url preference. With the two-argument constructor, clinic_schema
 * is sent as null.
 */
package DAO;

import Models.Client;

import Networking.NetConnect;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.jalravio.app.mpn.R;
import com.jalravio.app.mpn.Utility;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 *this class is responsible for the http requests regarding the client
*/
public class DaoClient {

    private Client client;

    private SharedPreferences preferences;

    private String url = ""; //this string represents the url of each folder in the server
    private HttpURLConnection conn = null;
    private Context current_context = null;
    private String company_name;
    private String clinic_schema = null;

    public DaoClient(Context context, String company_name){
        this.company_name = company_name;
        this.current_context = context;
    }

    public DaoClient(Context context, String company_name, String clinic_schema){
        this.company_name = company_name;
        this.current_context = context;
        this.clinic_schema = clinic_schema;
    }

    public String getUrl(){
        return url;
    }

    public void setUrl(String url){
        this.url = url;
    }


    public void LogIn(Client client, Response.Listener<JSONObject> listener, Response.ErrorListener err_response){

        // url starts as an empty string, so this throws until setUrl is called. Error is not an
        // Exception, so catch (Exception) blocks do not stop it.
        if(this.url.isEmpty())//check if the url has been saved
            throw new Error("no url");
        RequestQueue queue  = NetConnect.getRequestQueue(current_context);

        Map<String,String> jsonParams = new HashMap<>();
        // Credentials come from the Client's mob user and pass fields; no schema is included in
        // this body.
        jsonParams.put("user_name",client.getMob_user());
        jsonParams.put("password",client.getMob_pass());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                url + "/modules/app/scripts_v2/login.php",
                new JSONObject(jsonParams), listener, err_response);


        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjectRequest);
    }

    public void LogIn(Client cl, Response.Listener<JSONObject> listener){

        // Overload for callers without error handling: a failed login goes to an empty listener,
        // and the caller's listener is not called.
        LogIn(cl, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    public void setProfilePhoto(Client cl, Response.Listener<JSONObject> listener, Response.ErrorListener error_response){

        // The photo is encoded with Utility.encodeTobase64 first, so the whole image travels as
        // one JSON string field.
        String img_base64 = Utility.encodeTobase64(cl.getPhoto());

        RequestQueue queue  = NetConnect.getRequestQueue(current_context);

        Map<String,String> jsonParams = new HashMap<>();
        jsonParams.put("user_id", Integer.toString(cl.getId()));
        jsonParams.put("profile_pic", img_base64);
        // This endpoint receives company_name under clinic_url instead of a clinic_schema field.
        jsonParams.put("clinic_url", company_name);
        jsonParams.put("device", "android");

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                url + "/modules/app/scripts_v2/update_profilepic.php",
                new JSONObject(jsonParams), listener, error_response);

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(jsonObjectRequest);

    }

    public void getClientInfo(Client cl, Response.Listener<JSONObject> listener, Response.ErrorListener err_response){

        RequestQueue queue  = NetConnect.getRequestQueue(current_context);

        Map<String,String> jsonParams = new HashMap<>();
        // clinic_schema is null here when the object was built with the two-argument constructor.
        jsonParams.put("clinic_schema",clinic_schema);
        jsonParams.put("user_id", Integer.toString(cl.getId()));

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                url + "/modules/app/scripts_v2/get_client_info.php",
                new JSONObject(jsonParams), listener, err_response);

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(jsonObjectRequest);
    }

    public void getBasicInfo(Client cl, Response.Listener<JSONObject> listener, Response.ErrorListener err_response){

        RequestQueue queue  = NetConnect.getRequestQueue(current_context);

        Map<String,String> jsonParams = new HashMap<>();
        jsonParams.put("clinic_schema",clinic_schema);
        jsonParams.put("user_id", Integer.toString(cl.getId()));

        // The body is the same as in getClientInfo; only the script path differs.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                url + "/modules/app/scripts_v2/get_client_basic_info.php",
                new JSONObject(jsonParams), listener, err_response);

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(jsonObjectRequest);
    }


    /* sends the device token to the server */
    @SuppressWarnings("ConstantConditions")
    public void sendRegistrationToServer(Client cl, String token, Response.Listener<JSONObject> listener, Response.ErrorListener err_response) {
        preferences = PreferenceManager.getDefaultSharedPreferences(current_context);
        // When no clinic_url has been saved, "demo_clinic" is used.
        String clinic_name = preferences.getString("clinic_url", "demo_clinic");
        String server_url = current_context.getString(R.string.server_path);

        RequestQueue queue  = NetConnect.getRequestQueue(current_context);

        Map<String,String> jsonParams = new HashMap<>();
        jsonParams.put("user_id", String.valueOf(cl.getId()));
        jsonParams.put("device_id", token);

        // The address is server_path followed directly by the clinic name, with no separator
        // added, so server_path must already end with any slash needed; this.url plays no part.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                server_url + clinic_name + "/modules/app/scripts_v2/register_android_device.php",
                new JSONObject(jsonParams), listener, err_response);

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(jsonObjectRequest);
    }




    /**
     * Builds its base address the same way as sendRegistrationToServer but posts the token as
     * device_token to logout.php.
     */
    @SuppressWarnings({"ConstantConditions", "unused"})
    public void logOut(Client cl, String token, Response.Listener<JSONObject> listener, Response.ErrorListener err_response) {
        preferences = PreferenceManager.getDefaultSharedPreferences(current_context);
        String clinic_name = preferences.getString("clinic_url", "demo_clinic");
        String server_url = current_context.getString(R.string.server_path);

        RequestQueue queue  = NetConnect.getRequestQueue(current_context);

        Map<String,String> jsonParams = new HashMap<>();
        jsonParams.put("user_id", String.valueOf(cl.getId()));
        jsonParams.put("device_token", token);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                server_url + clinic_name + "/modules/app/scripts_v2/logout.php",
                new JSONObject(jsonParams), listener, err_response);

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(jsonObjectRequest);
    }

}

package DAO;

import Models.Client;

import Networking.NetConnect;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Sends supplement and refill requests as JSON POSTs for one clinic schema, through the app's one
 * Volley RequestQueue.
 */
public class DaoSupplements {


    private String company_name;
    private String clinic_schema = null;
    private String url = "" ;
    private HttpURLConnection conn = null;
    private Context current_context = null;

    /**
     * Leaves url as "", so request paths start at "/modules/..." with no host in front.
     */
    public DaoSupplements(Context current_context, String company_name, String clinic_schema){

        this.company_name  = company_name;
        this.current_context = current_context;
        this.clinic_schema = clinic_schema;
    }
    public DaoSupplements(Context current_context, String company_name, String clinic_schema, String url){

        this.company_name  = company_name;
        this.url           = url;
        this.current_context = current_context;
        this.clinic_schema  = clinic_schema;

    }


    /**
     * getDailySupplements
     * - Submits a POST request to /modules/app/scripts_v2/get_daily_supplements.php
     * - Returns a JSONObject in the VolleyResponse
     * @params the clinic_schema and user_id as key value pairs in a JSONObject
     * @returns in a JSONObject
     */
    public void getDailySupplements(Client client, final Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener )
    {
        RequestQueue requestQueue = NetConnect.getRequestQueue(current_context);

        // Both values go as strings, so user_id is the decimal text of client.getId().
        HashMap<String, String> params = new HashMap<>();
        params.put("clinic_schema", clinic_schema );
        params.put("user_id", Integer.toString(client.getId()));

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
                url + "/modules/app/scripts_v2/get_daily_supplements.php",
                new JSONObject(params),
                responseListener,
                errorListener
        );

        //Zero initial timeout, one retry, no backoff
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonRequest);

    }

    /**
     * getSupplements
     * - Submits a POST request to /modules/app/scripts_v2/get_supplements.php
     * - Returns a JSONObject in the VolleyResponse
     * @params the clinic_schema and user_id as key value pairs in a JSONObject
     * @returns in a JSONObject
     */
    public void getSupplements(Client client, final Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener )
    {
        RequestQueue requestQueue = NetConnect.getRequestQueue(current_context);

        // Same body as getDailySupplements; only the endpoint path differs.
        HashMap<String, String> params = new HashMap<>();
        params.put("clinic_schema", clinic_schema );
        params.put("user_id", Integer.toString(client.getId()));

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
                url + "/modules/app/scripts_v2/get_supplements.php",
                new JSONObject(params),
                responseListener,
                errorListener
        );

        //Zero initial timeout, one retry, no backoff
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonRequest);
    }


    /**
     * refillRequest
     * - Submits a refill request to /modules/app/scripts_v2/refill_request.php using the POST method
     * - Returns a JSONObject in the VolleyResponse
     * @params the clinic_schema and user_id as key value pairs in a JSONObject
     * @params message
     * @returns void
     */
    public void refillRequest(Client client, String message, final Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener )
    {
        RequestQueue requestQueue = NetConnect.getRequestQueue(current_context);

        // The message travels under the key "request", not "message".
        HashMap<String, String> params = new HashMap<>();
        params.put("clinic_schema", clinic_schema );
        params.put("user_id", Integer.toString(client.getId()));
        params.put("request", message);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
                url + "/modules/app/scripts_v2/refill_request.php",
                new JSONObject(params),
                responseListener,
                errorListener
        );

        //Zero initial timeout, one retry, no backoff
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonRequest);
    }

}

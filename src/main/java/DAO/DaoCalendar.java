/*
 * Sends appointment requests to the clinic server through the shared Volley queue from NetConnect.
 * getAppointment posts the clinic schema and user id to fetch appointments. updateAppoitment posts
 * one appointment's id, its new status and the device language. Both append a fixed script path to
 * url, which starts empty and is set through setUrl. Both hand the JSON reply or error to the
 * caller's listeners without reading it.
 */
package DAO;

import Models.Calendar;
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
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/*
* this class is responsible of all Http request regarding appointments.
*/


public class DaoCalendar {


    private Client client;
    private String url = ""; //this string represents the url of each flolder in the server
    private HttpURLConnection conn = null;
    private Context current_context = null;
    private String company_name;
    private String clinic_schema = null;


    /**
     * With this constructor clinic_schema stays null and is put into each request body as it is.
     */
    public DaoCalendar(Context context, String company_name){
        this.company_name = company_name;
        this.current_context = context;
    }

    public DaoCalendar(Context context, String company_name, String clinic_schema){
        this.company_name = company_name;
        this.current_context = context;
        this.clinic_schema=clinic_schema;
    }

    @SuppressWarnings("unused")
    public void setUrl(String url){
        this.url = url;
    }

    public void getAppointment(Client client, Response.Listener<JSONObject> list_response, Response.ErrorListener error_response){

        RequestQueue queue  = NetConnect.getRequestQueue(current_context);

        Map<String,String> jsonParams = new HashMap<>();
        jsonParams.put("clinic_schema",clinic_schema);
        // The id is sent as a decimal string, so 42 becomes "42".
        jsonParams.put("user_id", Integer.toString(client.getId()));

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                url + "/modules/app/scripts_v2/get_appointments.php",
                new JSONObject(jsonParams), list_response, error_response);

        // Sets an initial timeout of 0 ms and keeps Volley's default retry count and backoff
        // multiplier; updateAppoitment uses the same policy.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjectRequest);
    }

    /*
    * sends the new status of the appointment to the server
    * */

    public void updateAppoitment(Calendar cal, Response.Listener<JSONObject> list_response, Response.ErrorListener error_response){
        RequestQueue queue  = NetConnect.getRequestQueue(current_context);

        Map<String,String> jsonParams = new HashMap<>();
        jsonParams.put("clinic_schema", clinic_schema);
        jsonParams.put("appt_id", Integer.toString(cal.getId()));
        jsonParams.put("status", cal.getApp_Status());
        // Lowercase language code of the device's default locale, such as "en" for an English
        // locale.
        jsonParams.put("device_language", Locale.getDefault().getLanguage());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                url + "/modules/app/scripts_v2/update_appointment.php",
                new JSONObject(jsonParams), list_response, error_response);

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        queue.add(jsonObjectRequest);

    }

}

/*
 * Handles charge and payment requests against the clinic server through NetConnect's shared queue.
 * getCharge posts JSON with the schema and client id, and aceptPayment posts only the schema to
 * fetch the card setup. payCharge sends a form POST with the card details, amount, selected
 * charges and the current date. url is null until setUrl is called, so it must be set before any
 * request, or the address begins with "null". Replies go straight to the caller's listeners.
 */
package DAO;

import Models.Client;

import Networking.NetConnect;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/*
*
* this class is responsible for all charge http request
* */


public class DaoCharge {

    private Client client;
    private String url; //this string represents the url of each flolder in the server
    private HttpURLConnection conn = null;
    private Context current_context = null;
    private String company_name;
    private String clinic_schema = null;

    public DaoCharge(Context context, String company_name, String clinic_schema){
        this.company_name = company_name;
        this.current_context = context;
        this.clinic_schema = clinic_schema;
    }

    public void getCharge(Client cl, Response.Listener<JSONObject> list_response, Response.ErrorListener error_response){

        RequestQueue queue  = NetConnect.getRequestQueue(current_context);

        Map<String,String> jsonParams = new HashMap<>();
        jsonParams.put("clinic_schema",clinic_schema);
        jsonParams.put("user_id",Integer.toString(cl.getId()));

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                url + "/modules/app/scripts_v2/get_charges.php",
                new JSONObject(jsonParams), list_response, error_response);

        // No retry policy is set here, so this request keeps Volley's default timeout and retries,
        // unlike the other two requests.
        queue.add(jsonObjectRequest);
    }

    public void payCharge(Client client, String card_num, String exp_date, String card_type, String holder_name, String amount, String charges, String amt_per_item, String cvv, Response.Listener<String> list_response, Response.ErrorListener error_response){

        RequestQueue queue  = NetConnect.getRequestQueue(current_context);
        Map<String,String> jsonParams = new HashMap<>();

        // Uses the device's default locale and zero-pads month and day: month 3, day 7 gives
        // "03/07/" followed by the four-digit year.
        DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");

        Date date = new Date();

        // Computed once when payCharge runs, so the date sent is the day of the call.
        final String payment_date = dateFormat.format(date);

        // payment data is sent as form parameters
        StringRequest postRequest = new StringRequest(Request.Method.POST, url + "/modules/ledger/includes/addpayment.php",
                list_response,error_response)
        {
            // Volley calls getParams when it builds the body and sends the map form-encoded. The
            // values are payCharge's arguments, captured by this anonymous class.
            @Override
            protected Map<String, String> getParams()
            {

                Map<String, String>  params = new HashMap<String, String>();
                params.put("p_client", Integer.toString(client.getId()));
                params.put("p_date", payment_date);
                params.put("cardNumber", card_num);
                params.put("expDate", exp_date);
                params.put("cardType", card_type);
                params.put("cardHolder", holder_name);
                params.put("p_amount", amount);
                // The charges argument goes out under the key idstoch, and amount goes out under
                // p_amount.
                params.put("idstoch", charges);
                params.put("cardCVV",cvv);
                params.put("amt_per_item",amt_per_item);

                return params;
            }

        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(postRequest);
    }

    public void setUrl(String url){
        this.url = url;
    }

    public void aceptPayment(Response.Listener<JSONObject> list_response, Response.ErrorListener error_response){

        RequestQueue queue  = NetConnect.getRequestQueue(current_context);

        Map<String,String> jsonParams = new HashMap<>();
        jsonParams.put("clinic_schema",clinic_schema);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                url + "/modules/app/scripts_v2/get_card_setup.php",
                new JSONObject(jsonParams), list_response, error_response);

        // Same zero initial timeout with default retries and backoff as payCharge.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjectRequest);
    }

}

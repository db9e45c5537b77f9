/*
 * Requests a client's document list and single documents from the clinic server via NetConnect's
 * shared Volley queue. url, company name and schema all come through the constructor, which is the
 * only way to set the base address here. getDocuments identifies the clinic by clinic_schema.
 * getDocument instead sends company_name as clinic_url, together with the file name taken from the
 * given Documents object. Both pass the JSON reply unread to the caller's listeners.
 */
package DAO;

import Models.Client;
import Models.Documents;

import Networking.NetConnect;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/*
* this class is responsible for all document http request
*/


public class DaoDocuments {

    private Client client;
    private String url = ""; //this string represents the url of each flolder in the server
    private HttpURLConnection conn = null;
    private Context current_context = null;
    private String company_name;
    private String clinic_schema = null;

    public DaoDocuments(Context context, String company_name, String clinic_schema,String url){
        this.company_name = company_name;
        this.url = url;
        this.current_context = context;
        this.clinic_schema = clinic_schema;
    }

    public void getDocuments(Client cl, Response.Listener<JSONObject> list_response, Response.ErrorListener error_response){

        RequestQueue queue  = NetConnect.getRequestQueue(current_context);

        Map<String,String> jsonParams = new HashMap<>();
        jsonParams.put("clinic_schema",clinic_schema);
        // The user id is sent as a decimal string, so 7 becomes "7".
        jsonParams.put("user_id", Integer.toString(cl.getId()));

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                url + "/modules/app/scripts_v2/get_docs.php",
                new JSONObject(jsonParams), list_response, error_response);

        // Initial timeout of 0 ms, with Volley's default retry count and backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjectRequest);
    }

    public void getDocument(Client cl,Documents doc, Response.Listener<JSONObject> list_response, Response.ErrorListener error_response){

        RequestQueue queue  = NetConnect.getRequestQueue(current_context);

        Map<String,String> jsonParams = new HashMap<>();

        jsonParams.put("clinic_url", company_name);
        jsonParams.put("user_id", Integer.toString(cl.getId()));
        // Uses getDocFileName, not the name getDocName returns for display in DocumentsAdapter.
        jsonParams.put("filename", doc.getDocFileName());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                url + "/modules/app/scripts_v2/get_base64_doc.php",
                new JSONObject(jsonParams), list_response, error_response);

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(jsonObjectRequest);
    }

}

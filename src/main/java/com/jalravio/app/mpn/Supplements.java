/*
 * Lists the patient's supplements. onCreate reads clinic settings and the patient id from the
 * default shared preferences and calls getSupplements, which asks DaoSupplements for the data with
 * Connect_Supplements as success listener and Error_Connection as failure listener.
 * Connect_Supplements turns each JSON item into a Models.Supplements in listSupplements.
 * setViewSupplements then binds a SupplementAdapter, or a single message row when the list is
 * empty. The menu's fill request item opens fill_request_activity.
 */
package com.jalravio.app.mpn;

import Adapter.SupplementAdapter;

import DAO.DaoSupplements;

import Models.Client;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Supplements extends AppCompatActivity {

    ListView list_Supplement;
    SharedPreferences preferences;
    String company_name;
    String clinic_schema;
    Models.Supplements supplements;
    /**
     * Filled only by Connect_Supplements; it starts empty with the activity and each response
     * appends to it.
     */
    List<Models.Supplements> listSupplements = new ArrayList<>();
    ArrayAdapter<Models.Supplements> adapter_supplements;
    Client client = new Client();

// ---------on create-------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_supplements);
        Toolbar toolbar = findViewById(R.id.toolbar_supplement);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        list_Supplement = findViewById(R.id.listSupplemetns);

        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        company_name = preferences.getString("clinic_url","demo");
        clinic_schema = preferences.getString("clinic_schema","");
        // Requires cusuid to be stored as a decimal integer string; the empty default makes
        // parseInt throw.
        client.setId(Integer.parseInt(preferences.getString("cusuid","")));
        getSupplements();
    }

//-----------------------------onsupporr navigate up-------------------------------

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

//-------------------------------on create options menu--------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.fill_request, menu);
        return true;
    }

//-------------------------------on optionItem selected--------------------------------

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The request screen is opened on top of this list, so going back returns here.
        if (id == R.id.fill_request) {
            Intent intent = new Intent(this.getApplicationContext(),fill_request_activity.class);
            this.startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    // ---------------conection between views---------------------------------

    private class Connect_Supplements implements Response.Listener<JSONObject>
    {
        /**
         * Success listener that turns the response into list items and then shows them.
         */
        @Override
        public void onResponse(JSONObject response) {

            try
            {

                // If supplements_array is missing, the list stays empty and the no-supplement
                // message is shown.
                JSONArray array = response.getJSONArray("supplements_array");
                // A JSONException partway through keeps the items added before it, and
                // setViewSupplements still runs below.
                for (int i = 0; i < array.length(); i++) {
                    Models.Supplements current = new Models.Supplements();
                    JSONObject c = array.getJSONObject(i);
                    // online_id arrives as a string and is parsed to an int.
                    current.setId(Integer.parseInt(c.getString("online_id")));
                    current.setName(c.getString("name"));
                    current.setInstruction(c.getString("instruction"));
                    current.setSchedule(c.getString("schedule"));
                    current.setStatus(c.getString("status"));
                    current.setInstruction(c.getString("instruction"));
                    listSupplements.add(current);
                }

            } catch (JSONException e)
            {
                e.printStackTrace();
            }
            // Runs after success and after a JSON error alike, so the list view gets an adapter
            // whenever a response arrives.
            setViewSupplements();

        }

    }

//----------------------------get supplements -------------------------------------

    private void getSupplements()
    {
        client.setId(Integer.parseInt(preferences.getString("cusuid","")));
        // The base URL is server_path plus the clinic segment, the same pattern the other screens
        // use.
        DaoSupplements dao_supplements = new DaoSupplements(this, company_name, clinic_schema, getString(R.string.server_path)+company_name);
        dao_supplements.getSupplements(client, new Connect_Supplements(), new Error_Connection());
    }

//------------------------------ error connection-----------------------------

    private class Error_Connection implements Response.ErrorListener
    {
        @Override
        public void onErrorResponse(VolleyError error) {
            // The Snackbar is anchored to the list view; no adapter is set on this path, so the
            // list stays blank apart from this message.
            Snackbar.make(list_Supplement, getString(R.string.no_connection), Snackbar.LENGTH_LONG).show();
        }
    }



//------------------------------ Supplements information setting-----------------------------

    private void setViewSupplements()
    {
        // SupplementAdapter is assigned to an ArrayAdapter of Models.Supplements, so it renders
        // each item in its own row.
        if(listSupplements.size() > 0) {
            adapter_supplements = new SupplementAdapter(this, listSupplements);
            list_Supplement.setAdapter(adapter_supplements);
        }else{
            // An empty list shows one plain row with the no_supplement_today text, using the
            // built-in simple_list_item_1 layout.
            List<String> message = new ArrayList<>();
            message.add(getString(R.string.no_supplement_today));
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this,android.R.layout.simple_list_item_1,message);
            list_Supplement.setAdapter(arrayAdapter);
        }
    }
}

/*
 * Lists the patient's open charges from the server and lets the patient tick some and continue to
 * the payment screen. onCreate only wires the views and reads the clinic settings from shared
 * preferences. Each onResume asks the server again, and the answer rebuilds both the list and a
 * fresh adapter. The pay menu item collects the ticked rows from that adapter and sends them on as
 * Parcelable Charges.
 */
package com.jalravio.app.mpn;

import Adapter.ChargeAdapter;

import DAO.DaoCharge;

import Models.Charge;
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
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The patient's open charges with check boxes. Paying goes on to Pay with the checked ones.
 */
public class ChargeActivity extends AppCompatActivity {

    ListView list_charge;
    ChargeAdapter adapter_charge;
    /**
     * Backing list for the adapter; each server answer is parsed into it.
     */
    ArrayList<Charge> listCharge = new ArrayList<>();
    SharedPreferences preferences;
    String company_name;
    String clinic_schema;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_charge);
        Toolbar toolbar = findViewById(R.id.toolbar_charge);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        list_charge = findViewById(R.id.list_charge);

        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Falls back to "democlinic" when no clinic was saved; the name is also appended to the
        // server path to form the URL in getCharges.
        company_name = preferences.getString("clinic_url", "democlinic");
        clinic_schema = preferences.getString("clinic_schema", "");
    }

    // Charges paid on the Pay screen are gone when this screen shows again.
    @Override
    protected void onResume() {
        super.onResume();
        getCharges();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.apply_payment, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.apply_payment) {
            ArrayList<Charge> checked = new ArrayList<>();
            // The null check on the adapter covers a tap that comes before the first answer has
            // arrived, which then counts as nothing ticked.
            for (int i = 0; adapter_charge != null && i < adapter_charge.getCount(); i++) {
                if (adapter_charge.getCheck(i)) {
                    checked.add(adapter_charge.getItem(i));
                }
            }
            // If nothing is ticked, a hint is shown instead of opening Pay with an empty list.
            if (checked.isEmpty()) {
                Snackbar.make(list_charge, getString(R.string.select_charge), Snackbar.LENGTH_LONG).show();
            } else {
                Intent in = new Intent(getApplicationContext(), Pay.class);
                in.putParcelableArrayListExtra("charge", checked);
                startActivity(in);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getCharges() {
        Client client = new Client();
        // The id is stored as a string; with no "cusuid" saved, the empty string makes parseInt
        // throw, so this screen relies on LogIn having stored one.
        client.setId(Integer.parseInt(preferences.getString("cusuid", "")));
        DaoCharge daoCharge = new DaoCharge(this, company_name, clinic_schema);
        daoCharge.setUrl(getString(R.string.server_path) + company_name);
        daoCharge.getCharge(client, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Clearing first means a second response replaces the rows rather than adding
                    // to them.
                    listCharge.clear();
                    JSONArray jsonArray = response.getJSONArray("charges_array");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        Charge charge = new Charge();
                        // id and amount are read as strings and parsed, so "12.50" becomes 12.5f.
                        // A missing key throws JSONException, and the adapter is then not rebuilt.
                        charge.setId(Integer.parseInt(object.getString("id")));
                        charge.setName(object.getString("name"));
                        charge.setAmount(Float.parseFloat(object.getString("amount")));
                        charge.setDate(object.getString("date"));
                        listCharge.add(charge);
                    }
                    // A new adapter is built for each answer; the pay action reads ticks only from
                    // the current one.
                    adapter_charge = new ChargeAdapter(ChargeActivity.this, listCharge);
                    list_charge.setAdapter(adapter_charge);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Network failures are ignored, so the list keeps whatever the previous answer showed.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }
}

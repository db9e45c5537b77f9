/*
 * Lets the patient type free text and posts it as a refill request through DaoSupplements. The
 * send button trims the text, and only then builds the request from the clinic and patient id
 * saved in shared preferences. A successful answer shows a short confirmation and closes the
 * screen.
 */
package com.jalravio.app.mpn;

import DAO.DaoSupplements;

import Models.Client;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * A refill request for supplements, written by the patient and sent to the clinic. A blank one is
 * not sent.
 */
public class fill_request_activity extends AppCompatActivity {

    TextView txt_request;
    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_fill_request);
        Toolbar toolbar = findViewById(R.id.toolbar_fill_request);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        txt_request = findViewById(R.id.text_fill_request);
        Button btn_send = findViewById(R.id.button_fill_request);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means text made only of spaces counts as blank, so tapping send
                // then does nothing at all.
                String request = txt_request.getText().toString().trim();
                if (!request.equals("")) {
                    sendRequest(request);
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void sendRequest(String request) {
        String company_name = preferences.getString("clinic_url", "democlinic");
        Client client = new Client();
        // As on the other screens, the patient id is the saved "cusuid" string parsed to a number,
        // so it needs a logged-in patient.
        client.setId(Integer.parseInt(preferences.getString("cusuid", "")));
        DaoSupplements daoSupplements = new DaoSupplements(this, company_name, preferences.getString("clinic_schema", ""), getString(R.string.server_path) + company_name);
        daoSupplements.refillRequest(client, request, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Any successful answer counts as sent, because the body is not inspected; finish
                // returns to the screen that opened this one.
                Toast.makeText(getBaseContext(), getString(R.string.request_sent), Toast.LENGTH_SHORT).show();
                finish();
            }
        }, new Response.ErrorListener() {
            // On failure nothing is shown and the screen stays open with the text still filled in,
            // so the patient can tap send again.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }
}

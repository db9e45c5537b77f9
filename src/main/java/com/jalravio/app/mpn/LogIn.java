/*
 * Gates the app on a saved patient id. If one exists, the screen skips straight to MainActivity;
 * otherwise it collects the clinic, user and password and posts them through DaoClient. A
 * successful answer saves the id, schema and clinic name before opening MainActivity, so later
 * screens can rebuild their requests from preferences alone.
 */
package com.jalravio.app.mpn;

import DAO.DaoClient;

import Models.Client;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher. A patient logs in to a clinic; the answer's id and schema are kept with the clinic
 * in the default preferences, which every screen reads. Once "cusuid" is saved, this screen goes
 * straight on to MainActivity.
 */
public class LogIn extends AppCompatActivity {

    TextView txt_clinic, txt_user, txt_password;
    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // This check runs before setContentView, and the return keeps the views from being
        // inflated for a screen that is already finishing.
        if (!preferences.getString("cusuid", "").equals("")) {
            openMain();
            return;
        }
        setContentView(R.layout.activity_log_in);
        Toolbar toolbar = findViewById(R.id.toolbar_log_in);
        setSupportActionBar(toolbar);

        txt_clinic = findViewById(R.id.clinic_log_in);
        txt_user = findViewById(R.id.user_log_in);
        txt_password = findViewById(R.id.password_log_in);
        Button btn_log_in = findViewById(R.id.button_log_in);
        btn_log_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logIn();
            }
        });
    }

    private void logIn() {
        // Final so that the response callback stores the exact clinic text used for this request.
        final String clinic = txt_clinic.getText().toString().trim();
        Client client = new Client();
        client.setMob_user(txt_user.getText().toString().trim());
        // The password is not trimmed, so leading or trailing spaces are sent as part of it; the
        // clinic and the user name are trimmed.
        client.setMob_pass(txt_password.getText().toString());
        if (clinic.equals("") || client.getMob_user().equals("") || client.getMob_pass().equals("")) {
            Snackbar.make(txt_clinic, getString(R.string.fill_all_fields), Snackbar.LENGTH_LONG).show();
            return;
        }
        DaoClient daoClient = new DaoClient(this, clinic);
        daoClient.setUrl(getString(R.string.server_path) + clinic);
        daoClient.LogIn(client, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only a success_status of exactly "1" counts as logged in; any other value
                    // shows the wrong-login hint.
                    if (response.getString("success_status").equals("1")) {
                        // All three keys are written in one edit, so no screen sees an id without
                        // its schema and clinic. apply makes the values visible in memory at once
                        // and writes them to disk in the background.
                        preferences.edit()
                                .putString("cusuid", response.getString("user_id"))
                                .putString("clinic_schema", response.getString("clinic_schema"))
                                .putString("clinic_url", clinic)
                                .apply();
                        openMain();
                    } else {
                        Snackbar.make(txt_clinic, getString(R.string.wrong_login), Snackbar.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley error, such as no network or a server error code, is reported as no
                // connection.
                Snackbar.make(txt_clinic, getString(R.string.no_connection), Snackbar.LENGTH_LONG).show();
            }
        });
    }

    private void openMain() {
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        // finish removes the log-in screen from the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }
}

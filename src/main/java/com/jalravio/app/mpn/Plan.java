/*
 * Shows the patient's plans page in a WebView. onCreate reads the stored patient id, the clinic
 * URL segment and the clinic schema from the default shared preferences. It hashes the id with
 * getMD5, then loads the server page with that hash and the schema as query parameters, so the
 * plain id is not sent in the URL. The Up button goes back.
 */
package com.jalravio.app.mpn;

import Models.Client;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Plan extends AppCompatActivity {

    WebView plan;
    String html;
    SharedPreferences preferences;
    String company_name;
    String clinic_schema;
    Client client = new Client();
    String idMD5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_plan);
        Toolbar toolbar = findViewById(R.id.toolbar_plan);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Requires cusuid to be saved as a decimal integer string; with the empty default,
        // Integer.parseInt throws NumberFormatException and onCreate stops.
        client.setId(Integer.parseInt(preferences.getString("cusuid", "")));
        company_name= preferences.getString("clinic_url", "demo");
        clinic_schema = preferences.getString("clinic_schema","");
        // The id is hashed as its decimal text, so id 42 is hashed as the two characters "42".
        idMD5 = getMD5(String.valueOf(client.getId()));
        plan= findViewById(R.id.webview_plan);
        plan.getSettings().setJavaScriptEnabled(true);
        plan.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // The URL is server_path, then the clinic segment (default "demo"), then the fixed page
        // path, with patientID set to the 32-digit hex hash and clinic_schema appended after it.
        plan.loadUrl(getString(R.string.server_path)+company_name+"/modules/patientHub/plansForApp.php?patientID="+idMD5+"&clinic_schema="+clinic_schema);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Respond to the action bar's Up/Home button
        onBackPressed();
        return true;
    }

    /**
     * Returns the MD5 digest of the input's bytes, in the platform default charset, as 32
     * lowercase hex digits; if no MD5 provider exists, the checked exception is rethrown as a
     * RuntimeException.
     */
    public static String getMD5(String input)
    {
        try {

            // Create MessageDigest instance for MD5
            MessageDigest md = MessageDigest.getInstance("MD5");

            //Add input bytes to digest
            md.update(input.getBytes());

            //Get the hash's bytes
            byte[] bytes = md.digest();

            //Get complete hash in hex format
            String hashword = new BigInteger(1,bytes).toString(16);

            StringBuilder r = new StringBuilder();

            // Signum 1 keeps the BigInteger positive, so no minus sign appears, but leading zero
            // digits are dropped: a digest whose hex starts with "00" comes out 30 digits long,
            // and this loop prepends 2 zeros to restore 32.
            while(r.length() + hashword.length() < 32){
                r.append('0');
            }

            r.append(hashword);

            //Return the hash, left-padded to 32 hex digits
            return r.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}

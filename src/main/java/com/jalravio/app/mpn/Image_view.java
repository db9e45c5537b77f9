/*
 * Fetches one document's content for the logged-in patient and displays it in an ImageView.
 * onCreate reads the clinic and the patient id from shared preferences and sends the request at
 * once. The answer's base64 text is decoded to bytes, and the bytes are then decoded to a bitmap.
 */
package com.jalravio.app.mpn;

import DAO.DaoDocuments;

import Models.Client;
import Models.Documents;

import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the "document" extra as a picture, fetched from the server as base64 like PDF_view does.
 */
public class Image_view extends AppCompatActivity {

    ImageView image;
    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_image_view);
        Toolbar toolbar = findViewById(R.id.toolbar_image);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        image = findViewById(R.id.image_document);

        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String company_name = preferences.getString("clinic_url", "democlinic");
        Documents document = (Documents) getIntent().getSerializableExtra("document");
        Client myClient = new Client();
        // Parsing the saved "cusuid" string requires a logged-in patient; an empty value throws
        // NumberFormatException before any request is made.
        myClient.setId(Integer.parseInt(preferences.getString("cusuid", "")));

        // The URL is the server path plus the clinic name, and the schema saved at log in is
        // passed along with it.
        DaoDocuments daoDocuments = new DaoDocuments(this, company_name, preferences.getString("clinic_schema", ""), getString(R.string.server_path) + company_name);
        daoDocuments.getDocument(myClient, document, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Base64.DEFAULT tolerates line breaks in the text. If the bytes are not a
                    // picture format that BitmapFactory knows, decodeByteArray returns null and
                    // the view shows nothing.
                    byte[] imageAsBytes = Base64.decode(response.getString("doc_base64"), Base64.DEFAULT);
                    image.setImageBitmap(BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // A failed request is ignored, which leaves the image view blank.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}

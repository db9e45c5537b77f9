/*
 * Shows one server document as a PDF. The caller passes the document as the "document" extra;
 * onCreate asks DaoDocuments for it on behalf of the client stored in preferences, decodes the
 * base64 "doc_base64" field and writes the bytes to pdf.pdf in the app's files directory. openPdf
 * then renders that file, and when the PDF needs a password its error listener asks for one and
 * calls openPdf again with it. Network, decoding and write errors end in a toast instead of a
 * view.
 */
package com.jalravio.app.mpn;

import DAO.DaoDocuments;

import Models.Client;
import Models.Documents;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.shockwave.pdfium.PdfPasswordException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PDF_view extends AppCompatActivity {

    PDFView pdfView;
    File file;
    String company_name;
    SharedPreferences preferences;
    Documents document;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_pdf_view);
        Toolbar toolbar = findViewById(R.id.toolbar_pdf);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        pdfView = findViewById(R.id.pdfView);

        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        company_name = preferences.getString("clinic_url","democlinic");
        file=new File("");

        // The caller must have put a Serializable Documents under the "document" key; it is passed
        // unchanged to the request.
        document = (Documents)getIntent().getSerializableExtra("document");

        final Client myClient = new Client();
        myClient.setId(Integer.parseInt(preferences.getString("cusuid","")));

        DaoDocuments daoDocuments = new DaoDocuments(PDF_view.this,company_name,preferences.getString("clinic_schema",""),getString(R.string.server_path)+company_name);

        daoDocuments.getDocument(myClient, document, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String pdf_base64 = response.getString("doc_base64");
                    // The same file name every time, and append is false below, so each download
                    // overwrites the previous one and only the latest document stays on disk.
                    File f = new File(getFilesDir().getPath(), "pdf.pdf");

                    // Base64.DEFAULT accepts line breaks inside the encoded text; malformed input
                    // throws IllegalArgumentException, which the catch below does not cover.
                    byte[] pdfAsBytes = Base64.decode(pdf_base64, Base64.DEFAULT);
                    FileOutputStream os = new FileOutputStream(f, false);
                    os.write(pdfAsBytes);
                    os.flush();
                    os.close();
                    // An empty password is tried first; a protected file then fails with
                    // PdfPasswordException and the prompt appears.
                    openPdf(f,"");

                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getBaseContext(), getString(R.string.document_not_shown), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getBaseContext(), getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
            }
        });


    }
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void openPdf(final File file, String passcode){
        pdfView.fromFile(file)
                .password(passcode)
                .onError(new OnErrorListener() {
                    @Override
                    public void onError(Throwable t) {
                        // Only a password error is handled, and every wrong password comes back
                        // here, so the prompt repeats until the right one is entered or the user
                        // cancels.
                        if (t instanceof PdfPasswordException) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(PDF_view.this);
                            View dialogView = LayoutInflater.from(PDF_view.this).inflate(R.layout.dialog_pdf_password, null);
                            final EditText userInput = dialogView.findViewById(R.id.password_pdf);
                            builder.setView(dialogView)
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            String password = userInput.getText().toString();
                                            openPdf(file, password);
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // Cancel leaves the screen through the activity's own
                                            // back handling instead of showing an empty viewer.
                                            PDF_view.super.onBackPressed();
                                        }
                                    });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                    }
                })
                .spacing(4)
                .load();

    }

}

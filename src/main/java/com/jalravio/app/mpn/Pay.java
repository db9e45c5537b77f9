/*
 * A card payment form for the charges passed in as the parcelable "charge" list. onCreate fills
 * the card-type, month and year spinners and sums the charges into the displayed total. The
 * apply_payment menu item validates the fields, builds the "MM/YY" expiry and the id and amount
 * strings, and sends everything through DaoCharge.payCharge behind a non-cancelable progress
 * dialog. The comma-separated reply is shown in a dialog, and when its second field is "1"
 * pressing OK closes the screen.
 */
package com.jalravio.app.mpn;

import DAO.DaoCharge;

import Models.Charge;
import Models.Client;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

public class Pay extends AppCompatActivity {
    ArrayList<Charge> list_charge_to_pay = new ArrayList<Charge>();
    TextView txt_card_name, txt_card_number, txt_cvv, txt_total;
    Spinner sp_cart_type, sp_month, sp_year;
    String date_exp;
    private String company_name;
    private String clinic_schema;
    /**
     * Starts at zero and is filled once in onCreate; the text shown from it is the total sent with
     * the payment.
     */
    BigDecimal total = BigDecimal.ZERO;

    SharedPreferences preferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_pay);
        Toolbar toolbar = findViewById(R.id.toolbar_pay);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        company_name = preferences.getString("clinic_url","democlinic");
        clinic_schema = preferences.getString("clinic_schema","");
        txt_card_name = findViewById(R.id.card_name_charge);
        txt_card_number = findViewById(R.id.card_number);
        sp_month = findViewById(R.id.expiration_date_month);
        sp_year = findViewById(R.id.expiration_date_year);
        txt_cvv = findViewById(R.id.cvv);
        sp_cart_type = findViewById(R.id.cart_type);
        txt_total = findViewById(R.id.total);

        String cart_types[] = new String[]{getString(R.string.american_express),
                getString(R.string.discover),
                getString(R.string.jcb),
                getString(R.string.master_card),
                getString(R.string.visa)};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cart_types);
        sp_cart_type.setAdapter(adapter);
        String[] months = {"01","02","03","04","05","06","07","08","09","10","11","12"};
        ArrayAdapter<String> adapterMonths = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, months);
        sp_month.setAdapter(adapterMonths);
        ArrayList<String> years = new ArrayList<String>();
        Calendar calendar = Calendar.getInstance();
        // Offers 13 years starting with the current one: year Y gives Y through Y+12.
        for (int i = 0;i<=12;i++){
            years.add(Integer.toString(calendar.get(Calendar.YEAR)));
            calendar.add(Calendar.YEAR, 1);
        }
        ArrayAdapter<String> adapterYears = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, years);
        sp_year.setAdapter(adapterYears);

        // The caller must supply this extra; a missing list makes the loop below fail on size().
        list_charge_to_pay = getIntent().getParcelableArrayListExtra("charge");
        // Each amount is added as the decimal it shows, so no float rounding reaches the total.
        for (int i = 0;i< list_charge_to_pay.size();i++){
            // For example 10.1f prints as "10.1", so with 5.25 the total becomes exactly 15.35,
            // whereas converting the float itself would give 10.1000003814697265625.
            total = total.add(new BigDecimal(Float.toString(list_charge_to_pay.get(i).getAmount())));
        }
        // toPlainString avoids exponent notation, so the text read back at payment time is an
        // ordinary decimal.
        txt_total.setText(total.toPlainString());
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
        int id = item.getItemId();
        if(id == R.id.apply_payment) {
            if (verifyData()){
                final ProgressDialog progress = new ProgressDialog(this);
                // A one-slot array lets the response listener assign the dialog from inside the
                // anonymous class.
                final AlertDialog[] dialog = new AlertDialog[1];

                progress.setMessage(getString(R.string.lang_report_calendar_processing_please_wait));
                progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
                progress.show();
                String year = sp_year.getSelectedItem().toString();
                // Keeps the last two digits of the four-digit year, so month "04" with year "YYYY"
                // gives an expiry of "04/YY".
                year = year.substring(2,4);
                date_exp = sp_month.getSelectedItem().toString()+"/"+year;
                String ids = "";
                String amounts = "";
                for (int i= 0;i<list_charge_to_pay.size();i++){
                    // Each charge becomes id=>amount followed by a comma, the last one included:
                    // ids 7 and 9 with 10.5 and 3.0 give "7=>10.5,9=>3.0," and amounts
                    // "10.5,3.0,".
                    ids += Integer.toString(list_charge_to_pay.get(i).getId())+"=>"+Float.toString(list_charge_to_pay.get(i).getAmount())+",";
                    amounts += Float.toString(list_charge_to_pay.get(i).getAmount())+",";
                }
                final Client client = new Client();
                client.setId(Integer.parseInt(preferences.getString("cusuid","")));
                DaoCharge daoCharge = new DaoCharge(Pay.this,company_name,clinic_schema);
                daoCharge.setUrl(getString(R.string.server_path)+company_name);
                // The total is read from txt_total, so the amount sent is exactly the sum the user
                // sees.
                daoCharge.payCharge(client, txt_card_number.getText().toString(),date_exp ,sp_cart_type.getSelectedItem().toString(), txt_card_name.getText().toString(), txt_total.getText().toString(), ids, amounts, txt_cvv.getText().toString(), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply is split on commas: the first field is the title; a second
                        // field of "1" means success, and then fields three and four form the
                        // message, otherwise the second field itself is the message.
                        // "Approved,1,Paid,ok" shows "Approved" with "Paid ok".
                        final String status_response[] = response.split(",");
                        AlertDialog.Builder builder = new AlertDialog.Builder(Pay.this);
                        // An empty first field leaves the dialog with no title or message, only
                        // the OK button.
                        if(!status_response[0].equals("")){
                            if (!status_response[1].equals("1")) {
                                builder.setTitle(status_response[0]);
                                builder.setMessage(status_response[1]);
                            } else {
                                builder.setTitle(status_response[0]);
                                builder.setMessage(status_response[2]+" "+status_response[3]);
                            }
                        }
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if(!status_response[0].equals("")) {
                                    if (status_response[1].equals("1")) {
                                        // Only a successful payment closes the screen on OK; after
                                        // a failure OK just dismisses the dialog and the form
                                        // keeps its values for another try.
                                        Pay.super.onBackPressed();
                                    }
                                }
                            }
                        });
                        dialog[0] = builder.create();
                        // The progress dialog is dismissed before the result appears, so the two
                        // never overlap.
                        progress.dismiss();
                        dialog[0].show();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error the progress dialog closes and the user is told.
                        progress.dismiss();
                        Snackbar.make(txt_total, getString(R.string.no_connection), Snackbar.LENGTH_LONG).show();
                    }
                });
            }

            // The menu event is consumed even when validation fails, since verifyData has already
            // shown its Snackbar.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Checks only that name, number and CVV are non-empty, in that order, and reports just the
     * first missing one; their contents are not checked.
     */
    private boolean verifyData(){
        boolean valid = true;
        if (txt_card_name.getText().toString().equals("")){
            Snackbar.make(txt_total, getString(R.string.card_holder_name_requiered), Snackbar.LENGTH_LONG).show();
            valid = false;
        }else if (txt_card_number.getText().toString().equals("")){
            Snackbar.make(txt_total, getString(R.string.card_number_required), Snackbar.LENGTH_LONG).show();
            valid = false;
        }else if (txt_cvv.getText().toString().equals("")){
            Snackbar.make(txt_total, getString(R.string.cvv_required), Snackbar.LENGTH_LONG).show();
            valid = false;
        }
        return valid;
    }
}

/*
 * Home screen for a signed-in client. It reads the client id, the clinic URL suffix and the schema
 * from the default shared preferences, then starts separate requests for basic info, appointments,
 * supplements, documents and payment setup, and each callback fills its list or label and redraws
 * only that part of the screen. A tap on an appointment stores it in calendarClick and opens a
 * choice dialog, and the chosen label comes back through onButtonClicked, which acts on that
 * stored appointment, so the tap must come first. The navigation drawer opens other screens or
 * logs out. A receiver registered in onResume and removed in onPause refreshes the unread-message
 * count and the drawer badge.
 */
package com.jalravio.app.mpn;

import Adapter.AppointmentAdapter;
import Adapter.DocumentsAdapter;
import Adapter.SupplementAdapter;

import DAO.DaoCalendar;
import DAO.DaoCharge;
import DAO.DaoClient;
import DAO.DaoDocuments;
import DAO.DaoMessage;
import DAO.DaoSupplements;

import Models.Calendar;
import Models.Client;
import Models.Documents;

import Util.BadgeDrawerToggle;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.EntypoModule;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.joanzapata.iconify.fonts.IoniconsModule;
import com.joanzapata.iconify.fonts.MaterialIcons;
import com.joanzapata.iconify.fonts.MaterialModule;
import com.joanzapata.iconify.fonts.SimpleLineIconsModule;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the drawer's item listener and as the choice fragment's Listener, whose
 * onButtonClicked receives the option label picked in the appointment dialog.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, Chose_appointment_fragment.Listener {

    ImageView imageViewProfile;
    Client client = new Client();
    /**
     * Filled by getAppointments. Its positions match the appointment rows only while the list view
     * holds an AppointmentAdapter, because an empty list shows a one-row placeholder instead.
     */
    List<Calendar> listCalendar = new ArrayList<>();
    List<Models.Supplements> listSupplements = new ArrayList<>();
    List<Documents> listDocuments = new ArrayList<>();
    /**
     * Rebuilt on every appointment tap and passed with showView to the choice dialog; entry i here
     * goes with entry i of showView.
     */
    ArrayList<String> showText = new ArrayList<>();
    /**
     * Always the same length as showText; only the closing entry is marked "show", every other
     * entry "hide".
     */
    ArrayList<String> showView = new ArrayList<>();
    ListView list_Appo;
    ListView list_Supplement;
    ListView list_documents;
    ArrayAdapter<Calendar> adapter_calendar;
    ArrayAdapter<Models.Supplements> adapter_supplements;
    ArrayAdapter<Documents> adapter_documents;
    TextView txt_name;
    TextView txt_balance;
    TextView email_nav_header;
    /**
     * Read from the "clinic_url" preference, then appended to the server_path string to build each
     * request URL and passed to every DAO.
     */
    String company_name;
    SharedPreferences preferences;
    String clinic_schema;
    /**
     * The appointment last tapped. It is set in the list click handler before the dialog opens,
     * and onButtonClicked both reads and changes it.
     */
    Calendar calendarClick;
    /**
     * Raw client_balance string from the server. It stays null until getBasicInfo's response has
     * been parsed.
     */
    String balance;
    NavigationView navigationView;
    /**
     * Drawer toggle whose badge starts off and is switched on by setCountMessage when the unread
     * count is positive.
     */
    BadgeDrawerToggle badgeToggle;
    ImageView image_profile_nav;
    TextView name_nav_header;
    MenuItem item_charge;
    MenuItem item_log_out;
    Menu menu_item;
    DrawerLayout mDrawerLayout;

    @SuppressLint("ResourceAsColor")
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The icon font modules must be registered before any IconDrawable is built, such as the
        // logout icon set just below.
        Iconify.with(new FontAwesomeModule())
                .with(new EntypoModule())
                .with(new MaterialModule())
                .with(new SimpleLineIconsModule())
                .with(new IoniconsModule());

        MenuItem menu_log_out = ((NavigationView) findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_log_out);

        menu_log_out.setIcon(new IconDrawable(this, MaterialIcons.md_exit_to_app)
                .colorRes(R.color.red)
                .actionBarSize());

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        mDrawerLayout = findViewById(R.id.drawer_layout);

        // The badge stays disabled until setCountMessage has a count to show.
        badgeToggle = new BadgeDrawerToggle(this, mDrawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        badgeToggle.setBadgeEnabled(false);
        mDrawerLayout.addDrawerListener(badgeToggle);
        badgeToggle.syncState();

        // Must be assigned before sendRegistrationToServer and the request methods run, because
        // they all read company_name, clinic_schema and the "cusuid" preference.
        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        company_name = preferences.getString("clinic_url", "sergio");
        clinic_schema = preferences.getString("clinic_schema", "");

        // Sends the device token only when both the stored cusuid and the Firebase token are
        // non-empty; otherwise nothing is sent.
        sendRegistrationToServer();

        list_Appo = findViewById(R.id.listAppo);
        list_Supplement = findViewById(R.id.listSupplemetns);
        list_documents = findViewById(R.id.listDoc);
        imageViewProfile = findViewById(R.id.img_profile_main);
        txt_name = findViewById(R.id.name_main);
        txt_balance = findViewById(R.id.balance_main);

        // cusuid must hold a decimal integer. An empty or missing value makes Integer.parseInt
        // throw NumberFormatException here, which ends onCreate.
        client.setId(Integer.parseInt(preferences.getString("cusuid", "")));

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The drawer header is header view 0; its image and name labels are filled later by
        // getImageProfile and setViewBasicInfo.
        View headerView = navigationView.getHeaderView(0);

        Menu menu = navigationView.getMenu();
        item_charge = menu.findItem(R.id.nav_charge);
        item_log_out = menu.findItem(R.id.nav_log_out);


        image_profile_nav = headerView.findViewById(R.id.image_profile_nav_header);
        name_nav_header = headerView.findViewById(R.id.name_nav_header);
        email_nav_header = headerView.findViewById(R.id.email_nav_header);


        // Options are built from the tapped appointment's flags. View detail always comes first
        // and Close last, while Confirm, Re-schedule and Cancel are added only when their flag is
        // 1. For example, confirm=1, reschedule=0, cancel=1 with a pending status gives View
        // detail, Confirmed, Cancel, Close.
        list_Appo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no appointments the only row is the placeholder text, and this check keeps
                // a tap on it from being read as an appointment.
                if (listCalendar.size()>0)
                {
                    showText.clear();
                    showView.clear();
                    showText.add(getString(R.string.view_detail));
                    showView.add("hide");
                    // Confirm is left out when the status already equals the confirmed label, even
                    // if the confirm flag is 1.
                    if (listCalendar.get(position).getConfirm() == 1 && !listCalendar.get(position).getApp_Status().equals(getString(R.string.confirmed))) {
                        showText.add(getString(R.string.confirmed));
                        showView.add("hide");
                    }
                    if (listCalendar.get(position).getReschedule() == 1) {
                        showText.add(getString(R.string.re_schedule));
                        showView.add("hide");
                    }
                    if (listCalendar.get(position).getCancel() == 1) {
                        showText.add(getString(R.string.cancel));
                        showView.add("hide");
                    }
                    showText.add(getString(R.string.close));
                    showView.add("show");
                    // Taken from the adapter, so it is the very object shown in the row; the
                    // option handlers later change its status in place.
                    calendarClick = (Calendar) parent.getAdapter().getItem(position);
                    Chose_appointment_fragment.newInstance(showText, showView).show(getSupportFragmentManager(), "dialog");
                }
            }
        });

        // Both the main profile picture and the drawer header picture open the profile screen.
        imageViewProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(getApplicationContext(), Profile.class);
                startActivity(in);

            }
        });
        image_profile_nav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(getApplicationContext(), Profile.class);
                startActivity(in);

            }
        });
        // As with appointments, the size check ignores taps on the "no documents" placeholder row.
        list_documents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listDocuments.size() > 0) {
                    Documents docTmp = (Documents) parent.getAdapter().getItem(position);
                    // The extension is taken from the last '.', e.g. "scan.v2.pdf" gives ".pdf". A
                    // name without a dot is taken whole, so it opens in the image viewer.
                    int start = docTmp.getDocFileName().lastIndexOf('.');
                    String file_type = docTmp.getDocFileName().substring(Math.max(start, 0), docTmp.getDocFileName().length());
                    Intent in;
                    // Only ".pdf" and ".PDF" go to the PDF viewer. A mixed-case ".Pdf" or any
                    // other extension opens in the image viewer.
                    if (file_type.equals(".pdf") || file_type.equals(".PDF")) {
                        in = new Intent(getApplicationContext(), PDF_view.class);
                        in.putExtra("document", docTmp);

                    } else {
                        in = new Intent(getApplicationContext(), Image_view.class);
                        in.putExtra("document", docTmp);

                    }
                    startActivity(in);
                }
            }
        });


        // The span covers the whole title, from 0 to its length, so the whole logout label is
        // drawn red.
        SpannableString ss = new SpannableString(item_log_out.getTitle());
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.red)), 0, ss.length(), 0); // set color
        item_log_out.setTitle(ss);


        navigationView.setNavigationItemSelectedListener(this);
        // Each call starts its own request with its own callback, and each callback redraws only
        // its own part of the screen.
        getBasicInfo();
        getAppointments();
        getSupplements();
        getDocument();
        // Only the drawer image is loaded here; the main image is loaded once basic info arrives
        // and again in onResume.
        getImageProfile(image_profile_nav);
        setPaymentView();


    }

    // Closes the drawer if it is open, otherwise finishes the activity
    @Override
    public void onBackPressed() {
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            this.finish();

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Handle navigation view item clicks here.
        int id = item.getItemId();


        // The home item opens the profile screen. After any branch the drawer is closed, including
        // after logout, whose request finishes later.
        if (id == R.id.nav_home) {
            Intent in = new Intent(getApplicationContext(), Profile.class);
            startActivity(in);
        } else if (id == R.id.nav_charge) {
            Intent i = new Intent(getApplicationContext(), ChargeActivity.class);
            startActivity(i);
        } else if (id == R.id.nav_supplements) {
            Intent i = new Intent(getApplicationContext(), Supplements.class);
            startActivity(i);
        } else if (id == R.id.nav_log_out) {
            logOut();
        } else if (id == R.id.nav_plan) {
            Intent i = new Intent(getApplicationContext(), Plan.class);
            startActivity(i);
        } else if (id == R.id.nav_message) {

            Intent i = new Intent(getApplicationContext(), MessageActivity.class);
            startActivity(i);

        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the tapped item as selected in the drawer.
        return true;
    }

    @Override
    protected void onResume() {
        // Both images are reloaded from the file on every resume, so a picture saved while another
        // screen was open shows on return.
        getImageProfile(imageViewProfile);
        getImageProfile(image_profile_nav);
        setCountMessage();
        // Register mMessageReceiver to receive messages. Where the system allows it, other apps
        // can't reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Registration and removal both go through getBaseContext(), so onPause unregisters
            // from the same context this registers on.
            getBaseContext().registerReceiver(mMessageReceiver, new IntentFilter("messageActivity"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            getBaseContext().registerReceiver(mMessageReceiver, new IntentFilter("messageActivity"));
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering a receiver that is not registered throws IllegalArgumentException;
        // onResume always registers before onPause, which keeps the pair balanced.
        getBaseContext().unregisterReceiver(mMessageReceiver);

    }

    /**
     * Loads profile.jpg from the app's internal files directory, cropped to a circle. A missing or
     * unreadable file shows the bundled profile image. NO_CACHE skips the memory-cache lookup, so
     * each call reads the file again. Both callbacks do nothing.
     */
    private void getImageProfile(ImageView imageView) {
        File mypath = new File(this.getFilesDir().getPath(), "profile.jpg");
        Picasso.with(this)
                .load(mypath)
                .transform(new CropCircleTransformation())
                .placeholder(R.raw.profile)
                .error(R.raw.profile)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .into(imageView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {

                    }
                });
    }


    //<--------------------------------Volley METHOD-------------------------------->
    private void getBasicInfo() {
        // The id is read again from preferences, so the request uses the current stored value.
        client.setId(Integer.parseInt(preferences.getString("cusuid", "")));

        DaoClient daoClient = new DaoClient(this, company_name, clinic_schema);
        daoClient.setUrl(getString(R.string.server_path) + company_name);
        // The fields are read in order inside one try. If client_last is missing, the first name
        // is already set, balance keeps its old value (null on first load, printed as "null"), and
        // setViewBasicInfo still runs.
        daoClient.getBasicInfo(client, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    client.setFirst(response.getString("client_first"));
                    client.setLast(response.getString("client_last"));
                    balance = response.getString("client_balance");
                    // Reloads the main picture once the name is known, so the picture and the name
                    // appear together.
                    getImageProfile(imageViewProfile);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                setViewBasicInfo();
            }
        }, new Response.ErrorListener() {
            // Errors are dropped, so the name and balance labels are not updated.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    private void getAppointments() {
        // The list is refilled only when the response arrives, so until then the click guard still
        // sees the old list, and a failed request leaves it as it was.
        client.setId(Integer.parseInt(preferences.getString("cusuid", "")));

        DaoCalendar daoCalendar = new DaoCalendar(this, company_name, clinic_schema);
        daoCalendar.setUrl(getString(R.string.server_path) + company_name);
        daoCalendar.getAppointment(client, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray jsonArray = response.getJSONArray("appointments");
                    listCalendar.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Calendar calendar = new Calendar();
                        JSONObject object = jsonArray.getJSONObject(i);
                        // The id arrives as a string and is parsed here. A non-numeric id throws
                        // NumberFormatException, which the JSONException handler below does not
                        // catch.
                        calendar.setId(Integer.parseInt(object.getString("id")));
                        calendar.setProvidor(object.getString("providor"));
                        calendar.setStart(object.getString("start"));
                        calendar.setEnd(object.getString("end"));
                        calendar.setRfv(object.getString("rfv"));
                        calendar.setApp_Status(object.getString("status"));
                        calendar.setRoom(object.getString("room"));
                        // These three flags decide which options the tap dialog offers; a value of
                        // 1 enables each one.
                        calendar.setConfirm(object.getInt("confirm"));
                        calendar.setCancel(object.getInt("cancel"));
                        calendar.setReschedule(object.getInt("reschedule"));
                        listCalendar.add(calendar);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The view is refreshed after the array is parsed. A JSONException partway through
                // shows the appointments read before it.
                setViewAppointment();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });


    }

    private void getSupplements() {
        // Unlike getAppointments, the list is emptied when the request starts, not when the
        // response arrives, so a failed request leaves it empty without redrawing the view.
        listSupplements.clear();
        client.setId(Integer.parseInt(preferences.getString("cusuid", "")));

        DaoSupplements daoSupplements = new DaoSupplements(this, company_name, clinic_schema, getString(R.string.server_path) + company_name);
        daoSupplements.getDailySupplements(client, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray jsonArray = response.getJSONArray("supplements_array");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Models.Supplements supplements = new Models.Supplements();
                        JSONObject object = jsonArray.getJSONObject(i);
                        // The supplement id comes from "online_id" and is parsed from a string,
                        // with the same NumberFormatException risk as the appointment id.
                        supplements.setId(Integer.parseInt(object.getString("online_id")));
                        supplements.setName(object.getString("name"));
                        supplements.setInstruction(object.getString("instruction"));
                        supplements.setSchedule(object.getString("schedule"));
                        supplements.setStatus(object.getString("status"));
                        listSupplements.add(supplements);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                setViewSupplements();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });


    }

    private void getDocument() {
        // Emptied at request time, like the supplements list. Until the response arrives, taps on
        // document rows see an empty list and are ignored.
        listDocuments.clear();
        client.setId(Integer.parseInt(preferences.getString("cusuid", "")));

        DaoDocuments daoDocuments = new DaoDocuments(this, company_name, clinic_schema, getString(R.string.server_path) + company_name);
        daoDocuments.getDocuments(client, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray jsonArray = response.getJSONArray("docs_array");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Documents documents = new Documents();
                        JSONObject object = jsonArray.getJSONObject(i);
                        documents.setId(Integer.parseInt(object.getString("id")));
                        documents.setDocName(object.getString("name"));
                        documents.setDocFileName(object.getString("file_name"));
                        documents.setDocType(object.getString("type"));
                        listDocuments.add(documents);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                setViewDocuments();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });


    }

    /**
     * A non-empty list gets a new AppointmentAdapter. An empty one gets a one-row string adapter
     * with the no-appointments message, which is why the click handler checks listCalendar's size.
     */
    private void setViewAppointment() {
        if (listCalendar.size() > 0) {
            adapter_calendar = new AppointmentAdapter(this, listCalendar);
            list_Appo.setAdapter(adapter_calendar);
        } else {
            ArrayList<String> noAppo = new ArrayList<>();
            noAppo.add(getString(R.string.no_future_appointments));
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_list_item_1, noAppo);
            list_Appo.setAdapter(adapter);
        }
        // Must run after the adapter is set, because the height is measured from the adapter's
        // rows.
        setListViewHeightBasedOnChildren(list_Appo);
    }

    private void setViewSupplements() {
        if (listSupplements.size() > 0) {
            adapter_supplements = new SupplementAdapter(this, listSupplements);
            list_Supplement.setAdapter(adapter_supplements);
        } else {
            ArrayList<String> noSupp = new ArrayList<>();
            noSupp.add(getString(R.string.no_supplement_today));
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_list_item_1, noSupp);
            list_Supplement.setAdapter(adapter);
        }

        // Resized after each adapter swap, so the list's height always fits its current rows.
        setListViewHeightBasedOnChildren(list_Supplement);
    }

    private void setViewDocuments() {
        if (listDocuments.size() > 0) {
            adapter_documents = new DocumentsAdapter(this, listDocuments);
            list_documents.setAdapter(adapter_documents);
        } else {
            ArrayList<String> noDocs = new ArrayList<>();
            noDocs.add(getString(R.string.no_documents));
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_list_item_1, noDocs);
            list_documents.setAdapter(adapter);

        }
        setListViewHeightBasedOnChildren(list_documents);
    }

    private void setViewBasicInfo() {

        // Joins the balance label and the raw server string with one space, e.g. a label "Balance"
        // and a value "25.00" give "Balance 25.00".
        txt_balance.setText(getString(R.string.balance) +" " + balance);
        txt_name.setText(client.getFirst() + " " + client.getLast());
        name_nav_header.setText(client.getFirst() + " " + client.getLast());

    }
    //View detail, confirm, re-schedule and cancel Appointment
    @Override
    public void onButtonClicked(final String option) {
        // A one-element array lets the anonymous re-schedule response listener assign the dialog,
        // since captured locals must be effectively final.
        final AlertDialog[] dialog = new AlertDialog[1];
        final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        final DaoCalendar daoCalendar = new DaoCalendar(this, company_name, clinic_schema);
        daoCalendar.setUrl(getString(R.string.server_path) + company_name);
        // The appointment and its status are captured before any branch changes them, so
        // statusNotSent can restore that exact status on that object.
        final Calendar appointment = calendarClick;
        final String app_status = calendarClick.getApp_Status();
        // Confirm, re-schedule and cancel share this: a failed update gives the appointment its
        // old status back and tells the user.
        final Response.ErrorListener statusNotSent = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                appointment.setApp_Status(app_status);
                Toast.makeText(getBaseContext(), getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
            }
        };


        // option arrives as one of the option labels built in the appointment click handler, so
        // each branch matches on the same string resource.
        if (option.equals(getString(R.string.view_detail))) {
            // The tapped appointment is passed whole as the "calendar" extra to the detail screen.
            Intent in = new Intent(getApplicationContext(), Appointments.class);
            in.putExtra("calendar", calendarClick);
            startActivity(in);

        } else if (option.equals(getString(R.string.confirmed))) {
            builder.setTitle(getString(R.string.confirm_appointment));
            builder.setMessage(getString(R.string.confirm_appointment_message));

            // Nothing is sent until the user presses OK; the negative button only dismisses the
            // dialog.
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The status is changed on the shared calendarClick object before the request
                    // is sent. If the request fails, the appointment gets its old status back.
                    calendarClick.setApp_Status(getString(R.string.confirmed));
                    daoCalendar.updateAppoitment(calendarClick, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            getAppointments();
                        }
                    }, statusNotSent);
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            dialog[0] = builder.create();
            dialog[0].show();
        } else if (option.equals(getString(R.string.re_schedule))) {
            // Re-schedule asks for no confirmation: the status changes and the request is sent at
            // once, and the dialog with only this message is shown after a successful reply.
            builder.setMessage(getString(R.string.re_schedule_appointment));
            calendarClick.setApp_Status(getString(R.string.re_schedule));
            daoCalendar.updateAppoitment(calendarClick, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    dialog[0] = builder.create();
                    dialog[0].show();
                    // Reloads the appointments so the list shows the server's current state after
                    // the change.
                    getAppointments();
                }
            }, statusNotSent);
        } else if (option.equals(getString(R.string.cancel))) {
            // Cancel follows the confirm pattern: a titled dialog whose OK button sets the status
            // and sends the update.
            builder.setTitle(getString(R.string.cancel_appointment));
            builder.setMessage(getString(R.string.cancel_appointment_message));

            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The stored status is the canceled label, which is a different string
                    // resource from the cancel option label matched above.
                    calendarClick.setApp_Status(getString(R.string.canceled));
                    daoCalendar.updateAppoitment(calendarClick, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            getAppointments();
                        }
                    }, statusNotSent);
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            dialog[0] = builder.create();
            dialog[0].show();
        }

    }

    /**
     * Measures every row the adapter produces and sets the list height to their sum plus the
     * dividers between rows, so all rows fit without the list scrolling itself. For example, three
     * rows of 60 px with 2 px dividers give 180 + 2 × 2 = 184 px. The callers here always pass an
     * adapter with at least one row.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        // The list's current width is passed in UNSPECIFIED mode, so rows are measured without a
        // width limit.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row view is passed back as the convert view, and the adapter may reuse
            // it for the next row.
            view = listAdapter.getView(i, view, listView);
            if (i == 0) {
                // Only the first row is given explicit WRAP_CONTENT layout params before it is
                // measured.
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, hence count - 1; one row gives no divider height.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }


    /**
     * Re-reads preferences from the application context and posts the Firebase device token under
     * the client's id. Both callbacks do nothing, so the result is never checked.
     */
    public void sendRegistrationToServer() {
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String cusUid = preferences.getString("cusuid", "");
        String deviceToken = FirebaseInstanceId.getInstance().getToken();

        // Skips the request when the stored cusuid is empty or the token is null or empty, which
        // avoids the parseInt on an empty id.
        if (!cusUid.equals("") && deviceToken != null && !deviceToken.equals("")) {
            client.setId(Integer.parseInt(preferences.getString("cusuid", "")));

            DaoClient daoClient = new DaoClient(this, company_name,clinic_schema);
            daoClient.setUrl(getString(R.string.server_path) + company_name);
            daoClient.sendRegistrationToServer(client, deviceToken, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
        }
    }

    /**
     * Sends the logout along with the device token. Only on success does it cancel all of the
     * app's notifications, clear every default preference, and start LogIn in a fresh task. On
     * error nothing happens and the screen stays as it is.
     */
    public void logOut() {
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String cusUid = preferences.getString("cusuid", "");
        String deviceToken = FirebaseInstanceId.getInstance().getToken();

        client.setId(Integer.parseInt(preferences.getString("cusuid", "")));

        DaoClient daoClient = new DaoClient(this, company_name, clinic_schema);
        daoClient.setUrl(getString(R.string.server_path) + company_name);
        daoClient.logOut(client, deviceToken, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancelAll();

                // Clearing removes cusuid, clinic_url and clinic_schema, which every request
                // method here reads.
                preferences.edit().clear().apply();
                Intent intent = new Intent(getApplication(), LogIn.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // NEW_TASK together with CLEAR_TASK removes the existing activities in the task,
                // so Back from the login screen cannot return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    /**
     * Shows the charge drawer item only when "card_setup" parses to 1 and hides it for any other
     * number. A non-numeric value throws NumberFormatException, which the JSONException handler
     * does not catch.
     */
    private void setPaymentView() {
        DaoCharge daoCharge = new DaoCharge(this, company_name, clinic_schema);
        daoCharge.setUrl(getString(R.string.server_path) + company_name);
        daoCharge.aceptPayment(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int charge = Integer.parseInt(response.getString("card_setup"));

                    if (charge == 1) item_charge.setVisible(true);
                    else item_charge.setVisible(false);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

    }

    /**
     * Registered in onResume and removed in onPause, so counts sent while the screen is paused are
     * not seen until setCountMessage runs again on resume.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("message");
            // The count is refreshed only when the "message" extra is "message"; a broadcast
            // without it is ignored.
            if ("message".equals(message)) {
                setCountMessage();
            }

        }
    };

    /**
     * Replaces the client field with a new object holding only the id from preferences, then asks
     * for the unread count.
     */
    private void setCountMessage() {

        client = new Client();
        client.setId(Integer.parseInt(preferences.getString("cusuid", "")));

        DaoMessage daoMessage = new DaoMessage(this, company_name, clinic_schema, getString(R.string.server_path) + company_name);
        daoMessage.messageCount(client.getId(), new DaoMessage.Listener() {
            @Override
            public void callback(int count) {
                // The message item's action view must be a TextView; the cast fails if the menu
                // gives that item any other view.
                Menu menu = navigationView.getMenu();
                TextView view = (TextView) menu.findItem(R.id.nav_message).getActionView();
                view.setGravity(Gravity.CENTER_VERTICAL);
                view.setTypeface(null, Typeface.BOLD);
                view.setTextColor(getResources().getColor(R.color.red));
                // The badge and the count are cleared first, then set only for a positive count.
                // For example, 150 shows "+99", 7 shows "7", and 0 leaves both off.
                badgeToggle.setBadgeEnabled(false);
                view.setText("");

                if (count > 99) {
                    badgeToggle.setBadgeEnabled(true);
                    view.setText("+99");
                } else if (count > 0 && count <= 99) {
                    view.setText(String.valueOf(count));
                    badgeToggle.setBadgeEnabled(true);
                }
            }
        });
    }
}

/*
 * A chat screen that loads the logged-in client's message thread from the server, lets the user
 * post new messages and marks the thread as read. Preferences supply the client id ("cusuid"), the
 * clinic url and the schema, and each request builds its own DaoMessage from them. getMessage is
 * the single refill path: it replaces the contents of listMessage, which ChatAdapter renders row
 * by row. onResume fetches, marks messages read and registers a receiver, onPause unregisters it,
 * and a successful send or an incoming push broadcast triggers another fetch.
 */
package com.jalravio.app.mpn;

import DAO.DaoMessage;

import Models.Client;
import Models.Message;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.EntypoModule;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.joanzapata.iconify.fonts.IoniconsModule;
import com.joanzapata.iconify.fonts.MaterialModule;
import com.joanzapata.iconify.fonts.SimpleLineIconsModule;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends AppCompatActivity {

    /**
     * Input box, cleared when a message goes out and refilled by the error listener when sending
     * fails.
     */
    private TextView edittext_chatbox;
    private ChatAdapter adp;
    private String company_name;
    /**
     * Backing data of ChatAdapter, changed only in place with clear and add, so the adapter keeps
     * reading the same list object.
     */
    private List<Message> listMessage = new ArrayList<Message>();
    SharedPreferences preferences;

    /**
     * Replaced by getMessage and updateReadMessage with a new Client; sendMessage reuses the
     * instance they left and only resets its id.
     */
    Client client;
    private Button btn_chatbox_send;
    private Context profile_context;
    private String clinic_schema;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_message);
        Toolbar toolbar = findViewById(R.id.toolbar_message);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Iconify
                .with(new FontAwesomeModule())
                .with(new EntypoModule())
                .with(new MaterialModule())
                .with(new SimpleLineIconsModule())
                .with(new IoniconsModule());

        preferences = PreferenceManager.getDefaultSharedPreferences(MessageActivity.this);
        // Every request url is server_path followed by this value, with "democlinic" when no
        // clinic was saved.
        company_name = preferences.getString("clinic_url","democlinic");
        clinic_schema = preferences.getString("clinic_schema","");

        btn_chatbox_send = findViewById(R.id.button_chatbox_send);

        edittext_chatbox = findViewById(R.id.edittext_chatbox);

        btn_chatbox_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming writes back into the box, so whitespace-only input becomes empty and is
                // not sent, and "  hi " goes out as "hi".
                edittext_chatbox.setText(edittext_chatbox.getText().toString().trim());
                if (!edittext_chatbox.getText().toString().equals("")){
                    sendMessage(edittext_chatbox.getText().toString());
                    edittext_chatbox.setText("");
                }
            }
        });
        // The adapter has to exist before onResume runs, because getMessage's response calls
        // notifyDataSetChanged on it.
        setViewList();
    }

    @Override

    public boolean onSupportNavigateUp() {
        // Up starts MainActivity as a fresh task that clears this screen and everything under it,
        // rather than returning to the previous screen.
        Intent MPN = new Intent(getApplicationContext(),MainActivity.class);
        MPN.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MPN.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        MPN.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(MPN);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        getMessage();
        updateReadMessage();
        // Registration here is paired with unregistration in onPause, so the receiver only
        // refreshes the list while this screen is visible. Where the system allows it, other apps
        // can't reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getBaseContext().registerReceiver(mMessageReceiver, new IntentFilter("messageActivity"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            getBaseContext().registerReceiver(mMessageReceiver, new IntentFilter("messageActivity"));
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Opening the chat clears the chat notification.
        notificationManager.cancel(MyFirebaseMessagingService.NOTIFICATION_MESSAGE);
    }
    @Override
    protected void onPause(){
        super.onPause();
        // Pairs with the registration in onResume; unregistering a receiver that is not registered
        // throws, so the two must stay in step.
        getBaseContext().unregisterReceiver(mMessageReceiver);
    }

    private void sendMessage(final String message){
        // Requires a numeric "cusuid" in preferences; the "" default makes Integer.parseInt throw
        // NumberFormatException.
        client.setId(Integer.parseInt(preferences.getString("cusuid","")));
        DaoMessage daoMessage = new DaoMessage(MessageActivity.this,company_name,clinic_schema,getString(R.string.server_path)+company_name);
        daoMessage.sendMessage(client, message, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {


                // After a successful post the whole thread is fetched again, so the new message
                // appears with the server's date and ids instead of being added locally.
                getMessage();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The box was emptied when the message went out, so the unsent message goes back.
                edittext_chatbox.setText(message);
                Toast.makeText(getBaseContext(), getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getMessage(){
        // The list is emptied and refilled only when the response arrives, so overlapping fetches
        // don't list a message twice, and on a request error the list stays as it was.
        client = new Client();
        client.setId(Integer.parseInt(preferences.getString("cusuid","")));
        DaoMessage daoMessage = new DaoMessage(MessageActivity.this,company_name,clinic_schema,getString(R.string.server_path)+company_name);
        daoMessage.getMessage(client, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Expects an object holding "messages_array", each entry with poster, date,
                    // body, online_id, id and user_name; getString and getInt throw JSONException
                    // on a missing key.
                    JSONArray messages_array = response.getJSONArray("messages_array");
                    listMessage.clear();
                    for (int i= 0;i<messages_array.length();i++){
                        Message message = new Message();
                        JSONObject objectMessage = messages_array.getJSONObject(i);
                        message.setPoster(objectMessage.getString("poster"));
                        message.setDate(objectMessage.getString("date"));
                        message.setMessage(objectMessage.getString("body"));
                        message.setUnike_id(objectMessage.getInt("online_id"));
                        message.setId(objectMessage.getInt("id"));
                        message.setStaff(objectMessage.getString("user_name"));
                        listMessage.add(message);
                    }
                    // Notified once after every row is added, so the list redraws a single time
                    // per fetch.
                    adp.notifyDataSetChanged();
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

    private void updateReadMessage(){
        client = new Client();
        client.setId(Integer.parseInt(preferences.getString("cusuid","")));
        DaoMessage daoMessage = new DaoMessage(MessageActivity.this,company_name,clinic_schema,getString(R.string.server_path)+company_name);
        // Tells the server that the client's messages are read; the status passed to the callback
        // is not used.
        daoMessage.updateMessageRead(client.getId(), new DaoMessage.response() {
            @Override
            public void callback(String status) {

            }
        });
    }
    private void setViewList() {
        ListView lv_chat = findViewById(R.id.listview_chatbox);

        adp = new ChatAdapter();

        lv_chat.setAdapter(adp);

        // Scroll to bottom on new messages
        lv_chat.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

        // Items fill from the bottom edge, so a short thread sits against the input box.
        lv_chat.setStackFromBottom(true);
    }

    /**
     * Renders listMessage directly; rows whose poster is "user" use the sent layout and every
     * other row uses the received layout.
     */
    private class ChatAdapter extends BaseAdapter {

        private static final int VIEW_TYPE_MESSAGE_SENT = 1;
        private static final int VIEW_TYPE_MESSAGE_RECEIVED = 2;

        @Override
        public int getCount() {
            return listMessage.size();
        }

        @Override
        public Message getItem(int position) {
            return listMessage.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids shift whenever a fetch changes the list.
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Message msg = getItem(position);
            // Only a poster of exactly "user" counts as the user's own message; any other value,
            // including "User", is shown as received.
            boolean mine = false;
            if (msg.getPoster().equals("user")){
                mine = true;
            } else{
                mine = false;
            }
            if (mine){
                // convertView is ignored and a fresh row inflated on every call, so a recycled row
                // of the other layout is never shown with the wrong bubble.
                convertView = getLayoutInflater().inflate(R.layout.listview_chat_message_sent, null);
            }else{
                convertView = getLayoutInflater().inflate(R.layout.listviewitem_chat_message,null);
            }
            // Both row layouts must contain txt_chat_name, lbl2, lbl3 and v1, or findViewById
            // returns null and the calls below throw.
            TextView name =convertView.findViewById(R.id.txt_chat_name);
            TextView message = convertView.findViewById(R.id.lbl2);
            final TextView time = convertView.findViewById(R.id.lbl3);

            LinearLayout ll_v1 = convertView.findViewById(R.id.v1);
            // Tapping either the bubble or its text toggles the timestamp between shown and gone;
            // its starting visibility comes from the layout.
            ll_v1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (time.getVisibility() == View.GONE){
                        time.setVisibility(View.VISIBLE);
                    }else{
                        time.setVisibility(View.GONE);
                    }
                }
            });
            message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (time.getVisibility() == View.GONE){
                        time.setVisibility(View.VISIBLE);
                    }else{
                        time.setVisibility(View.GONE);
                    }
                }
            });
            // The name line shows the server's user_name for every row, whether sent or received.
            name.setText(msg.getStaff());
            message.setText(msg.getMessage());
            time.setText(msg.getDate());

            return convertView;
        }

    }
    /**
     * Receives the broadcast sent by sendNotificationChat. One without the "message" extra is
     * ignored.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Get extra data included in the Intent
            if ( "message".equals(intent.getStringExtra("message")) ){
                // Refetches the whole thread rather than adding the pushed text, which the
                // broadcast does not carry.
                getMessage();
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(MyFirebaseMessagingService.NOTIFICATION_MESSAGE);
            }
        }
    };
}

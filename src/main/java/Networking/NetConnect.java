package Networking;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.jalravio.app.mpn.R;

public class NetConnect {

    Resources res;
    public static final int TIMEOUT = 1000;
    ProgressDialog m_progressDialog;

    private String SERVER_PATH = "http://server.example/";

    private String pathClinic="";

    private static RequestQueue requestQueue;

    /**
     * The app's one Volley queue. Its dispatcher threads are started once, here, and every request
     * of the DAOs goes through it.
     */
    public static synchronized RequestQueue getRequestQueue(Context context){
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        return requestQueue;
    }

    public NetConnect(Resources res){
        this.res = res;
    }
    public NetConnect(Resources res, String pathClinic){
        this.res = res;
        this.pathClinic=pathClinic;
    }

    public void setPathClinic(String pathClinic) {
        this.pathClinic = pathClinic;
    }
    public void setPath(String path){

        // building the server path
        // using the clinic path, each clinic has its own directory under the server path
        this.SERVER_PATH = res.getString(R.string.server_path) + pathClinic + "/" + path;
    }

    public String getPath(){
        return SERVER_PATH;
    }
}

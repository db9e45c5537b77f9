/*
 * Shows the logged-in patient's profile and lets them replace its photo. onCreate reads clinic
 * settings from the default shared preferences, binds the views, and fetches the patient record
 * through DaoClient to fill the text views and the saved circular photo. Tapping the photo opens a
 * chooser dialog. Its option passes through selectImage and a runtime permission check to a camera
 * or gallery intent, and both paths leave the picture in a temp file whose paths are kept in
 * imageFilePathUri and imageFilePath before previewing it. The save menu item uploads that
 * picture, copies the file to internal storage as profile.jpg and clears the paths, while the
 * uploading flag blocks overlapping uploads.
 */
package com.jalravio.app.mpn;

import DAO.DaoClient;

import Models.Client;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the image dialog's listener, so the option the user picks arrives in onItemClicked.
 */
public class Profile extends AppCompatActivity implements Chose_image_profile_fragment.Listener{


//  ----------------------------------------------------GLOBALS------------------------------------------------------

    public static final int REQUEST_CAMERA = 1;

    public static final int REQUEST_GALLERY = 2;

    /**
     * Request code that galleryIntent starts with; onActivityResult matches the result against
     * REQUEST_GALLERY, so both must keep the value 2.
     */
    public static final int SELECT_FILE = 2;

    /**
     * Request code for the camera intent, kept apart from the option values above.
     */
    static final int REQUEST_IMAGE_CAPTURE = 3;

    private static final int GALLERY_APP_PERM = 123;

    private static final int CAMERA_APP_PERM = 124;

    /**
     * file: URI of the current temp picture, set by createImageFile; while it is empty, the save
     * action does nothing.
     */
    String imageFilePathUri = "";

    /**
     * Plain filesystem path of the same temp file, used to copy it once the upload succeeds.
     */
    String imageFilePath = "";

    /**
     * True while a photo upload is in flight; it is cleared when decoding fails, when the upload
     * succeeds and when it errors.
     */
    private boolean uploading = false;

    private Context profile_context;

    private String clinic_schema;

    private String company_name;

    SharedPreferences preferences;

    ImageView profile;

    TextView name;

    TextView dob;

    TextView phone;

    TextView cell_number;

    TextView cell_number_alter;

    TextView email;

    TextView street;

    TextView city;

    TextView state;

    TextView zip;

    TextView gender;

    TextView country;

    Client client;

    TextView type;

    TextView address;

    /**
     * Patient values from the server response that are shown as received and not stored in Client.
     */
    String last_appointment_patient;

    String type_patient;

    String balance_patient;

    private TextView balance;

    TextView last_appointment;

//-----------------------------------CREAT-----------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_profile);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        company_name = preferences.getString("clinic_url","demo");
        clinic_schema = preferences.getString("clinic_schema","");
        Toolbar toolbar = findViewById(R.id.toolbar_profile);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        company_name = preferences.getString("clinic_url","demo");

        // A new Client for each activity; getClientInfo sets its id from preferences and fills it
        // from the response.
        client = new Client();

        profile_context = this;

        profile = findViewById(R.id.img_Profile);

        name = findViewById(R.id.name_profile);

        dob = findViewById(R.id.date_of_birth_profile);

        phone = findViewById(R.id.phone_profile);

        address = findViewById(R.id.address_profile);

        email = findViewById(R.id.email_profile);

        gender = findViewById(R.id.gender_profile);

        type = findViewById(R.id.type_profile);

        last_appointment = findViewById(R.id.appointment_profile);

        balance = findViewById(R.id.balance_profile);



        // Tapping the photo shows the image source dialog; the user's choice comes back through
        // onItemClicked.
        profile.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View view) {
                Chose_image_profile_fragment.newInstance().show(getSupportFragmentManager(), "dialog");
            }

        });



        // Starts the asynchronous fetch; the views stay empty until the response arrives.
        getClientInfo();
    }



//listener de opsion en el fragment recibir la opcion y mostrar imagen

    @Override

    public void onItemClicked(int option) {
        // The option is compared with REQUEST_CAMERA and REQUEST_GALLERY; any other value is
        // ignored.
        selectImage(option);
    }



//boton back en action bar

    @Override

    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }



//--------------------------------------------CREATE MENU------------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.profile, menu);
        return true;
    }



// ---------gestionar el menu

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_save_profile) {
            // Uploads only when no upload is running and a picture has been chosen since the last
            // successful save.
            if (!uploading && !imageFilePathUri.equals("")) {
                // Set before the asynchronous request so a second tap while it is in flight is
                // ignored.
                uploading = true;

                Bitmap bm = null;
                try {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    // Decodes the picture from its file URI; on a read failure the flag is cleared
                    // and the picture stays pending, so saving can be tried again.
                    bm = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.parse(imageFilePathUri));
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                } catch (IOException e) {
                    e.printStackTrace();
                    uploading = false;
                    return true;
                }



                // Client carries the bitmap into the upload request.
                client.setPhoto(bm);



                DaoClient dao_client = new DaoClient(profile_context, company_name);

                // The upload endpoint is built from server_path plus the clinic segment.
                dao_client.setUrl(getString(R.string.server_path) + company_name);

                dao_client.setProfilePhoto(client, new Response.Listener<JSONObject>() {

                    @Override

                    public void onResponse(JSONObject response) {

                        try {

                            // Copies the uploaded temp file into the app's internal files
                            // directory as profile.jpg, the file getImageProfile shows when it
                            // gets no bitmap.
                            Utility.copyFile(new File(imageFilePath), new File(getFilesDir().getPath(), "profile.jpg"), true);

                            // Clearing both paths turns the save action off until a new picture is
                            // picked.
                            imageFilePathUri = "";

                            imageFilePath = "";

                            Toast.makeText(getBaseContext(), getString(R.string.image_upload),Toast.LENGTH_SHORT).show();

                        } catch (FileNotFoundException e) { e.printStackTrace(); } catch (IOException e) { e.printStackTrace(); }

                        finally { uploading = false; }

                    }

                }, new Response.ErrorListener() {

                    @Override

                    public void onErrorResponse(VolleyError error) {
                        // The paths stay set after a failed upload, so the same picture can be
                        // saved again.
                        uploading = false;
                        Toast.makeText(getBaseContext(), getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
                    }

                });



            }



            // The save item is consumed even when nothing was uploaded.
            return true;

        }



        return super.onOptionsItemSelected(item);
    }



//-------------------ON REQUEST PERMISSION RESURLT----------------------------

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)

    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions handles the result; when all requested permissions are granted, it calls
        // again the method annotated with the matching request code, which now finds the
        // permissions and starts its intent.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }



// ----------------------SELECCION DE IMAGEN----------------------------
    /*

    * // se verifica la entrada y dependiendo se llama * a los intent correspondientes en esta encontramos
    *  2 estados gallery y camera

    * */

    private void selectImage(int position){

        // A camera choice ends in cameraIntent and a gallery choice in galleryIntent, each only
        // after its permission check passes.
        if (position==REQUEST_CAMERA){ // Pasar un permiso de cmera a el siguiente metodo

            requestPermissionsCamera();

        }else if(position==REQUEST_GALLERY){ // pasar un permiso de gallery

            requestPermissionsGallery();

        }

    }



    //--------------------------REAUEST PERMISSIONS FOR CAMERA---------------------------------
    /*
    *
    * // se utilize la annotation de permissionGranted para que despues de otorgar los permisos
    * // //se ejecute el intent de camera
    *
    * */

    @AfterPermissionGranted(CAMERA_APP_PERM)

    private void requestPermissionsCamera() {

        // Camera and gallery ask for the same three permissions, since both paths write a temp
        // file to public storage.
        String[] perms = { android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE };

        // If all three are already granted, the camera starts at once; otherwise the request is
        // shown with the explanation string, and the annotation brings the flow back here after a
        // grant.
        if (EasyPermissions.hasPermissions(this, perms)) {
            // Already have permission, do the thing
            cameraIntent();

        } else {

            // Do not have permissions, request them now

            EasyPermissions.requestPermissions(this, getString(R.string.permission_camera_gallery), CAMERA_APP_PERM, perms);

        }

    }



// ------------------------REQUEST PERMISSIONS FOR GALLERY-------------------------------------

    @AfterPermissionGranted(GALLERY_APP_PERM)

    private void requestPermissionsGallery() {

        String[] perms = { android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE };

        // Same check as the camera path, but a grant ends in the gallery picker.
        if (EasyPermissions.hasPermissions(this, perms)) {

            // Already have permission, do the thing

            galleryIntent();

        } else {

            // Do not have permissions, request them now

            EasyPermissions.requestPermissions(this, getString(R.string.permission_camera_gallery), GALLERY_APP_PERM, perms);

        }

    }


// ----------------------------------------CAMERA----------------------------------------

    private void cameraIntent()

    {
        // Installs a VM policy with no checks in place of the default one, so passing a file: URI
        // to another app through the intent below does not raise FileUriExposedException on newer
        // Android versions.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();

        StrictMode.setVmPolicy(builder.build());

        // Creates the target file first and records its paths; if that fails, a toast has already
        // been shown and nothing is launched.
        File file = createImageFile();

        if (file == null) return;

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        Uri outputFileUri = Uri.fromFile(file);

        // The camera writes the full-size image into this file instead of returning a thumbnail,
        // so onCaptureImageResult reads it back through imageFilePathUri.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

        // Starts only if some app can handle image capture; otherwise startActivityForResult would
        // throw ActivityNotFoundException.
        if (intent.resolveActivity(getPackageManager()) != null) {

            startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);

        }

    }



//-----------------------------------------------GALLERY-------------------------------------------

    private void galleryIntent()

    {
        // Asks for any image type through ACTION_GET_CONTENT in a chooser; the selected content
        // URI comes back as the result's data.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        startActivityForResult(Intent.createChooser(intent, "Select File"),SELECT_FILE);

    }



// -----------------------REACIBIR EL RESULTADO DE LOS INTENT -----------------------------------

    @Override

    public void onActivityResult(int requestCode, int resultCode, Intent data)

    {

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            // The gallery was started with SELECT_FILE, whose value 2 equals REQUEST_GALLERY, so
            // its result lands in this branch.
            if (requestCode == REQUEST_GALLERY) {

                onSelectFromGalleryResult(data);

            } else if (requestCode == REQUEST_IMAGE_CAPTURE) {

                onCaptureImageResult();

            }

        } else if (requestCode == REQUEST_IMAGE_CAPTURE) {

            // A cancelled capture leaves its file empty, so there is no photo to save.
            imageFilePathUri = "";
            imageFilePath = "";

        }

    }

// --------------------------------ON SELECT FROM GALLERY RESULT-----------------------------------------

    private void onSelectFromGalleryResult(Intent data) {

        Bitmap bm = null;

        // With no result data, bm stays null and the preview falls back to the saved profile
        // photo.
        if (data != null) {

            try {

                bm = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), data.getData());

                // Copies the chosen image into a new local temp file, as the camera path does, so
                // the upload and the later copy work from a file path; this also replaces
                // imageFilePathUri.
                File photo = createImageFile();

                if (photo == null) return;

                FileOutputStream out = new FileOutputStream(photo);

                // Re-encodes the image as JPEG at quality 100.
                bm.compress(Bitmap.CompressFormat.JPEG, 100, out);

                out.close();

            } catch (IOException e) { e.printStackTrace(); }

        }

        // bm only picks the branch in getImageProfile; the preview itself is read from
        // imageFilePathUri.
        getImageProfile(profile, bm);

    }



    // ------------------------CAPTURE IMAGE RESULT-----------------------------------------------

    private void onCaptureImageResult() {

        Bitmap bm = null;

        try {

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();

            // Reads back the image the camera wrote to the temp file; if the read fails, bm stays
            // null and the saved profile photo is shown instead.
            bm = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.parse(imageFilePathUri));

            bm.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

        } catch (IOException e) {

            e.printStackTrace();

        }

        getImageProfile(profile, bm);

    }



// -------------------------CREAR UN ARCHIVOS TEMPORALES DE IMAGENES-----------------------------

    private File createImageFile()

    {

        // A public Pictures directory on shared storage, which is why storage permissions are
        // requested first.
        File filepath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        File file = null;

        try {

            // createTempFile picks a new unique name such as temp followed by digits and .jpg, so
            // repeated picks do not overwrite each other.
            file = File.createTempFile("temp", ".jpg", filepath);

        } catch (IOException e) {

            e.printStackTrace();

            Toast.makeText(getBaseContext(), getString(R.string.photo_not_stored), Toast.LENGTH_SHORT).show();

            return null;

        }

        // The file: prefix forms a URI that Uri.parse, MediaStore and Picasso accept; the plain
        // path is kept for File operations.
        imageFilePathUri = "file:" + file.getAbsolutePath();

        imageFilePath = file.getAbsolutePath();

        return file;

    }



// ----------------------------------GET CLIENT INFO----------------------------------------

    private void getClientInfo()

    {
        // Requires cusuid to be stored as a decimal integer string; the empty default makes
        // parseInt throw.
        client.setId(Integer.parseInt(preferences.getString("cusuid","")));
        // This constructor also takes the clinic schema, unlike the one used for uploads.
        DaoClient dao_client = new DaoClient(this, company_name, clinic_schema);
        dao_client.setUrl(getString(R.string.server_path) + company_name);
        dao_client.getClientInfo(client, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // getString throws JSONException when a key is missing, so one absent field
                    // skips setView and the photo and shows the profile_not_shown toast instead.
                    client.setFirst(response.getString("client_first"));
                    client.setLast(response.getString("client_last"));
                    client.setPhone(response.getString("client_phone"));
                    client.setAlt_ph1(response.getString("client_phone1"));
                    client.setAlt_ph2(response.getString("client_phone2"));
                    client.setEmail(response.getString("client_email"));
                    client.setStreet(response.getString("client_street"));
                    client.setCity(response.getString("client_city"));
                    client.setState(response.getString("client_state"));
                    client.setZip(response.getString("client_zip"));
                    client.setGender(response.getString("client_gender"));
                    client.setDob(response.getString("client_dob"));
                    last_appointment_patient = response.getString("last_appt");
                    balance_patient = response.getString("client_balance");
                    type_patient = response.getString("client_type");
                    // setView reads Client and the three patient fields, so it runs only after all
                    // of them are set.
                    setView();
                    // A null bitmap loads the saved profile.jpg from internal storage.
                    getImageProfile(profile, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getBaseContext(), getString(R.string.profile_not_shown), Toast.LENGTH_SHORT).show();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getBaseContext(), getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
            }
        });
    }



// ---------------------------------get image profile--------------------------------

    /*
    * // si no llega bitmap, buscar el archivo en la memoria
    * // hacer las modificaciones en la imagen con picasso
    *
    * // por parametro llega el imageView
    * */

    private void getImageProfile(ImageView view, Bitmap bm)

    {
        // Internal copy written after a successful upload.
        File imgFile = new File(getFilesDir().getPath(), "/profile.jpg");

        // A non-null bitmap means a new picture was just picked, so its temp file is previewed
        // instead of the saved copy.
        if(bm != null) {

            // The preview is the picture's own file, so nothing is added to the device's gallery.
            Picasso.with(this).load(Uri.parse(imageFilePathUri)).transform(new CropCircleTransformation()).placeholder(R.raw.profile).error(R.raw.profile).into(view, new Callback() {

                @Override

                public void onSuccess() {

                }



                @Override

                public void onError() {

                }

            });

        }else{

            // Loads the saved profile.jpg cropped to a circle; while loading, or when the file is
            // missing or unreadable, R.raw.profile is shown.
            Picasso.with(this).load(imgFile).transform(new CropCircleTransformation()).placeholder(R.raw.profile).error(R.raw.profile).into(view, new Callback() {

                @Override

                public void onSuccess() {

                }

                @Override

                public void onError() {

                }

            });

        }

    }



///--------------------------------setview---------------------------

    private void setView()
    {
        // Joins first and last name with one space between them.
        String names = client.getFirst()+" "+client.getLast();
        name.setText(names);
        dob.setText(client.getDob());
        gender.setText(client.getGender());
        phone.setText(client.getPhone());
        email.setText(client.getEmail());
        // The address view shows only the street.
        address.setText(client.getStreet());
        type.setText(type_patient);
        balance.setText(balance_patient);
        last_appointment.setText(last_appointment_patient);
    }
}

/*
 * A plain data holder for a patient: screens build one, fill the fields a server call needs and
 * pass it to a DAO. A later answer may fill the contact, address and photo fields. No field is
 * checked or defaulted, so a string that was never set stays null and an unset id stays 0.
 */
package Models;

import android.graphics.Bitmap;

/**
 * The patient who uses the app. Only the id is known until the server's answer fills the rest;
 * mob_user and mob_pass are the credentials typed at log in.
 */
public class Client {

    /**
     * Screens set this by parsing the "cusuid" preference, which LogIn saves from the server's
     * user_id.
     */
    private int id;
    private String first;
    private String last;
    private String phone;
    private String alt_ph1;
    private String alt_ph2;
    private String email;
    private String street;
    private String city;
    private String state;
    private String zip;
    private String gender;
    private String dob;
    /**
     * Kept as a decoded Bitmap rather than as text; Utility.encodeTobase64 can turn such a bitmap
     * into base64 JPEG text.
     */
    private Bitmap photo;
    /**
     * LogIn sets the user name trimmed and refuses an empty one before any request; the password
     * in mob_pass is also checked for emptiness but is not trimmed.
     */
    private String mob_user;
    private String mob_pass;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getLast() {
        return last;
    }

    public void setLast(String last) {
        this.last = last;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAlt_ph1(String alt_ph1) {
        this.alt_ph1 = alt_ph1;
    }

    public void setAlt_ph2(String alt_ph2) {
        this.alt_ph2 = alt_ph2;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public Bitmap getPhoto() {
        return photo;
    }

    public void setPhoto(Bitmap photo) {
        this.photo = photo;
    }

    public String getMob_user() {
        return mob_user;
    }

    public void setMob_user(String mob_user) {
        this.mob_user = mob_user;
    }

    public String getMob_pass() {
        return mob_pass;
    }

    public void setMob_pass(String mob_pass) {
        this.mob_pass = mob_pass;
    }
}

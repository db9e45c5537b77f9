/*
 * A mutable record of one chat entry, filled field by field from a server answer. Poster, date,
 * message and staff have getters for display, while unike_id and id can only be set, so nothing in
 * this class reads them back.
 */
package Models;

/**
 * One chat message. poster is "user" for the patient's own messages; staff names the clinic's
 * writer.
 */
public class Message {

    private String poster;
    private String date;
    private String message;
    private int unike_id;
    private int id;
    private String staff;

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setUnike_id(int unike_id) {
        this.unike_id = unike_id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStaff() {
        return staff;
    }

    public void setStaff(String staff) {
        this.staff = staff;
    }
}

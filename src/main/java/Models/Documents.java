/*
 * Holds one document record as a Serializable bean that exposes snake-case fields through
 * camel-case accessors. It has only the implicit no-argument constructor, so every field is 0 or
 * null until its setter is called.
 */
package Models;

import java.io.Serializable;
import java.util.Date;

public class Documents implements Serializable {

    private int id;
    private Date doc_date;
    private int patient_id;
    private String doc_type;
    private String doc_name;
    private String doc_file_name;
    private int visible;
    private String doc_notes;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns the stored Date object itself, so changes a caller makes to it show up in this
     * instance.
     */
    public Date getDocDate() {
        return doc_date;
    }

    public void setDocDate(Date doc_date) {
        this.doc_date = doc_date;
    }

    public int getPatientId() {
        return patient_id;
    }

    public void setPatientId(int patient_id) {
        this.patient_id = patient_id;
    }

    public String getDocType() {
        return doc_type;
    }

    public void setDocType(String doc_type) {
        this.doc_type = doc_type;
    }

    public String getDocName() {
        return doc_name;
    }

    public void setDocName(String doc_name) {
        this.doc_name = doc_name;
    }

    public String getDocFileName() {
        return doc_file_name;
    }

    public void setDocFileName(String doc_file_name) {
        this.doc_file_name = doc_file_name;
    }

    /**
     * visible is an int rather than a boolean, and any value is accepted.
     */
    public int getVisible() {
        return visible;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }

    public String getDocNotes() {
        return doc_notes;
    }

    /**
     * Writes doc_notes, the same field getDocNotes reads, despite the differing name.
     */
    public void setDocNnotes(String doc_notes) {
        this.doc_notes = doc_notes;
    }
}

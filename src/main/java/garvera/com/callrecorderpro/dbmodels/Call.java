/*
 * Holds one recorded call as read from the database. The full constructor sets every field,
 * including null for any it is given. The no-argument one leaves the type INCOMING and the date at
 * the moment the object was built. After construction, only the favorite flag and the two note
 * fields can change; the rest are read-only through their getters.
 */
package garvera.com.callrecorderpro.dbmodels;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Date;

/**
 * A recorded call as stored in the database.
 */
public class Call {

    private long id;
    private String name;
    private String incomingNumber;
    private String filePath;
    /**
     * This default applies only to the no-argument constructor; the full constructor overwrites
     * it, even with null.
     */
    private CallType type = CallType.INCOMING;
    private long duration;
    /**
     * Set when the object is created, so a Call built with no arguments carries its creation time
     * rather than any call time.
     */
    private Date date = new Date();
    private boolean favorite;
    private String noteTitle;
    private String noteBody;
    /**
     * Kept as bytes rather than a stream so the photo can be read any number of times; null means
     * the contact has no photo.
     */
    private byte[] userPhoto;

    public Call() {
    }

    public Call(long id, String name, String incomingNumber, String filePath, CallType type, long duration,
                Date date, boolean favorite, String noteTitle, String noteBody, byte[] userPhoto) {
        this.id = id;
        this.name = name;
        this.incomingNumber = incomingNumber;
        this.filePath = filePath;
        this.type = type;
        this.duration = duration;
        this.date = date;
        this.favorite = favorite;
        this.noteTitle = noteTitle;
        this.noteBody = noteBody;
        this.userPhoto = userPhoto;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIncomingNumber() {
        return incomingNumber;
    }

    public String getFilePath() {
        return filePath;
    }

    public CallType getType() {
        return type;
    }

    /**
     * The length of the call in milliseconds.
     */
    public long getDuration() {
        return duration;
    }

    public Date getDate() {
        return date;
    }

    public boolean getFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getNoteTitle() {
        return noteTitle;
    }

    public void setNoteTitle(String noteTitle) {
        this.noteTitle = noteTitle;
    }

    public String getNoteBody() {
        return noteBody;
    }

    public void setNoteBody(String noteBody) {
        this.noteBody = noteBody;
    }

    /**
     * A new stream over the contact's photo each time, or null when the contact has none.
     */
    public InputStream getIsUserPhoto() {
        return userPhoto == null ? null : new ByteArrayInputStream(userPhoto);
    }
}

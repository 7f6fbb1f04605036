/*
 * Read-only holder for one listed contact: the row id, display name, phone number and the
 * contact's own id. The constructor sets all four once, and there are no setters.
 */
package garvera.com.callrecorderpro.dbmodels;

/**
 * A contact on the list of contacts to ignore or to record.
 */
public class CallRecorder {

    private long id;
    private String name;
    private String number;
    private long contactid;

    public CallRecorder(long id, String name, String number, long contactid) {
        this.id = id;
        this.name = name;
        this.number = number;
        this.contactid = contactid;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public long getContactid() {
        return contactid;
    }
}

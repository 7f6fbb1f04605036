package garvera.com.callrecorderpro.dbmodels;

/**
 * Direction of a recorded call, stored in the database as its int value.
 */
public enum CallType {
    INCOMING(1),
    OUTGOING(2);

    private final int type;

    CallType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns the call type stored as the given value; any value other than incoming is outgoing.
     */
    public static CallType fromType(int type) {
        return type == INCOMING.type ? INCOMING : OUTGOING;
    }
}

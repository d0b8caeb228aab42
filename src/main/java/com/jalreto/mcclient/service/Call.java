/*
 * Mutable holder for one call's data, with public fields that callers fill in and read directly as
 * the call progresses. Both constructors start the state at SETUP, and toString prints only the
 * type, state, times, numbers, name and contact, one per line.
 */
package com.jalreto.mcclient.service;

import com.jalreto.mcclient.contacts.Contact;

/** Represents a call. */
public final class Call {
    /** This call's type. */
    public CallType callType = null;

    public NetworkType type = null;

    /** This call's current state. */
    public CallState state = null;

    public boolean enabled = true;

    /** Indicates this call was forwarded. */
    public boolean forwarded = false;

    /**
     * Lazily defaults the type, so once this has run callType is PRE_DYNAMIC rather than null.
     */
    private CallType getType() {
        if (callType == null) callType = CallType.PRE_DYNAMIC;
        return callType;
    }

    /** The time this call started. */
    public long timeStart = 0;

    /** The time this call ended. */
    public long timeEnd = 0;

    /** The destination number the caller wished to reach. */
    public String numberDial = null;

    /** The destination number that will be displayed. */
    public String numberDisplay = null;

    /** The destination name that should be displayed. */
    public String nameDisplay = null;

    /** The contact associated with this call. */
    public Contact contact = null;

    public String hold = null;

    public boolean recordable = true;

    public boolean hold2 = false;

    public int count = 0;

    /** Creates a blank call object, to be filled in as data comes available. */
    public Call() {
        state = CallState.SETUP;
    }

    /** Creates a call object with the destination set up-front. */
    private Call(final String numberDial1) {
        // Sets only numberDial; the display number, display name and contact stay null until
        // filled in.
        state = CallState.SETUP;
        this.numberDial = numberDial1;
    }

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
        sb.append("-> Call:").append("\n");
        // Prints the raw field rather than getType, so an unset type shows as null.
        sb.append("-> Type=").append(callType).append("\n");
        sb.append("-> State=").append(state).append("\n");
        sb.append("-> TimeStart=").append(timeStart).append("\n");
        sb.append("-> TimeEnd=").append(timeEnd).append("\n");
        sb.append("-> NumberDial=").append(numberDial).append("\n");
        sb.append("-> NumberDisplay=").append(numberDisplay).append("\n");
        sb.append("-> NameDisplay=").append(nameDisplay).append("\n");
        // StringBuilder writes "null" for a missing contact, and otherwise the result of the
        // contact's toString.
        sb.append("-> Contact=").append(contact);
        return sb.toString();
	}
}

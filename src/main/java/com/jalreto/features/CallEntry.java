/*
 * Holds the state of one listed call in public fields set by its constructors, plus a
 * direction-tagged text form for display.
 */
package com.jalreto.features;

public final class CallEntry {

	public boolean active;
	public boolean enabled;
	public int state;
	public CallDirection direction;
	public String number;
	public String label;
	public String displayName;
	public boolean muted;
	public boolean hidden = false;

	/**
	 * Passes name as the alternative display name too, so displayName ends up equal to name.
	 */
	public CallEntry(CallDirection direction, String name, String uri) {
		this(direction, name, uri, name);
	}
	
	public CallEntry(CallDirection direction, String name, String uri, String alternativeDisplayName)
	{
	  this.direction = direction;
	  this.number = name;
	  this.label = uri;
	  enabled = true;
	  muted = false;
	  active = true;
	  // An alternative that AppUtils counts as empty falls back to name.
	  if(AppUtils.isNotEmpty(alternativeDisplayName)) {
	    displayName = alternativeDisplayName;
	  }
	  else {
	    displayName = name;
	  }
	}

	private String getNumber() {
		return number;
	}

	private String getLabel() {
		return label;
	}

	private String getDisplayText() {
	  if (AppUtils.isEmpty(label)) {
	    return displayName;
	  }

	  return displayName + " (" + label + ")";
	}

	private static boolean isAvailable() {
		return true;
	}

	/**
	 * Example: an INCOMING entry with displayName "Desk" and label "100" gives "<- Desk (100)", or
	 * "<- Desk" with an empty label; any other direction, null included, gets "-> ".
	 */
	@Override
	public final String toString() {

		StringBuffer sb = new StringBuffer();

		if (this.direction == CallDirection.INCOMING)
			sb.append("<- ");
		else
			sb.append("-> ");
		sb.append( AppUtils.isEmpty(label)? displayName : displayName + " (" + label + ")");
		return sb.toString();
	}

}

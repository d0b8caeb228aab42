/*
 * Holds one call-forwarding rule, made of a name, an enabled flag and a target, either parsed from
 * a dash-separated string or filled in by setters.
 */
package com.jalreto.call.prefs;

public final class ForwardingEntry {
	private static final String SEPARATOR = "-";
	
	private String name;
	private boolean enabled;
	private String target = "";
	
	ForwardingEntry() {
		super();
	}
	
	ForwardingEntry(final String entry) {
		super();
		// For "BF-1-5551234" the parts are BF, 1 and 5551234. A target that contains '-' keeps
		// only its first piece, and a missing flag throws ArrayIndexOutOfBoundsException.
		final String[] parts = entry.split(SEPARATOR);
		this.name = parts[0];
		// Only 0 disables; any other integer enables, and a non-number throws
		// NumberFormatException.
		if ( Integer.parseInt(parts[1]) == 0 ) {
			this.enabled = false;
		} else {
			this.enabled = true;
		}
		if ( parts.length >= 3 ) {
			this.target = parts[2];
		}
	}
	
	public final String getName() {
		return this.name;
	}

	public final void setName(final String name) {
		this.name = name;
	}
	
	public final void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}
	
	public final void setTarget(final String target) {
		this.target = target;
	}

	public final boolean isEnabled() {
		return this.enabled;
	}
	
	public final String getTarget() {
		return this.target;
	}
	
	@Override
	public final boolean equals(final Object obj) {
		boolean result = false;
		if ( obj instanceof ForwardingEntry ) {
			ForwardingEntry other = (ForwardingEntry) obj;
			// Forwardings relies on this through List.equals to detect changes, so all three
			// fields count.
			if ( this.name.equals(other.name) && (this.enabled == other.enabled) && this.target.equals(other.target) ) {
				result = true;
			}
		}
		return result;
	}


}

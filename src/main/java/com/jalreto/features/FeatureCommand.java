/*
 * Turns each line of the feature list into a record whose fields never change, and answers the
 * questions a feature menu asks of it. fromLine parses a line and links the parent from the
 * features already read. findById, findByName and findChildren scan a Vector the caller passes.
 * The first two return the shared NONE instance on a miss, so a miss shows as getId() == -1. The
 * sub-feature Vector is the only part that changes after parsing, and isSubmenu depends on it.
 * getDialogCommand resolves a label's target in the shared FeatureManager.features list.
 */
package com.jalreto.features;

import java.util.Vector;

/**
 * One feature of the feature file. A line of the feature list has the comma-separated fields
 * <pre>
 * name, key, id, active, in-call code, sequence type, sequence, parent id, label, checksum, description
 * </pre>
 * where active is 1 for a feature to use, the in-call code is the complexity code of
 * FeatureManager, the sequence type is 0 for a sequence dialled as a call, 1 for one sent as DTMF
 * in the call and -1 for none, the sequence ("-" for none) may hold the placeholders NUMBER,
 * TAKENUMBER, DESKNUMBER, FASTFORWARDNUMBER, DATEMMDD, DATEDDMM, TIMEHHMM or TIMEMMHH, a parent id
 * of 0 puts the feature in the top menu, else in the sub-menu of the feature with that id, a
 * checksum of 1 appends the checksum of the number, and description is the key of the text that
 * asks for the number. Empty trailing fields may be left out.
 */
public final class FeatureCommand {

	/** Returned by the look-ups when no feature matches; its id is -1. */
	private static final FeatureCommand NONE = new FeatureCommand(new String[] {"", "", "-1", "0"});

	private final String name;

	/**
	 * -1 when the id field is missing or not a number, the same id NONE carries.
	 */
	private final long id;

	private final boolean active;

	/**
	 * Never empty: a blank field becomes "0".
	 */
	private final String inCallCode;

	/**
	 * Also -1 when the field is missing or not a number, so such a feature is treated as having no
	 * sequence.
	 */
	private final int sequenceType;

	/**
	 * Holds "" rather than "-" when the feature has no sequence.
	 */
	private final String sequence;

	/**
	 * 0 when the field is missing or unparsable, which places the feature in the top menu.
	 */
	private final long parentId;

	private final String label;

	private final boolean checksum;

	private final long descriptionKey;

	/**
	 * Null for top-level features and for those whose parent line came later in the list;
	 * getParent then returns this feature.
	 */
	private FeatureCommand parent;

	private final Vector subFeatures = new Vector();

	/**
	 * Every field is trimmed and read through field and number, so a short line keeps the
	 * defaults. For example, "Dial,,5,1" gives id 5, active, in-call code "0", sequence type -1,
	 * no sequence, parent 0, no checksum and description key -1.
	 */
	private FeatureCommand(final String[] fields) {
		name = field(fields, 0).trim();
		id = number(fields, 2, -1);
		// Only exactly 1 activates; "yes", 2 or a blank leave the feature inactive.
		active = number(fields, 3, 0) == 1;
		inCallCode = field(fields, 4).trim().length() == 0 ? "0" : field(fields, 4).trim();
		sequenceType = (int) number(fields, 5, -1);
		sequence = "-".equals(field(fields, 6).trim()) ? "" : field(fields, 6).trim();
		parentId = number(fields, 7, 0);
		label = field(fields, 8).trim();
		checksum = number(fields, 9, 0) == 1;
		descriptionKey = number(fields, 10, -1);
	}

	/**
	 * An index past the end gives "", so short lines need no length checks.
	 */
	private static String field(final String[] fields, final int i) {
		return i < fields.length ? fields[i] : "";
	}

	/**
	 * Blank and non-numeric text both give def; this is how missing trailing fields get their
	 * defaults.
	 */
	private static long number(final String[] fields, final int i, final long def) {
		try {
			return Long.parseLong(field(fields, i).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * Parses one line of the feature list; the parent is looked up among the features read so
	 * far.
	 */
	public static FeatureCommand fromLine(final String line, final Vector features) {
		// The limit -1 keeps trailing empty fields: "a,,5,," splits into five fields instead of
		// three.
		final FeatureCommand command = new FeatureCommand(line.split(",", -1));
		// Parents are matched only among earlier lines. If the parent comes later, parent stays
		// null, though findChildren still finds the child because it matches on parentId.
		if (command.parentId != 0 && features != null) {
			final FeatureCommand parent = findById(command.parentId, features);
			// A miss stores null rather than NONE, so getParent falls back to this feature.
			command.parent = parent == NONE ? null : parent;
		}
		return command;
	}

	/**
	 * @return the first feature with the id, or a feature with the id -1
	 */
	public static FeatureCommand findById(final long id, final Vector features) {
		// Linear scan in list order: with duplicate ids the earlier line wins, and a null list
		// gives NONE.
		for (int i = 0; features != null && i < features.size(); i++) {
			if (((FeatureCommand) features.elementAt(i)).id == id) {
				return (FeatureCommand) features.elementAt(i);
			}
		}
		// Returns the shared NONE, not a new object; a feature whose own id failed to parse also
		// has id -1 and is found first.
		return NONE;
	}

	/**
	 * @return the first feature with the name, or a feature with the id -1
	 */
	public static FeatureCommand findByName(final String name, final Vector features) {
		for (int i = 0; features != null && i < features.size(); i++) {
			// Exact, case-sensitive match against the trimmed name.
			if (((FeatureCommand) features.elementAt(i)).name.equals(name)) {
				return (FeatureCommand) features.elementAt(i);
			}
		}
		return NONE;
	}

	/**
	 * @return the features of the sub-menu of parent
	 */
	public static Vector findChildren(final FeatureCommand parent, final Vector features) {
		final Vector children = new Vector();
		for (int i = 0; features != null && i < features.size(); i++) {
			final FeatureCommand feature = (FeatureCommand) features.elementAt(i);
			// Top-level features never count as children, and a feature naming its own id as
			// parent is not its own child. parent must be non-null once any feature has a nonzero
			// parent id.
			if (feature.parentId != 0 && feature.parentId == parent.id && feature != parent) {
				children.addElement(feature);
			}
		}
		return children;
	}

	public long getId() {
		return id;
	}

	/** Same as getId. */
	public long getFeatureId() {
		return id;
	}

	/** Same as getId. */
	public long getCommandId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/** Same as getName. */
	public String getDisplayName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public boolean hasLabel() {
		return label.length() > 0;
	}

	/**
	 * @return the sequence of the feature, empty for none
	 */
	public String getDialCode() {
		return sequence;
	}

	/** Same as getDialCode. */
	public String getDialString() {
		return sequence;
	}

	/** Same as getDialCode. */
	public String getDtmfSequence() {
		return sequence;
	}

	/**
	 * @return 0 for a sequence dialled as a call, 1 for one sent as DTMF, -1 for none
	 */
	public int getFeatureCode() {
		return sequenceType;
	}

	/** Same as getFeatureCode. */
	public int getSequenceType() {
		return sequenceType;
	}

	/**
	 * @return whether the checksum of the number is appended to the sequence
	 */
	public boolean getDialSuffix() {
		return checksum;
	}

	public String getInCallCode() {
		return inCallCode;
	}

	public long getDescriptionKey() {
		return descriptionKey;
	}

	/**
	 * @return the feature whose sub-menu holds this one; a feature of the top menu is its own
	 *         parent
	 */
	public FeatureCommand getParent() {
		return parent == null ? this : parent;
	}

	/**
	 * @return the feature named by the label, e.g. the Dial feature for "FDial:Dial"; this
	 *         feature if none is named so
	 */
	public FeatureCommand getDialogCommand() {
		final Vector features = FeatureManager.features;
		// The target is the text after the first colon: "FDial:Dial" gives "Dial", "a:b:c" gives
		// "b:c", and a label without a colon is used whole.
		final String target = label.indexOf(':') >= 0 ? label.substring(label.indexOf(':') + 1) : label;
		final FeatureCommand command = findByName(target, features);
		// A miss returns this feature, never NONE.
		return command == NONE ? this : command;
	}

	/**
	 * @return the features of the sub-menu of this one; the menu fills it
	 */
	public Vector getSubFeatures() {
		return subFeatures;
	}

	public boolean isActive() {
		return active;
	}

	/** Same as isActive. */
	public boolean isActivated() {
		return active;
	}

	/**
	 * @return whether the feature is in the top menu
	 */
	public boolean isSettable() {
		return parentId == 0;
	}

	/** Same as isSettable. */
	public boolean isRoot() {
		return parentId == 0;
	}

	/** Same as isSettable. */
	public boolean isAtRoot() {
		return parentId == 0;
	}

	/**
	 * @return whether running the feature dials or sends its sequence
	 */
	public boolean isDialable() {
		// A type of -1 or an empty sequence both mean nothing is dialled or sent.
		return sequenceType >= 0 && sequence.length() > 0;
	}

	/**
	 * The feature file has no on/off features: every feature runs its own sequence.
	 */
	public boolean isToggleable() {
		return false;
	}

	/** Same as isToggleable. */
	public boolean isToggle() {
		return false;
	}

	/**
	 * @return whether the feature opens a sub-menu
	 */
	public boolean isSubmenu() {
		// Depends on the filled sub-feature Vector, not on parentId, so it is false until the menu
		// adds children.
		return !subFeatures.isEmpty();
	}

	/** Same as isSubmenu. */
	public boolean isExpanded() {
		return !subFeatures.isEmpty();
	}

	/**
	 * @return whether the sequence needs a number, a date or a time from the user
	 */
	public boolean needsNumberInput() {
		// Upper-cased so lower-case placeholders also count. The three substrings cover every
		// listed form, e.g. TAKENUMBER and DESKNUMBER through NUMBER, DATEDDMM through DATE and
		// TIMEMMHH through TIME.
		final String s = sequence.toUpperCase();
		return s.contains("NUMBER") || s.contains("DATE") || s.contains("TIME");
	}

	/** Same as needsNumberInput. */
	public boolean requiresAction() {
		return needsNumberInput();
	}
}

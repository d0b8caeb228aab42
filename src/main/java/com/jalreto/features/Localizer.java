package com.jalreto.features;

/**
 * Defines methods to support localization.
 */
public interface Localizer {
	
	/**
	 * Returns defaultValue when the tag has no localized string.
	 */
	String getStringWithDefault(String tag, String defaultValue);
	
	String getString(String tag);
	
	String getPluralString(String tag);
}

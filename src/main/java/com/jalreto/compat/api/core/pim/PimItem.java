package com.jalreto.compat.api.core.pim;

/**
 * A record of a personal information list. Fields are named by number and may hold several
 * values.
 */
public interface PimItem {

	/**
	 * Returns the number of values of a field.
	 * 
	 * @param field the field
	 * @return the number of values
	 */
	int countValues(int field);

	/**
	 * Returns the attribute bits of a value.
	 * 
	 * @param field the field
	 * @param index the index of the value
	 * @return the attribute bits
	 */
	int getAttributes(int field, int index);

	/**
	 * Returns a date field.
	 * 
	 * @param field the field
	 * @return the date in milliseconds
	 */
	long getDate(int field);

	/**
	 * Returns a value of a text field.
	 * 
	 * @param field the field
	 * @param index the index of the value
	 * @return the value
	 */
	String getFieldString(int field, int index);

	/**
	 * Returns a value of a field made of several strings.
	 * 
	 * @param field the field
	 * @param index the index of the value
	 * @return the strings
	 */
	String[] getFieldStringArray(int field, int index);
}

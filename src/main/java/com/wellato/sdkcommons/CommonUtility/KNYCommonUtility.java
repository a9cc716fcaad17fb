package com.wellato.sdkcommons.CommonUtility;

public class KNYCommonUtility {

	/**
	 * This function is used to check if a object is valid String or not.
	 * <p>
	 * It checks the following:
	 * <ol>
	 * <li>Is instance of <i>String</i>.</li>
	 * <li>Is valid - that is, is not <i>EMPTY</i> and has at least one valid
	 * character.</li>
	 * </ol>
	 * 
	 * @param object {@link Object} to be tested.
	 * @return A <i>boolean</i> response value. <i>true</i> if '<i>object</i>' is a
	 *         valid <i>String</i>. <i>false</i> if either of the following
	 *         conditions is satisfied:
	 *         <ol>
	 *         <li>'<i>object</i>' is not an instance of <i>String</i>.</li>
	 *         <li>'<i>object</i>' is an instance of <i>String</i> and not valid -
	 *         that is,</li>
	 *         <ul>
	 *         <li>'<i>object</i>' is <i>EMPTY</i>.</li> <b><i>OR</i></b>,
	 *         <li>'<i>object</i>' does not contain atleast <u>one</u> valid
	 *         character.</li>
	 *         </ul>
	 *         </ol>
	 * 
	 * @see {@link java.lang.String#isEmpty()}
	 */
	public static boolean isValidString(Object object) {
		// Null and non-String objects give false, and so do "" and whitespace-only strings such as
		// " \t\n"; " a " gives true because one non-whitespace character is enough.
		return (object instanceof String
				&& !object.toString().isEmpty() && object.toString().replaceAll("\\s", "").length() >= 1);
	}
}

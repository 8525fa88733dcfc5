package com.ibm.cic.common.core.console;

/**
 * This class contains a list of generic non-language specific commands that any or most consoles will support.
 */
public class ConCommonCommandKeys {

	public static final String AnyKey = ""; //$NON-NLS-1$

	/**
	 * Several letters serve more than one command: A is both All and Accept, D both Decline and
	 * Page Down, N both Next and No, O both OK and None. A page offering two such commands at once
	 * would get the same input for both.
	 */
	public static final String key_A = "A"; //$NON-NLS-1$
	public static final String key_B = "B"; //$NON-NLS-1$
	public static final String key_C = "C"; //$NON-NLS-1$
	public static final String key_D = "D"; //$NON-NLS-1$
	public static final String key_F = "F"; //$NON-NLS-1$
	public static final String key_H = "H"; //$NON-NLS-1$
	public static final String key_N = "N"; //$NON-NLS-1$
	public static final String key_O = "O"; //$NON-NLS-1$
	public static final String key_R = "R"; //$NON-NLS-1$
	public static final String key_U = "U"; //$NON-NLS-1$
	public static final String key_V = "V"; //$NON-NLS-1$
	public static final String key_W = "W"; //$NON-NLS-1$
	public static final String key_X = "X"; //$NON-NLS-1$
	public static final String key_Y = "Y"; //$NON-NLS-1$

	public static final String key_P = "P"; //$NON-NLS-1$

	/**
	 * Private, so these are reachable only through keys_Help and keys_None.
	 */
	private static final String key_QUESTION_MARK = "?"; //$NON-NLS-1$
	private static final String key_ZERO = "0"; //$NON-NLS-1$
	/**
	 * ConMessageDialog suggests the first element of a key array as the default input, so the
	 * order of elements in each array below matters.
	 */
	public static final String key_ONE = "1"; //$NON-NLS-1$

	/**
	 * No keys supplied.
	 */
	public static final String[] keys_NoKeys = new String[] {};

	/**
	 * All
	 * <ul>
	 * <li>Default key = {@link ConCommonCommandKeys#key_A}
	 * </ul>
	 */
	public static final String[] keys_All = new String[] { key_A };

	/**
	 * Back
	 * <ul>
	 * <li>Default key = {@link ConCommonCommandKeys#key_B}
	 * </ul>
	 */
	public static final String[] keys_Back = new String[] { key_B };

	/**
	 * Cancel
	 * <ul>
	 * <li>Default key = {@link ConCommonCommandKeys#key_C}
	 * </ul>
	 */
	public static final String[] keys_Cancel = new String[] { key_C };

	/**
	 * Accept
	 * <ul>
	 * <li>Default key = {@link ConCommonCommandKeys#key_A}
	 * </ul>
	 */
	public static final String[] keys_Accept = new String[] { key_A };

	/**
	 * Decline
	 * <ul>
	 * <li>Default key = {@link ConCommonCommandKeys#key_D}
	 * </ul>
	 */
	public static final String[] keys_Decline = new String[] { key_D };

	/**
	 * Finish
	 * <ul>
	 * <li>Default key = {@link ConCommonCommandKeys#key_F}
	 * </ul>
	 */
	public static final String[] keys_Finish = new String[] { key_F };

	/**
	 * Help
	 * <ul>
	 * <li>Default key = {@link ConCommonCommandKeys#key_H}
	 * </ul>
	 */
	public static final String[] keys_Help = new String[] { key_H, key_QUESTION_MARK };

	/**
	 * Next
	 * <ul>
	 * <li>Default key = {@link ConCommonCommandKeys#key_N}
	 * </ul>
	 */
	public static final String[] keys_Next = new String[] { key_N };

	/**
	 * None
	 * <ul>
	 * <li>Default key = {@link ConCommonCommandKeys#key_O}
	 * <li>Alternative key = {@link ConCommonCommandKeys#key_ZERO}
	 * </ul>
	 */
	public static final String[] keys_None = new String[] { key_ZERO, key_O };

	/**
	 * OK
	 * <ul>
	 * <li>Default key = {@link ConCommonCommandKeys#key_O}
	 * </ul>
	 */
	public static final String[] keys_OK = new String[] { key_O };

	/**
	 * Exit
	 * <ul>
	 * <li>Default key = {@link ConCommonCommandKeys#key_X}
	 * </ul>
	 */
	public static final String[] keys_Exit = new String[] { key_X };

	/**
	 * Yes
	 * <ul>
	 * <li>Default key = {@link ConCommonCommandKeys#key_Y}
	 * </ul>
	 */
	public static final String[] keys_Yes = new String[] { key_Y };

	/**
	 * Page Down
	 * <ul>
	 * <li>Default key = {@link ConCommonCommandKeys#key_D}
	 * </ul>
	 */
	public static final String[] keys_Page_Down = new String[] { key_D };

	/**
	 * Page Up
	 * <ul>
	 * <li>Default key = {@link ConCommonCommandKeys#key_U}
	 * </ul>
	 */
	public static final String[] keys_Page_Up = new String[] { key_U };

	/**
	 * Recommended
	 * <ul>
	 * <li>Default key = {@link ConCommonCommandKeys#key_R}
	 * </ul>
	 */
	public static final String[] keys_Recommended = new String[] { key_R };

	/**
	 * No
	 * <ul>
	 * <li>Default key = {@link ConCommonCommandKeys#key_N}
	 * </ul>
	 */
	public static final String[] keys_No = new String[] { key_N };

	/**
	 * Provide Credentials
	 * <ul>
	 * <li>Default key = {@link ConCommonCommandKeys#key_P}
	 * </ul>
	 */
	public static final String[] keys_ProvideCredentials = new String[] { key_P };

	/**
	 * Connect with Windows Credentials
	 * <ul>
	 * <li>Default key = {@link ConCommonCommandKeys#key_W}
	 * </ul>
	 */
	public static final String[] keys_ConnectWithWindowsCredentials = new String[] { key_W };

}

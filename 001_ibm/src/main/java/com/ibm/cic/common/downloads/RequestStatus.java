package com.ibm.cic.common.downloads;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A fixed set of three request outcomes; the private constructor means no other instances exist, so
 * identity comparison works.
 */
public class RequestStatus {

	private int val;
	
	private String name;
	
	public final static int SUCCEEDED_VALUE = 1;

	public final static int ASK_CREDENTIAL_CANCELED_VALUE = 2;

	public final static int EXCEPTION_VALUE = 3;
	
	/**
	 * The request succeeded
	 */
	public static final RequestStatus SUCCEEDED = new RequestStatus("SUCEEDED", SUCCEEDED_VALUE); //$NON-NLS-1$

	/**
	 * The user canceled the credential prompt the request needed
	 */
	public static final RequestStatus ASK_CREDENTIAL_CANCELED = new RequestStatus("ASK_CREDENTIAL_CANCELED", ASK_CREDENTIAL_CANCELED_VALUE); //$NON-NLS-1$

	/**
	 * The request failed and we received an exception
	 */
	public static final RequestStatus EXCEPTION = new RequestStatus("EXCEPTION", EXCEPTION_VALUE); //$NON-NLS-1$	

	/**
	 * Array of values that are part of enumeration.
	 */
	private static final RequestStatus[] VALUES_ARRAY = new RequestStatus[] { SUCCEEDED,
			ASK_CREDENTIAL_CANCELED, EXCEPTION }; 

	/**
	 * List of values that are part of enumeration.
	 */
	public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));	
	
	/**
	 * Returns the status with the name specified.
	 * 
	 * @param key the name
	 * @return the status with the name specified, or null if there is none
	 */
	public static RequestStatus get(String key) {
		// Looks up by exact, case-sensitive name; a null or unknown key returns null.
		for (int i = 0; i < VALUES_ARRAY.length; i++) {
			RequestStatus result = VALUES_ARRAY[i];
			if (result.toString().equals(key)) {
				return result;
			}
		}
		return null;
	}	

	private RequestStatus(String name, int val) {
		this.name = name;
		this.val = val;
	}
	
	 public final int getValue() {
		return val;
	}

	  /**
     * Returns string representation.
     */
    public final String toString() {
        return name;
    }
}

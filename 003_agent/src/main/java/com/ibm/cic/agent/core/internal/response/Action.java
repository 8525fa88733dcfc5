package com.ibm.cic.agent.core.internal.response;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Typesafe enum of response file actions; instances exist only as the three constants.
 */
public final class Action extends InternalAction {
    /**
     * Numeric codes must match the positions in VALUES_ARRAY and the cases of get(int).
     */
    public final static int ADD = 0;

    public final static int SET = 1;
    
    public final static int REMOVE = 2;
    
	public final static Action ADD_LITERAL = new Action(ADD, "add", "add");

	public final static Action SET_LITERAL = new Action(SET, "set", "set");
	
	public final static Action REMOVE_LITERAL = new Action(REMOVE, "remove", "remove");
    
	private static final Action[] VALUES_ARRAY = new Action[] {
		ADD_LITERAL,
		SET_LITERAL,
		REMOVE_LITERAL,
	};
	    
	/**
	 * Read only view; VALUES_ARRAY stays private so lookups cannot be altered.
	 */
	public final static List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));
	
	/**
	 * Returns the '<em><b>Action</b></em>' literal with the specified name.
	 * @param literal the case sensitive literal of the returned object.
	 * @return the matching object, or null.
	 */
	public static Action get(String literal) {
		// Linear scan is fine for three entries; the match is exact and case sensitive.
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			Action result = VALUES_ARRAY[i];
			if (result.getLiteral().equals(literal)) {
				return result;
			}
		}
		// An unknown literal yields null rather than an exception.
		return null;
	}
	
	/**
	 * Returns the '<em><b>Action</b></em>' literal with the specified integer value.
	 * @param value the integer value of the returned object.
	 * @return the matching object, or null.
	 */
	public static Action get(int value) {
		switch (value) {
			case ADD: return ADD_LITERAL;
			case SET: return SET_LITERAL;
			case REMOVE: return REMOVE_LITERAL;
		}
		// Any value outside 0 to 2 yields null.
		return null;
	}

	private Action(int value, String name, String literal) {
		super(value, name, literal);
	}

	public int value(){
		return super.value();
	}
	
}

/*
 * Builds an IFilterNode tree from a parenthesised filter string such as "(&(os=linux)(arch=x86))"
 * by scanning it one character at a time. parse resets fActive, fState and fPos, then passes each
 * '(' to startNode and each ')' to endNode. startNode creates an operator or expression node and
 * links it under fActive, and that node then becomes fActive. endNode climbs back to the parent.
 * tryChangeState checks whether an expression or operator may appear in the current state.
 */
package com.ibm.cic.p2.model.internal;

import com.ibm.cic.p2.model.IFilterNode;
import com.ibm.cic.p2.model.IFilterParser;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class FilterParser implements IFilterParser
{

	/**
	 * Message used for every structural error, so callers cannot tell which rule failed.
	 */
	private static final String ERR_MSG = "The filter expression is not well formed.";
	/**
	 * Holds the trimmed input. fPos is the index of the next character to examine, and every read
	 * helper advances it.
	 */
	private char[] fFilterChars;
	private int fPos;	
	/**
	 * The node whose children are being filled in. It is null until the first '(' is handled.
	 */
	private FilterNode fActive;
	private IFilterNode fRoot;
	/**
	 * Holds one of the STATE_ values. tryChangeState only reads it; only parse and endNode assign
	 * it.
	 */
	private byte fState;

	private static final byte STATE_INITIAL = 0;
	private static final byte STATE_EXPR = 1;
	private static final byte STATE_OP = 2;
	private static final byte STATE_END = 3;
		
	
	/**
	 * Trace for "(os=linux)": startNode reads the name "os", the code 10 and the value "linux",
	 * and stops at the ')' at index 9. That node becomes the root. The ')' then reaches endNode,
	 * which finds no parent and accepts STATE_END, and the loop ends at index 10.
	 */
	public IFilterNode parse(String filter) throws CoreException
	{
		fActive = null;
		fState = STATE_INITIAL;
		fPos = 0;
		
		// Trimming is needed because the loop accepts only '(' or ')', so leading whitespace would
		// throw. Whitespace between groups is skipped after each ')'.
		fFilterChars = filter.trim().toCharArray();
		
				
		while(fPos < fFilterChars.length) 
		{
			char c = fFilterChars[fPos];
			
			// startNode consumes a node's whole opening part, so on well-formed input the loop
			// lands only on '(' or ')'.
			switch (c) {
			case '(' :
				startNode();
				break;
			case ')' :
				endNode();
				// endNode does not move fPos, so the ')' is consumed here.
				fPos++;
				skipSpaces();
				break;
			default :
				throw new CoreException(new Status( IStatus.ERROR, 
							"com.ibm.cic.p2.model", ERR_MSG));
			}
		}
		return fRoot;
	}


		

	/**
	 * Throws unless the move from fState to newState is allowed. Once fState is STATE_END, every
	 * request fails. A move to STATE_EXPR or STATE_OP is accepted only from STATE_INITIAL or
	 * STATE_OP, and STATE_END is accepted from any other state.
	 */
	private void tryChangeState(byte newState) throws CoreException {

		if (this.fState == STATE_END)
			throw new CoreException(new Status( IStatus.ERROR, 
							"com.ibm.cic.p2.model", ERR_MSG));
		
		switch (newState) {
		case STATE_END:
			break;
		case STATE_EXPR:
			if ((this.fState != STATE_INITIAL ) &&
				(this.fState != STATE_OP))
				throw new CoreException(new Status( IStatus.ERROR, 
							"com.ibm.cic.p2.model", ERR_MSG));					
			break;
		case STATE_OP:
			if ((this.fState != STATE_INITIAL ) &&
					(this.fState != STATE_OP))
					throw new CoreException(new Status( IStatus.ERROR, 
								"com.ibm.cic.p2.model", ERR_MSG));									
			break;
		default:
			// Any state code other than the three handled above means the caller passed a bad
			// value, so the message reports an internal error.
			throw new CoreException(new Status( IStatus.ERROR, 
					"com.ibm.cic.p2.model", "Attempt to change state to unknown value.  Internal Error."));//$NON-NLS-1$
		}
		
	}


	/**
	 * fPos starts on '('. A lone "(" fails the check below because no character follows it.
	 */
	private void startNode() throws CoreException {

		IFilterNode node = null;
		skipSpaces();
		
		
		if (!isPosValid(fPos+1))
			throw new CoreException(new Status( IStatus.ERROR, 
					"com.ibm.cic.p2.model", "Unexpected termination of filter." ));
		if (isPosValid(fPos+1)) {
			// Moves from '(' to the operator symbol or to the first character of a name. An
			// operator is stepped over once more, but the expression branch keeps fPos so
			// readExpression sees the whole name.
			fPos++;
			switch (fFilterChars[fPos]) 
			{
				case '!':
					fPos++;
					tryChangeState(STATE_OP);
					// The operator codes are 7 for '!', 6 for '&' and 5 for '|'.
					node = new FilterOperator((byte) 7);
					break;
				case '&':
					fPos++;
					tryChangeState(STATE_OP);
					node = new FilterOperator((byte) 6);
					break;
				case '|':
					fPos++;
					tryChangeState(STATE_OP);
					node = new FilterOperator((byte) 5);
					break;
				default:
					tryChangeState(STATE_EXPR);
					node = readExpression();
			}
			
		}		
		// Leaves fPos on the next '(' or ')' for the loop in parse.
		skipSpaces();
		
		// The first node becomes the root. Each later node is nested under the active one and
		// becomes active itself, so the next '(' opens a child inside it until a ')' climbs back.
		if (fActive == null) {
			fActive = (FilterNode) node;
			fRoot = node;
		}
		else {
			fActive.addChild(node);
			fActive = (FilterNode) node;
		}		
	}


	

	/**
	 * Only an operator parent can take further children. The state is reset to STATE_OP so the
	 * next '(' opens a sibling. A node with no parent closes the root.
	 */
	private void endNode() throws CoreException {
		 
		if (fActive != null) {
			IFilterNode parent = fActive.getParent();
			if (parent != null) {
				if (parent.getType() == IFilterNode.TYPE_OPERATOR) {
					fState = STATE_OP;
					fActive = (FilterNode)parent;
				}
				else 
					throw new CoreException(new Status( IStatus.ERROR, 
							"com.ibm.cic.p2.model", ERR_MSG));
			}
			else 
				tryChangeState(STATE_END);

		}
		else 
			throw new CoreException(new Status( IStatus.ERROR, 
					"com.ibm.cic.p2.model", ERR_MSG));
		


	}


	/**
	 * Reads name, comparison and value in that order, so "os=linux" gives name "os", value "linux"
	 * and code 10.
	 */
	private IFilterNode readExpression() throws CoreException {
		skipSpaces();
		
		String name = readNextStringPart();
		
		byte comp = readCompPart();
		
		String val = readNextStringPart();
		
		FilterExpression exp = new FilterExpression(name, val, comp);
				
		return exp;
	}


	

	/**
	 * Reads a single comparison character: '=' gives 10, '~' gives 11, '>' gives 12 and '<' gives
	 * 13. fPos is advanced only when another character follows, so it stays inside the array.
	 */
	private byte readCompPart() throws CoreException {
		skipSpaces();
		switch (fFilterChars[fPos]) {
		case '=' :
			if (isPosValid(fPos+1))
				fPos++;
			return 10;
		case '>' :
			if (isPosValid(fPos+1))
				fPos++;
			return 12;
		case '<' :
			if (isPosValid(fPos+1))
				fPos++;
			return 13;
		case '~' :
			if (isPosValid(fPos+1))
				fPos++;
			return 11;
		default:
			throw new CoreException(new Status( IStatus.ERROR, 
					"com.ibm.cic.p2.model", "Unexpected charater found for operation in filter expression." ));
		}
	}


	

	/**
	 * Collects characters until a control character or whitespace. If the input ends first, it
	 * throws, so a name or value must be followed by something, normally ')'. It returns an empty
	 * string when the first non-space character is a control character.
	 */
	private String readNextStringPart() throws CoreException {
		skipSpaces();
		StringBuffer part = new StringBuffer();	
				
		while (!isControlChar(fFilterChars[fPos]) && !Character.isWhitespace(fFilterChars[fPos]))
		{
			part.append(fFilterChars[fPos]);
			if (isPosValid(fPos+1)) 
				fPos++;
			else 
				throw new CoreException(new Status( IStatus.ERROR, 
						"com.ibm.cic.p2.model", "Unexpected termination of filter." ));
		}
		skipSpaces();
		return part.toString();

	}


	/**
	 * These six characters end a name or value in readNextStringPart.
	 */
	private boolean isControlChar(char c) {
		if (c == '<' || c == '>' || c == '=' || c == '~' || c == '(' || c == ')')
			return true;
		else 
			return false;
	}


	/**
	 * Stops at the end of the input, so it can be called when fPos is already past the last
	 * character.
	 */
	private void skipSpaces() {
		while (isPosValid(fPos)){
			if (Character.isWhitespace(fFilterChars[fPos]))
				fPos++;
			else 
				return;
		}
		
	}
	
	private boolean isPosValid (int pos) {
		if (pos < fFilterChars.length && pos >=0)
			return true;
		return false;
	}

	
	
	
}

/*
 * Parses an LDAP-style filter string such as "(&(os=linux)(!(arch=x86)))" into a tree of
 * FilterPart nodes using the recursive-descent Parser. readFilter builds one Parser per string and
 * turns InvalidSyntaxException into CoreException. Parser moves a cursor pos through the
 * characters, and each parse_ method leaves pos on the first character it did not consume.
 * parse_filter handles the parentheses around every part, and parse_item reads attribute,
 * comparison and value. Operations on FilterPart are the byte constants declared at the top.
 */
package com.ibm.cic.p2.model.internal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.InvalidSyntaxException;

public class FilterReader {

	/* Filter options */
	public static final byte EQUAL = 1;
	public static final byte APPROX = 2;
	public static final byte GREATER = 3;
	public static final byte LESS = 4;
	public static final byte PRESENT = 5;
	public static final byte SUBSTRING = 6;
	/**
	 * AND, OR and NOT mark nodes whose operands are children with null name and value. The lower
	 * codes mark leaf comparisons.
	 */
	public static final byte AND = 7;
	public static final byte OR = 8;
	public static final byte NOT = 9;

	/**
	 * Each Parser handles one string, and its pos only moves forward.
	 */
	private static class  Parser
	{
		private final String filterstring;
		private final char[] filterChars;
		private int pos;

		Parser(String filterstring) {
			this.filterstring = filterstring;
			filterChars = filterstring.toCharArray();
			pos = 0;
		}

		/**
		 * Inner methods index filterChars without bounds checks, so reading past the end surfaces
		 * here as errEnd. Leftover input is rejected: "(a=b)(c=d)" fails with "(c=d)" as the
		 * unexpected part.
		 */
		FilterPart parse() throws InvalidSyntaxException {
			FilterPart filter;
			try {
				filter = parse_filter();
			} catch (ArrayIndexOutOfBoundsException e) {
				throw new InvalidSyntaxException(Messages.FilterReader_errEnd, filterstring);
			}
			if (pos != filterChars.length)
				throw new InvalidSyntaxException(NLS.bind(Messages.FilterReader_errUnexpectedChars, filterstring.substring(pos)), filterstring);
			return (filter);
		}

		/**
		 * Skipping whitespace after the ')' lets the and/or loops see the next '(' directly.
		 */
		private FilterPart parse_filter() throws InvalidSyntaxException {
			skipWhiteSpace();
			if (filterChars[pos] != '(')
				throw new InvalidSyntaxException(NLS.bind(Messages.FilterReader_missingLParen, filterstring.substring(pos)), filterstring);

			pos++;
			FilterPart filter = parse_filtercomp();
			skipWhiteSpace();
			if (filterChars[pos] != ')')
				throw new InvalidSyntaxException(NLS.bind(Messages.FilterReader_missingRParen, filterstring.substring(pos)), filterstring);
			pos++;
			skipWhiteSpace();
			return filter;
		}

		private FilterPart parse_filtercomp() throws InvalidSyntaxException {
			skipWhiteSpace();
			char c = filterChars[pos];
			switch (c) {
				case '&' : {
					pos++;
					return (parse_and());
				}
				case '|' : {
					pos++;
					return (parse_or());
				}
				case '!' : {
					pos++;
					return (parse_not());
				}
				default :
					return (parse_item());
			}
		}

		/**
		 * The first check requires at least one operand. The loop stops at the first character
		 * that is not '(', normally the closing ')'. For example, "(&(a=1)(b=2))" gives an AND
		 * node with two children.
		 */
		private FilterPart parse_and() throws InvalidSyntaxException {
			skipWhiteSpace();
			if (filterChars[pos] != '(')
				throw new InvalidSyntaxException(NLS.bind(Messages.FilterReader_missingLParen, filterstring.substring(pos)), filterstring);

			List operands = new ArrayList(10);
			while (filterChars[pos] == '(') {
				FilterPart child = parse_filter();
				operands.add(child);
			}

			FilterPart ret = new FilterPart(AND, null, null );
			Iterator iter = operands.iterator();
			while (iter.hasNext()) {
				FilterPart child = (FilterPart)iter.next();
				ret.addChild( child );
			}
			return ret;
		}

		private FilterPart parse_or() throws InvalidSyntaxException {
			skipWhiteSpace();
			if (filterChars[pos] != '(')
				throw new InvalidSyntaxException(NLS.bind(Messages.FilterReader_missingLParen, filterstring.substring(pos)), filterstring);

			List operands = new ArrayList(10);
			while (filterChars[pos] == '(') {
				FilterPart child = parse_filter();
				operands.add(child);
			}
			FilterPart ret = new FilterPart(OR, null, null );
			Iterator iter = operands.iterator();
			while (iter.hasNext()) {
				FilterPart child = (FilterPart)iter.next();
				ret.addChild( child );
			}
			return ret;

		}

		/**
		 * A NOT node always gets exactly one child. Any extra operand is left for parse_filter,
		 * which then fails on the missing ')'.
		 */
		private FilterPart parse_not() throws InvalidSyntaxException {
			skipWhiteSpace();
			if (filterChars[pos] != '(')
				throw new InvalidSyntaxException(NLS.bind(Messages.FilterReader_missingLParen, filterstring.substring(pos)), filterstring);

			FilterPart child = parse_filter();
			FilterPart ret = new FilterPart(NOT, null, null);
			ret.addChild( child );
			return ret;
		}

		private FilterPart parse_item() throws InvalidSyntaxException {
			String attr = parse_attr();
			skipWhiteSpace();
			// Each two-character operator is checked at pos+1. A lone '~', '>' or '<' falls
			// through to errInvalidOperator.
			switch (filterChars[pos]) {
				case '~' : {
					if (filterChars[pos + 1] == '=') {
						pos += 2;
						return (new FilterPart(APPROX, attr, parse_value()));
					}
					break;
				}
				case '>' : {
					if (filterChars[pos + 1] == '=') {
						pos += 2;
						return (new FilterPart(GREATER, attr, parse_value()));
					}
					break;
				}
				case '<' : {
					if (filterChars[pos + 1] == '=') {
						pos += 2;
						return (new FilterPart(LESS, attr, parse_value()));
					}
					break;
				}
				// "=*" followed only by whitespace and ')' means PRESENT. Otherwise pos is
				// restored so parse_substring re-reads the '*' as a wildcard; for example,
				// "(a=*x)" gives SUBSTRING.
				case '=' : {
					if (filterChars[pos + 1] == '*') {
						int oldpos = pos;
						pos += 2;
						skipWhiteSpace();
						if (filterChars[pos] == ')')
							return (new FilterPart(PRESENT, attr, null));
						pos = oldpos;
					}
					// Steps over the '=' before the value.
					pos++;
					Object string = parse_substring();
					// A SUBSTRING part keeps only the attribute name, and the operand array is not
					// stored.
					if (string instanceof String)
						return (new FilterPart(EQUAL, attr, (String) string));
					else
						return (new FilterPart(SUBSTRING, attr, null));
				}
				default : {
					break;
				}
			}
			throw new InvalidSyntaxException(NLS.bind(Messages.FilterReader_errInvalidOperator, filterstring.substring(pos)), filterstring);
		}

		/**
		 * end moves only past non-whitespace, so trailing spaces are dropped: " os =1" gives "os".
		 * An empty name, as in "(=1)", raises errMissingAttr.
		 */
		private String parse_attr() throws InvalidSyntaxException {
			skipWhiteSpace();
			int begin = pos;
			int end = pos;
			char c = filterChars[pos];
			while (c != '~' && c != '<' && c != '>' && c != '=' && c != '(' && c != ')') {
				pos++;
				if (!Character.isWhitespace(c))
					end = pos;
				c = filterChars[pos];
			}
			int length = end - begin;
			if (length == 0)
				throw new InvalidSyntaxException(NLS.bind(Messages.FilterReader_errMissingAttr, filterstring.substring(pos)), filterstring);
			return (new String(filterChars, begin, length));
		}

		/**
		 * A backslash takes the next character literally, so "a\)b" gives "a)b". The closing ')'
		 * is left for parse_filter. A '(' or an empty value is an error. The buffer is sized to
		 * the remaining characters.
		 */
		private String parse_value() throws InvalidSyntaxException {
			StringBuffer sb = new StringBuffer(filterChars.length - pos);

			parseloop: while (true) {
				char c = filterChars[pos];

				switch (c) {
					case '\\' : {
						pos++;
						c = filterChars[pos];
						sb.append(c);
						pos++;
						break;
					}
					case '(' : {
						throw new InvalidSyntaxException(NLS.bind(Messages.FilterReader_errMissingFilter, filterstring.substring(pos)), filterstring);
					}
					case ')' : {
						if (sb.length() == 0) {
							throw new InvalidSyntaxException(NLS.bind(Messages.FilterReader_errMissingFilter, filterstring.substring(pos)), filterstring);
						}
						break parseloop;
					}
					default : {
						sb.append(c);
						pos++;
					}
				}

			}
			return sb.toString();
		}

		/**
		 * Each '*' ends the current text operand and adds a null wildcard, so "x*y" gives ["x",
		 * null, "y"].
		 */
		private Object parse_substring() throws InvalidSyntaxException {
			// this will hold strings, and nulls for any's
			StringBuffer sb = new StringBuffer(filterChars.length - pos);
			List operands = new ArrayList(10);
			parseloop: while (true) {
				char c = filterChars[pos];
				switch (c) {
					case '\\' : {
						pos++;
						c = filterChars[pos];
						sb.append(c);
						pos++;
						break;
					}
					case '(' : {
						throw new InvalidSyntaxException(NLS.bind(Messages.FilterReader_errValue, filterstring.substring(pos)), filterstring);
					}
					case ')' : {
						break parseloop;
					}
					case '*' : {
						if (sb.length() > 0)
							operands.add(sb.toString());
						sb.setLength(0);
						operands.add(null);
						pos++;
						break;
					}
					default : {
						sb.append(c);
						pos++;
					}
				}

			}
			// Adds any text after the last '*'.
			if (sb.length() > 0)
				operands.add(sb.toString());

			int size = operands.size();
			// An empty value, as in "(a=)", has no operands and is rejected.
			if (size == 0)
				throw new InvalidSyntaxException(NLS.bind(Messages.FilterReader_errMissingFilter, filterstring.substring(pos)), filterstring);
			// A single text operand with no wildcard is returned as a String, which parse_item
			// turns into EQUAL.
			if (size == 1) {
				Object single = operands.get(0);
				// if we just have a String, return it
				if (single != null)
					return single;
			}
			return operands.toArray(new String[size]);
		}

		private void skipWhiteSpace() {
			int length = filterChars.length;
			while ((pos < length) && (Character.isWhitespace(filterChars[pos]))) {
				pos++;
			}
		}

	}
		
	/**
	 * Name, value and operation are fixed at construction, and only the child list grows.
	 */
	public static class FilterPart {
		private final String fName;
		private final String fValue;
		private final byte fComp;
		private final ArrayList fChildren;
		
		
		/**
		 * Callers pass null name and value for AND, OR and NOT nodes.
		 */
		public FilterPart(byte compOp, String name, String value)
		{
			this.fName = name;
			this.fValue = value;
			this.fComp = compOp;
			this.fChildren = new ArrayList(0); 			
		}
		

		public void addChild(FilterPart part)
		{
			this.fChildren.add(part);
		}


		public String getName() {
			return fName;
		}


		public String getValue() {
			return fValue;
		}


		public byte getOperation() {
			return fComp;
		}
		
	}

	/**
	 * Parses the given filter string and returns its FilterPart tree.
	 * 
	 * @param filter
	 * @return FilterPart
	 * @throws CoreException
	 */
	public static FilterPart readFilter(String filter) throws CoreException {

		try {
			Parser p = new Parser(filter);
			return p.parse();
		} catch (InvalidSyntaxException e) {
			// Keeps the syntax message as the status text and the original exception as its cause.
			CoreException ce = new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.p2.model", e.getMessage(), e));
					
			throw ce;
		}
				
	}
}

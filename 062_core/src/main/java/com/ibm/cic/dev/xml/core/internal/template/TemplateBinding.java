/*
 * Resolves colon-separated paths against a wrapped object by reflection, so that template
 * directives can select, test, iterate over and emit values. Each path segment either calls the
 * public method named get plus the segment or, when the segment is ^, steps to the parent binding.
 * Each step wraps its result in a new binding whose parent is the binding it came from, which
 * forms the chain that later ^ segments walk back up. forEachTemplate and forTemplate hand out one
 * child binding per element, and each child's parent is this binding. Argument strings may hold
 * ${T:...} expressions, which processScriptString expands through getProperty before they are
 * used.
 */
package com.ibm.cic.dev.xml.core.internal.template;

import com.ibm.cic.dev.xml.core.internal.Messages;
import com.ibm.cic.dev.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.xml.core.template.ITemplate;
import com.ibm.cic.dev.xml.core.template.ITemplateBinding;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * TemplateBinding used for when expanding templates
 * <p>
 * Internal implementation class - do not use
 */
public class TemplateBinding implements ITemplateBinding {
	/**
	 * Joined with a path segment to form a getter name; on its own it is the name of the generic
	 * lookup method that getProperty falls back to.
	 */
	private static final String GET = "get"; //$NON-NLS-1$

	/**
	 * Marks the start of an embedded expression; the expression runs to the first closing brace
	 * after it, so nested braces cannot be expressed.
	 */
	private static final String EXPRESSION_START = "${T:"; //$NON-NLS-1$
	/**
	 * A leading prefix on a doIf test that inverts its result.
	 */
	private static final String NOT = "!"; //$NON-NLS-1$
	/**
	 * A segment equal to this moves to the parent binding instead of calling a getter; it must be
	 * the whole segment, as in ^:Name.
	 */
	private static final String PARENT_OPERATOR = "^"; //$NON-NLS-1$

	/**
	 * Object that path segments are resolved against; it can be null when a lookup that allows
	 * nulls reached a getter returning null.
	 */
	private Object fBinding;
	private ITemplate fTemplate;
	/**
	 * Binding this one was derived from and the target of the ^ operator; it is null for a root
	 * binding, where ^ raises an error.
	 */
	private ITemplateBinding fParent;

	/**
	 * Create a new template binding rooted with the given model object
	 * 
	 * @param template the template this binding is being applied to, must not
	 *        be <strong>null</strong>
	 * @param root the root modeling object
	 * @param parent the parent binding, <code>null</code> if none
	 */
	public TemplateBinding(ITemplate template, Object root, ITemplateBinding parent) {
		this.fTemplate = template;
		this.fBinding = root;
		this.fParent = parent;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.xml.core.template.ITemplateBinding#forEachTemplate(java.lang.String, java.lang.String)
	 */
	public Iterator forEachTemplate(String selectString, String args) throws CoreException {
		// Nulls are not allowed here, so a getter returning null along the path raises an error
		// before the type checks below.
		TemplateBinding selection = getReference(selectString, args, false);
		if (selection.fBinding instanceof Collection) {
			return wrapIterator(((Collection) selection.fBinding).iterator());
		}
		if (selection.fBinding instanceof Iterator) {
			return wrapIterator((Iterator) selection.fBinding);
		}
		throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.dev.xml.core", Messages.bind(Messages.TemplateBinding_errBadSelectForEach, selectString))); //$NON-NLS-1$
	}

	/**
	 * Splits args on commas and converts each piece, in order, to the matching parameter type of
	 * m. Null or blank args give an empty array whatever m's parameters are. StringTokenizer drops
	 * empty pieces, so "1,,2" counts as two tokens, and a comma cannot appear inside an argument.
	 * For example, "3, true" against (Integer, Boolean) yields Integer 3 and Boolean true.
	 */
	private Object[] marshallArgs(Method m, String args) throws CoreException {
		if (args == null || args.trim().length() == 0)
			return new Object[0];

		Class[] params = m.getParameterTypes();
		StringTokenizer tok = new StringTokenizer(args, ","); //$NON-NLS-1$

		// The counts must match exactly, and both counts are reported in the error.
		if (params.length != tok.countTokens()) {
			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.dev.xml.core", Messages.bind(Messages.TemplateBinding_errArgMismatch, new Object[] { //$NON-NLS-1$
					m.getName(),
					String.valueOf(params.length),
					String.valueOf(tok.countTokens()),
					args
			})));
		}
		Object[] ret = new Object[params.length];
		for (int i = 0; i < params.length; i++) {
			Class paramClass = params[i];
			String argPart = tok.nextToken();
			ret[i] = coerceType(paramClass, argPart);
		}
		return ret;
	}

	/**
	 * Coerce the unmarshalled <strong>val</strong> to a class type
	 * 
	 * @param type class type to coerce to
	 * @param val string value
	 * @return Object representing the value
	 * @throws CoreException if the conversion fails or the type is not supported
	 */
	public Object coerceType(Class type, String val) throws CoreException {
		// Only the boxed classes String, Integer, Boolean and Long are handled; a primitive
		// parameter such as int falls through to the unsupported-type error. Parse failures, such
		// as "abc" for Integer, become the marshalling error. Any text other than true, in any
		// case, yields Boolean false without an error. Whitespace is trimmed first, so " 42"
		// becomes 42.
		val = val.trim();

		try {
			// XXX Add additional conversions as needed
			if (String.class.equals(type)) {
				return val;
			} else if (Integer.class.equals(type)) {
				return new Integer(val);
			} else if (Boolean.class.equals(type)) {
				return new Boolean(val);
			} else if (Long.class.equals(type)) {
				return new Long(val);
			}
		} catch (Exception e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.dev.xml.core", Messages.bind(Messages.TemplateBinding_errMarshalling, val, type.getName()), e)); //$NON-NLS-1$
		}

		throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.dev.xml.core", Messages.bind(Messages.TemplateBinding_errUnsupportedMarshall, type.getName()), null)); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.xml.core.template.ITemplateBinding#emitTemplate(java.lang.String, java.lang.String)
	 */
	public IXMLTextModelItem emitTemplate(String select, String args) throws CoreException {
		// Process the arguments -- this may contain embedded template elements
		if (args != null)
			args = processScriptString(args);

		// The selected value must itself be a text model item; no conversion is attempted.
		TemplateBinding selection = getReference(select, args, false);
		if (selection.fBinding instanceof IXMLTextModelItem)
			return (IXMLTextModelItem) selection.fBinding;
		throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.dev.xml.core", Messages.bind(Messages.TemplateBinding_errBadEmit, select))); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.xml.core.template.ITemplateBinding#doIf(java.lang.String, java.lang.String)
	 */
	public boolean doIf(String testString, String args) throws CoreException {
		// The test is true for a Boolean true, a non-empty Object array, or any other non-null
		// object, and a leading ! inverts it. Nulls are allowed along the path, so a missing value
		// reads as false; for example, "!Items" with getItems returning null gives true.
		boolean invert = false;
		if (testString.startsWith(NOT)) {
			invert = true;
			testString = testString.substring(1);
		}
		TemplateBinding test = getReference(testString, args, true);
		if (test.fBinding == null) {
			return invert;
		}

		if (test.fBinding instanceof Boolean) {
			return invert ? !((Boolean) test.fBinding).booleanValue() : ((Boolean) test.fBinding).booleanValue();
		}
		// Only arrays are checked for emptiness; an empty Collection still counts as true.
		if (test.fBinding instanceof Object[]) {
			return invert ? (((Object[]) test.fBinding).length == 0) : (((Object[]) test.fBinding).length != 0);
		}
		return invert ? false : true;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.xml.core.template.ITemplateBinding#selectTemplate(java.lang.String, java.lang.String)
	 */
	public TemplateBinding selectTemplate(String selectString, String args) throws CoreException {
		// args is ignored here; the path is resolved with no arguments and with nulls allowed, so
		// the result may wrap a null object.
		return getReference(selectString, null, true);
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.xml.core.template.ITemplateBinding#forTemplate(java.lang.String, java.lang.String)
	 */
	public TemplateBinding[] forTemplate(String selectString, String args) throws CoreException {
		// Each array element becomes a child binding whose parent is this binding rather than the
		// selected array, so ^ inside the loop returns here.
		TemplateBinding ref = getReference(selectString, args, false);
		if (ref.fBinding instanceof Object[]) {
			Object[] refArr = (Object[]) ref.fBinding;
			TemplateBinding[] ret = new TemplateBinding[refArr.length];
			for (int i = 0; i < refArr.length; i++) {
				ret[i] = new TemplateBinding(this.fTemplate, refArr[i], this);
			}
			return ret;
		}
		throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.dev.xml.core", Messages.bind(Messages.TemplateBinding_errBadSelectFor, selectString))); //$NON-NLS-1$
	}

	/**
	 * Reads the whole source up front into a list of child bindings parented to this binding, so
	 * the selected iterator is left exhausted.
	 */
	private Iterator wrapIterator(Iterator iter) {
		ArrayList arr = new ArrayList();
		while (iter.hasNext()) {
			arr.add(new TemplateBinding(this.fTemplate, iter.next(), this));
		}
		return arr.iterator();
	}

	/**
	 * Process the argument as a string and replace any sections marked with
	 * ${T: ...} with their evaluated counterparts
	 * 
	 * @param script the script to process
	 * @return the full templatized string
	 * @throws CoreException if anything bad happens in the expansion of the
	 *         script string
	 */
	public String processScriptString(String script) throws CoreException {
		// Each span from ${T: to the first following } is replaced by the string form of its
		// evaluated value. The search then resumes just after the inserted text, so a value that
		// contains ${T: is not expanded again. Example: in "a${T:Name}b" with getName returning X,
		// the start is found at 1, idx moves to 5, the } is found at 9, "Name" is evaluated, "aXb"
		// is built and the search resumes at 2. An expression with no closing brace stops the scan
		// and leaves the rest of the text as it was.
		int curIdx = 0;
		int idx = script.indexOf(EXPRESSION_START, curIdx);
		int eIdx;
		String ret = script;

		while (idx > -1) {
			idx += EXPRESSION_START.length();
			eIdx = script.indexOf('}', idx);
			if (eIdx > -1) {
				String expr = script.substring(idx, eIdx);
				String val = evaluateExpr(expr);
				ret = script.substring(0, idx - EXPRESSION_START.length());
				ret += val;
				ret += script.substring(eIdx + 1);
				script = ret;
				// continue searching right after the inserted value
				eIdx = idx - EXPRESSION_START.length() + val.length();
			} else {
				break;
			}
			idx = script.indexOf(EXPRESSION_START, eIdx);
		}
		return ret;
	}

	/**
	 * Returns the toString of the resolved value; getProperty rejects null results, so a value is
	 * always present to print.
	 */
	private String evaluateExpr(String singleExpr) throws CoreException {
		TemplateBinding ref = getProperty(singleExpr);
		if (ref != null)
			return ref.fBinding.toString();
		throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.dev.xml.core", Messages.bind(Messages.TemplateBinding_errBadExpression, singleExpr))); //$NON-NLS-1$
	}

	/**
	 * Works like getReference but takes no arguments and has a fallback. A segment with no
	 * get<segment> method is passed as a string to the object's single public method named get, as
	 * in get("Attr"). A getter found by name is invoked with no arguments, so one that takes
	 * parameters fails with the invoke error. Any null result is an error.
	 */
	private TemplateBinding getProperty(String property) throws CoreException {
		TemplateBinding current = this;
		StringTokenizer tok = new StringTokenizer(property, ":"); //$NON-NLS-1$
		while (tok.hasMoreTokens()) {
			String part = tok.nextToken();
			if (PARENT_OPERATOR.equals(part)) {
				if (current == null || current.fParent == null) {
					throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.dev.xml.core", Messages.TemplateBinding_parentOperatorNotValid)); //$NON-NLS-1$
				}
				current = (TemplateBinding) current.fParent;
			} else {
				Object ret = null;
				Method m = getterMethod(current.fBinding, part);
				if (m != null) {
					try {
						ret = m.invoke(current.fBinding);
					} catch (Exception e) {
						throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.dev.xml.core", Messages.bind(Messages.TemplateBinding_errNoInvoke, m.getName(), property), e)); //$NON-NLS-1$
					}
				} else {
					m = getMethod(current.fBinding);
					if (m == null)
						throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.dev.xml.core", Messages.bind(Messages.TemplateBinding_propertyNotValidNeitherGetVNotGetSDefined, property))); //$NON-NLS-1$
					try {
						ret = m.invoke(current.fBinding, part);
					} catch (Exception e) {
						throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.dev.xml.core", Messages.bind(Messages.TemplateBinding_errNoInvoke, m.getName(), property), e)); //$NON-NLS-1$
					}
				}
				if (ret == null)
					throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.dev.xml.core", Messages.bind(Messages.TemplateBinding_errNoMethod, m.getName(), property))); //$NON-NLS-1$
				// The new binding's parent is the binding just left, so a later ^ in the same path
				// returns to it.
				current = new TemplateBinding(this.fTemplate, ret, current);
			}
		}
		return current;
	}

	/**
	 * Looks up the public method named exactly get. It returns null if there is none and raises an
	 * error if there are several overloads, since the one to call would be ambiguous.
	 */
	private Method getMethod(Object src) throws CoreException {
		String mName = GET;
		try {
			Method[] ms = src.getClass().getMethods();
			Method match = null;
			for (int i = 0; i < ms.length; i++) {
				if (ms[i].getName().equals(mName)) {
					if (match != null) {
						throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.dev.xml.core", Messages.bind(Messages.TemplateBinding_errOverloads, mName))); //$NON-NLS-1$
					}
					match = ms[i];
				}
			}
			return match;
		} catch (Exception e) {
			if (e instanceof CoreException)
				throw (CoreException) e;
			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.dev.xml.core", Messages.bind(Messages.TemplateBinding_errMissingMethod, mName), e)); //$NON-NLS-1$
		}
	}

	/**
	 * Walks refString segment by segment, starting from this binding. Only the last segment
	 * receives args, after embedded expressions are expanded and the pieces are marshalled to its
	 * parameter types; earlier getters are called with none. With allowNull, a null result ends
	 * the walk at the next non-^ segment, and that null binding is returned. Without it, a null
	 * result is an error; that error is raised inside the try, so it reaches the caller wrapped as
	 * the invoke error.
	 */
	private TemplateBinding getReference(String refString, String args, boolean allowNull) throws CoreException {
		StringTokenizer tok = new StringTokenizer(refString, ":"); //$NON-NLS-1$
		TemplateBinding current = this;
		while (tok.hasMoreTokens()) {
			String part = tok.nextToken();
			if (PARENT_OPERATOR.equals(part)) {
				if (current == null || current.fParent == null) {
					throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.dev.xml.core", Messages.TemplateBinding_errInvalidParentOp)); //$NON-NLS-1$
				}
				current = (TemplateBinding) current.fParent;
			} else {
				// When an earlier getter returned null and nulls are allowed, the lookup ends here
				// with a binding whose object is null.
				if (current.fBinding == null && allowNull) {
					return current;
				}
				Object[] currentArgs = new Object[0];
				// A null object here, such as a null root, makes the reflective lookup fail with
				// the missing-method error.
				Method m = getterMethod(current.fBinding, part);
				if (m == null) {
					throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.dev.xml.core", Messages.bind(Messages.TemplateBinding_errBadRef, part, refString))); //$NON-NLS-1$
				}
				if (!tok.hasMoreTokens()) {
					if (args != null) {
						args = processScriptString(args);
					}
					currentArgs = marshallArgs(m, args);
				}
				try {
					Object ret = m.invoke(current.fBinding, currentArgs);
					if (ret == null && !allowNull) {
						throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.dev.xml.core", Messages.bind(Messages.TemplateBinding_errNoMethod, m.getName(), refString))); //$NON-NLS-1$
					}
					current = new TemplateBinding(this.fTemplate, ret, current);
				} catch (Exception e) {
					throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.dev.xml.core", Messages.bind(Messages.TemplateBinding_errNoInvoke, m.getName(), refString), e)); //$NON-NLS-1$
				}
			}
		}
		return current;
	}

	/**
	 * Appends the segment as written, so Name finds getName but name looks for getname. Only
	 * public methods, including inherited ones, are searched. Several overloads of the name raise
	 * an error, and no match returns null.
	 */
	private Method getterMethod(Object src, String strField) throws CoreException {
		String mName = new StringBuffer(GET).append(strField).toString();
		try {
			Method[] ms = src.getClass().getMethods();
			Method match = null;
			for (int i = 0; i < ms.length; i++) {
				if (ms[i].getName().equals(mName)) {
					if (match != null) {
						throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.dev.xml.core", Messages.bind(Messages.TemplateBinding_errOverloads, mName))); //$NON-NLS-1$
					}
					match = ms[i];
				}
			}
			return match;
		} catch (Exception e) {
			if (e instanceof CoreException)
				throw (CoreException) e;
			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.dev.xml.core", Messages.bind(Messages.TemplateBinding_errMissingMethod, mName), e)); //$NON-NLS-1$
		}
	}

	/**
	 * @return Returns the template this binding is applied to.
	 */
	public ITemplate getTemplate() {
		return this.fTemplate;
	}

}

/*
 * Resolves colon-separated paths against a bound Java object by reflection. For each part it calls
 * a public method named "get" plus that part, and wraps every result in a new binding whose parent
 * is the binding it came from, so "^" can step back up. getReference serves forEachTemplate,
 * forTemplate, emitTemplate, doIf and selectTemplate. processScriptString replaces ${T:...}
 * markers through getProperty, which also falls back to a method named plain get that receives the
 * part text. Arguments for the final getter arrive as comma-separated text: they are substituted
 * by processScriptString and then coerced to the parameter types. Every failure surfaces as a
 * CoreException carrying an ERROR status.
 */
package com.ibm.cic.common.xml.core.internal.template;

import com.ibm.cic.common.xml.core.internal.Messages;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.common.xml.core.template.ITemplate;
import com.ibm.cic.common.xml.core.template.ITemplateBinding;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class TemplateBinding implements ITemplateBinding {
	private static final String GET = "get"; //$NON-NLS-1$
	/**
	 * Opening marker of an embedded expression in processScriptString; the expression runs to the
	 * next '}'.
	 */
	private static final String TEMPLATE_START = "${T:"; //$NON-NLS-1$
	private static final String NOT = "!"; //$NON-NLS-1$
	private static final String PARENT_OPERATOR = "^"; //$NON-NLS-1$
	
	private final ITemplate fTemplate;
	/**
	 * The object this binding wraps; it may be null when a lookup with allowNull reached a null
	 * getter result.
	 */
	private final Object fBinding;
	/**
	 * The binding this one was derived from; it is null for a root made by
	 * TemplateEngine.createBinding, where '^' is rejected.
	 */
	private final ITemplateBinding fParent;

	public TemplateBinding(ITemplate template, Object root, ITemplateBinding parent) {
		fTemplate = template;
		fBinding = root;
		fParent = parent;
	}

	/**
	 * Resolves the selection with null results rejected, then accepts only a Collection or an
	 * Iterator. Each element becomes a child of this binding, not of the selection, so '^' inside
	 * a loop body returns here.
	 */
	public Iterator forEachTemplate(String selectString, String args) throws CoreException {
		TemplateBinding selection = getReference(selectString, args, false);
		if (selection.fBinding instanceof Collection)
			return wrapIterator(((Collection)selection.fBinding).iterator());
		else if (selection.fBinding instanceof Iterator)
			return wrapIterator(((Iterator)selection.fBinding));
		throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.common.xml.core", Messages.bind(Messages.TemplateBinding_errBadSelectForEach, selectString))); //$NON-NLS-1$
	}
	
	
	/**
	 * marshalls a string containing arguments to method into an object.
	 * 
	 * Allowed formats:
	 *   arg0
	 *   arg0,arg1
	 *   arg0, arg1
	 * 
	 *  all the whitespace is ignored...
	 */
	private Object[] marshallArgs(Method m, String args) throws CoreException {
		// Null or blank args give no arguments; invoke then fails for a getter that declares
		// parameters.
		if (args == null || args.trim().length() == 0)
			return new Object[0];
		
		Class[] params = m.getParameterTypes();
		// StringTokenizer drops empty tokens, so "a,,b" counts as two arguments, and a value
		// cannot contain a comma.
		StringTokenizer tok = new StringTokenizer(args, ","); //$NON-NLS-1$
		// The token count must equal the parameter count; for example "x, 5" against (String,
		// Integer) passes and yields {"x", 5}.
		if (params.length != tok.countTokens())
			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.common.xml.core", Messages.bind(Messages.TemplateBinding_errArgMismatch, new Object[]{m.getName(), String.valueOf(params.length), String.valueOf(tok.countTokens()), args}))); //$NON-NLS-1$
		Object[] ret = new Object[params.length];
		for (int i=0; i<params.length; ++i) {
			Class paramClass = params[i];
			String argPart = tok.nextToken();
			ret[i] = coerceType(paramClass, argPart);
		}
		
		return ret;
	}
	/*
	 * Blindly coerces an String to a method call parameter based on the parameter
	 * type and the string value.  Obviously, only good for marshalling simple parameter
	 * types.
	 */
	public Object coerceType(Class type, String val) throws CoreException {
		// Trimming each token makes "a, b" and "a,b" marshal alike. Only the boxed types String,
		// Integer, Boolean and Long are matched, so a primitive int parameter is not equal to
		// Integer.class and reaches the unsupported-type error.
		val = val.trim();
		try {
			if (String.class.equals(type))
				return val;
			if (Integer.class.equals(type))
				return Integer.valueOf(val);
			// Boolean.valueOf never throws: any text other than "true", in any case, gives false.
			if (Boolean.class.equals(type))
				return Boolean.valueOf(val);
			if (Long.class.equals(type))
				return Long.valueOf(val);
		
		} catch (Exception e) {
			// Parse failures such as Integer.valueOf("abc") are wrapped together with the
			// offending text and the target type name.
			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.common.xml.core", Messages.bind(Messages.TemplateBinding_errMarshalling, val, type.getName()), e)); //$NON-NLS-1$
		}
		throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.common.xml.core", Messages.bind(Messages.TemplateBinding_errUnsupportedMarshall, type.getName()), null)); //$NON-NLS-1$
	}
	public IXMLTextModelItem emitTemplate(String select, String args) throws CoreException {
		// Markers in args are substituted before resolving, and the resolved object must itself be
		// a text model item, which is returned as is.
		if (args != null)
			args = processScriptString(args);
		TemplateBinding selection = getReference(select, args, false);
		if (selection.fBinding instanceof IXMLTextModelItem)
			return (IXMLTextModelItem)selection.fBinding;
		throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.common.xml.core", Messages.bind(Messages.TemplateBinding_errBadEmit, select))); //$NON-NLS-1$
	}
	public boolean doIf(String testString, String args) throws CoreException {
		boolean invert=false;
		// A leading '!' inverts the whole test, and only one '!' is stripped.
		if (testString.startsWith(NOT)) {
			invert=true;
			testString = testString.substring(1);
		}
		// Null results are allowed, so a missing value makes the test false instead of failing the
		// lookup.
		TemplateBinding test = getReference(testString, args, true);
		// Truth rules: null is false, a Boolean is its own value, an array is true when non-empty,
		// and any other object is true. For example, "!items" with an empty array yields true.
		if (test.fBinding == null)
			return invert;
		if (test.fBinding instanceof Boolean)
			return invert ? !((Boolean)test.fBinding).booleanValue() : ((Boolean)test.fBinding).booleanValue();
		if (test.fBinding instanceof Object[])
			return invert ? ((Object[])test.fBinding).length == 0 : ((Object[])test.fBinding).length != 0;
		return !invert;
	}

	public TemplateBinding selectTemplate(String selectString, String args) throws CoreException {
		// Null results are kept as a binding with a null object, and the final getter is called
		// with no arguments.
		return getReference(selectString, null, true);
	}
	
	public TemplateBinding[] forTemplate(String selectString, String args) throws CoreException {
		// Requires an Object[] result; each element, in array order, becomes a child binding of
		// this binding.
		TemplateBinding ref = getReference(selectString, args, false);
		if (ref.fBinding instanceof Object[]) {
			Object[] refArr = (Object[])ref.fBinding;
			TemplateBinding[] ret = new TemplateBinding[refArr.length];
			for (int i=0; i<refArr.length; ++i)
				ret[i] = new TemplateBinding(fTemplate, refArr[i], this);
			return ret;
		}
		throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.common.xml.core", Messages.bind(Messages.TemplateBinding_errBadSelectFor, selectString))); //$NON-NLS-1$
	}

	private Iterator wrapIterator(Iterator iter) {
		// Drains the source iterator eagerly into a list, so the returned iterator yields bindings
		// that all have this binding as parent.
		ArrayList arr = new ArrayList();
		while (iter.hasNext()) {
			arr.add(new TemplateBinding(fTemplate, iter.next(),this));
		}
		return arr.iterator();
	}
	
	public String processScriptString(String script) throws CoreException {
		int curIdx = 0;
		int idx = script.indexOf(TEMPLATE_START, curIdx);
		String ret = script;
		// Scanning resumes at curIdx, the end of the value just inserted, so substituted text is
		// never rescanned. For example, "a${T:name}b" with getname() returning "X" becomes "aXb",
		// and scanning resumes at index 2.
		while (idx > -1) {
			idx += TEMPLATE_START.length();
			// The expression ends at the first '}' after the marker, so it cannot contain '}'; a
			// missing '}' fails the whole string.
			int eIdx = script.indexOf('}', idx);
			if (eIdx > -1) {
				String expr = script.substring(idx, eIdx);
				String val = evaluateExpr(expr);
				ret = script.substring(0, idx - TEMPLATE_START.length());
				ret += val;
				curIdx = ret.length();
				ret += script.substring(eIdx + 1);
				script = ret;
			} else {
				throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.common.xml.core", Messages.bind(Messages.TemplateEngine_errMalformedTemplate, fBinding))); //$NON-NLS-1$
			}
			idx = script.indexOf(TEMPLATE_START, curIdx);
		}
		// A script with no marker is returned unchanged.
		return ret;
	}

	private String evaluateExpr(String singleExpr) throws CoreException {
		TemplateBinding ref = getProperty(singleExpr);
		// The resolved object's toString is the text put in place of the marker.
		return ref.fBinding.toString();
	}
	
	/*
	 * A property is :
	 *    <property> := part (':' part)*
	 *    
	 * where:
	 *    <part> := '^' || <bean property>
	 * ^ means parent.
	 */
	private TemplateBinding getProperty(String property) throws CoreException {
		// Each step wraps its result in a binding whose parent is the previous step, so a later
		// '^' undoes it. For example, "a:^:b" calls geta() on this object, returns to it, then
		// calls getb().
		TemplateBinding current = this;
		
		StringTokenizer tok = new StringTokenizer(property, ":"); //$NON-NLS-1$
		while (tok.hasMoreTokens()) {
			String part = tok.nextToken();
			if (PARENT_OPERATOR.equals(part)) {
				if (current == null || current.fParent == null)
					throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.common.xml.core", Messages.TemplateBinding_parentOperatorNotValid)); //$NON-NLS-1$
				current = (TemplateBinding) current.fParent;
				continue;
			}
			Object ret=null;
			// The getter named get plus the part is tried first and is invoked with no arguments.
			Method m = getterMethod(current.fBinding, part);
			if (m != null) {
				try {
					ret = m.invoke(current.fBinding);
				} catch (Exception e) {
					throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.common.xml.core", Messages.bind(Messages.TemplateBinding_errNoInvoke, m.getName(), property), e)); //$NON-NLS-1$
				}
			} else {
				// The fallback is the single public method named exactly get, which receives the
				// part text; for example, part "x" calls get("x").
				m = getMethod(current.fBinding);

				if (m != null) {
					try {
						ret = m.invoke(current.fBinding, part);
					} catch (Exception e) {
						throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.common.xml.core", Messages.bind(Messages.TemplateBinding_errNoInvoke, m.getName(), property), e)); //$NON-NLS-1$
					}
				}else{
					throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.common.xml.core", Messages.bind(Messages.TemplateBinding_propertyNotValidNeitherGetVNotGetSDefined, property))); //$NON-NLS-1$
				}
			}
			// Unlike getReference with allowNull, a null result here is always an error.
			if (ret==null)
				throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.common.xml.core", Messages.bind(Messages.TemplateBinding_errNoMethod, m.getName(), property))); //$NON-NLS-1$

			current = new TemplateBinding(fTemplate, ret, current);
		}
		return current;

	}
	/**
	 * Looks for the single public method, inherited ones included, named exactly get, whatever its
	 * parameters. Finding none gives null, and finding two or more gives an overload error.
	 */
	private Method getMethod(Object src) throws CoreException {
		
		String mName = GET; 
		try {
			Method[] ms = src.getClass().getMethods();
			Method match=null;
			for (Method element : ms) {

			if (element.getName().equals(mName)) {
					if (match != null)
						throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.common.xml.core", Messages.bind(Messages.TemplateBinding_errOverloads, mName))); //$NON-NLS-1$
					match = element;					
				}
			}
			return match;
		} catch (Exception e) {
			// The overload error is rethrown as is rather than rewrapped as a missing-method
			// error.
			if (e instanceof CoreException) throw (CoreException)e;
			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.common.xml.core", Messages.bind(Messages.TemplateBinding_errMissingMethod, mName), e)); //$NON-NLS-1$
		}
	}


	/*
	 * A reference is:
	 *    reference := part (':' part)*
	 * where
	 *    <part> := '^' || <model item property>
	 * The last part can be optionally invoked with arguments.
	 * Otherwise, if arguments are missing, property access is invoked with
	 * no args.
	 */
	private TemplateBinding getReference(String refString,String args, boolean allowNull) throws CoreException {
		// Only the last part receives the marshalled args, and earlier getters are called with
		// none. For example, "items:first" with args "2" calls getitems() and then getfirst(2).
		StringTokenizer tok = new StringTokenizer(refString, ":"); //$NON-NLS-1$
		TemplateBinding current = this;
		while (tok.hasMoreTokens()) {
			String part = tok.nextToken();
			if (PARENT_OPERATOR.equals(part)) {
				if (current == null || current.fParent == null)
					throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.common.xml.core", Messages.TemplateBinding_errInvalidParentOp)); //$NON-NLS-1$
				
				current = (TemplateBinding) current.fParent;
				continue;
			}
			// an earlier getter returned null: the lookup ends with a null binding
			if (current.fBinding == null && allowNull)
				return current;
			Object[] currentArgs = new Object[0];
			// Unlike getProperty, there is no fallback to a plain get method, so a missing getter
			// is a bad-reference error.
			Method m = getterMethod(current.fBinding, part);
			if (m == null)
				throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.common.xml.core", Messages.bind(Messages.TemplateBinding_errBadRef, part, refString))); //$NON-NLS-1$
			
			// Args apply only when this is the last part, so a path ending in '^' never marshals
			// them.
			if (!tok.hasMoreTokens()) {
				if (args != null)
					args = processScriptString(args);
				currentArgs = marshallArgs(m, args);
			}
			try {
				Object ret = m.invoke(current.fBinding, currentArgs);
				if (ret == null && !allowNull)
					throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.common.xml.core", Messages.bind(Messages.TemplateBinding_errNoMethod, m.getName(), refString))); //$NON-NLS-1$
				// The next part is resolved on this result, and a following '^' returns to
				// current.
				current = new TemplateBinding(fTemplate, ret, current);
			} catch (Exception e) {
				throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.common.xml.core", Messages.bind(Messages.TemplateBinding_errNoInvoke, m.getName(), refString), e)); //$NON-NLS-1$
			}
		}
		return current;
	}
	
	/**
	 * Names are matched case-sensitively on "get" plus the part text, so part "Name" finds
	 * getName. Two public methods with that name, even of different arity, are rejected as
	 * overloads, and a null src makes getClass throw, which is reported as a missing-method error.
	 */
	private Method getterMethod(Object src, String strField) throws CoreException {
		String mName = new StringBuffer(GET).append(strField).toString();
		
		try {
			Method[] ms = src.getClass().getMethods();
			Method match=null;
			for (Method element : ms) {

				if (element.getName().equals(mName)) {
					if (match != null)
						throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.common.xml.core", Messages.bind(Messages.TemplateBinding_errOverloads, mName))); //$NON-NLS-1$
					match = element;					
				}
			}
			return match;
		} catch (Exception e) {
			if (e instanceof CoreException) throw (CoreException)e;
			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.common.xml.core", Messages.bind(Messages.TemplateBinding_errMissingMethod, mName), e)); //$NON-NLS-1$
		}
	}

	public ITemplate getTemplate() {
		return fTemplate;
	}

}

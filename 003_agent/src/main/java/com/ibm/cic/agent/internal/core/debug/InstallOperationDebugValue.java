/*
 * Builds a tree of values for the install operation debugger, reading the shown objects through
 * reflection. Each value gets its object by asking its parent to call get_<name>() for the name of
 * the variable that holds it, and it asks again on every call: nothing is cached here.
 * getVariables turns the createVar_ methods into child variables, which in turn hold child values
 * with this value as parent. Editing goes through the parent's set_ method, with an object made by
 * the subclass's parse. Leaf classes parse text, container classes look up by index or key, and
 * the remaining classes read fields of the agent's units, contexts, profiles and jobs.
 */
package com.ibm.cic.agent.internal.core.debug;

import com.ibm.cic.agent.core.AbstractInstallOperation;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.core.InstallOrderManager;
import com.ibm.cic.agent.internal.core.InstallRegistry;
import com.ibm.cic.common.core.internal.debug.IInstallOperationDebugValue;
import com.ibm.cic.common.core.internal.debug.IInstallOperationDebugVariable;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.InstallableUnitPair;
import com.ibm.cic.common.logging.Logger;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A value shown by the install operation debugger, exported over RMI. A value shows an object
 * that it gets from its parent value: the parent's method get_&lt;name&gt;() for the variable
 * &lt;name&gt; that holds the value. A value declares its own variables as method pairs
 * createVar_&lt;name&gt;(String) and get_&lt;name&gt;(); a method visible_&lt;name&gt;() can hide a
 * variable, and a method set_&lt;name&gt;(value) makes it modifiable.
 */
public abstract class InstallOperationDebugValue extends UnicastRemoteObject implements IInstallOperationDebugValue {

	private static final long serialVersionUID = 1L;

	/**
	 * Prefixes that tie a variable name to its methods. For a variable x, createVar_x(String)
	 * makes it, get_x() reads it, visible_x() can hide it and set_x(value) writes it.
	 */
	private static final String CREATE_PREFIX = "createVar_"; //$NON-NLS-1$
	private static final String GET_PREFIX = "get_"; //$NON-NLS-1$
	private static final String VISIBLE_PREFIX = "visible_"; //$NON-NLS-1$
	private static final String SET_PREFIX = "set_"; //$NON-NLS-1$

	/**
	 * The type of a value: a name, and for the value classes the class, which makes values of
	 * this type for the elements of an array.
	 */
	public static class TypeInfo {
		/**
		 * Shown by getTypeName; for an array type it is the element name plus "[]".
		 */
		private final String name;
		/**
		 * Null for the leaf types, so createValue makes a StringValue for them.
		 */
		private final Class<? extends InstallOperationDebugValue> valueClass;

		public TypeInfo(String name) {
			this.name = name;
			this.valueClass = null;
		}

		/**
		 * The name is the simple class name, so Unit.class gives "Unit".
		 */
		public TypeInfo(Class<? extends InstallOperationDebugValue> valueClass) {
			this.name = valueClass.getSimpleName();
			this.valueClass = valueClass;
		}

		public String getName() {
			return name;
		}

		/**
		 * Makes the child value for one array element. It uses a StringValue when there is no
		 * class, and otherwise the class's constructor that takes the parent value.
		 */
		InstallOperationDebugValue createValue(InstallOperationDebugValue parent) throws IOException {
			if (valueClass == null)
				return new StringValue(parent);
			try {
				// getDeclaredConstructor needs an exact one-parameter constructor of type
				// InstallOperationDebugValue. Each value class in this file declares one.
				Constructor<? extends InstallOperationDebugValue> c = valueClass.getDeclaredConstructor(InstallOperationDebugValue.class);
				c.setAccessible(true);
				return c.newInstance(parent);
			} catch (InvocationTargetException e) {
				// Passes on an IOException thrown by the constructor, such as a failed export, so
				// the caller can log it. Any other cause becomes unchecked.
				if (e.getCause() instanceof IOException)
					throw (IOException) e.getCause();
				throw new IllegalStateException(e.getCause());
			} catch (Exception e) {
				// Reflection failures, such as a missing constructor or an abstract class, also
				// become IllegalStateException.
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * The value whose get_ method supplies this value's object. It is null only for a root, which
	 * then has no object of its own.
	 */
	private final InstallOperationDebugValue parent;

	/** the variable holding this value; set by the variable */
	InstallOperationDebugVariable variable;

	/**
	 * The implicit UnicastRemoteObject constructor exports this object for remote calls, which is
	 * why every value constructor declares IOException.
	 */
	protected InstallOperationDebugValue(InstallOperationDebugValue parent) throws IOException {
		this.parent = parent;
	}

	public abstract TypeInfo getTypeInfo();

	public String getTypeName() {
		return getTypeInfo().getName();
	}

	/**
	 * @return the object shown, or null
	 */
	protected Object getObject() {
		// Both are needed: without the variable, the name to look up in the parent is unknown.
		if (parent == null || variable == null)
			return null;
		return parent.getValueObject(variable.getName());
	}

	/**
	 * @return the object of the variable with the given name: what get_&lt;name&gt;() returns
	 */
	protected Object getValueObject(String variableName) {
		// Looks up a public no-argument get_<name> on the runtime class. For a Unit, the variable
		// "id" calls get_id(). A name with no getter gives null rather than an error.
		Method m = findMethod(GET_PREFIX + variableName, 0);
		return m == null ? null : invoke(m);
	}

	/**
	 * getMethods lists only public methods, inherited ones included, in no fixed order. The first
	 * method matching both the name and the parameter count is taken.
	 */
	private Method findMethod(String name, int parameterCount) {
		Method[] methods = getClass().getMethods();
		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == parameterCount)
				return methods[i];
		}
		return null;
	}

	/**
	 * Failures are logged and give null, so callers cannot tell a failed getter from a null
	 * object. An exception thrown inside the method, for example from dereferencing a missing
	 * object, is unwrapped before logging.
	 */
	private Object invoke(Method m, Object... args) {
		try {
			m.setAccessible(true);
			return m.invoke(this, args);
		} catch (InvocationTargetException e) {
			Logger.getGlobalLogger().error(e.getCause());
		} catch (IllegalAccessException e) {
			Logger.getGlobalLogger().error(e);
		}
		return null;
	}

	/**
	 * The default text is the object's toString. Subclasses override it where a shorter label is
	 * wanted.
	 */
	public String getValueString() {
		Object o = getObject();
		return o == null ? "null" : o.toString(); //$NON-NLS-1$
	}

	/**
	 * Computes the full variable list, so it runs every visible_ and createVar_ method and creates
	 * new child values each time.
	 */
	public boolean hasVariables() {
		return getVariables().length > 0;
	}

	/**
	 * @return the variables declared by createVar_ methods, by name, leaving out those hidden by
	 *         their visible_ method; none when the value shows nothing
	 */
	public IInstallOperationDebugVariable[] getVariables() {
		// A child whose object is null lists nothing, so get_ methods that dereference the object
		// are never reached. A root has no parent and skips this check.
		if (parent != null && getObject() == null)
			return InstallOperationDebugVariable.EMPTY_VARIABLES;
		// getMethods has no fixed order, so sorting by name makes the list stable. Operation, for
		// example, always shows phase, resumeAction, unit in that order.
		Method[] methods = getClass().getMethods();
		Arrays.sort(methods, new Comparator<Method>() {
			public int compare(Method m1, Method m2) {
				return m1.getName().compareTo(m2.getName());
			}
		});
		List<IInstallOperationDebugVariable> result = new ArrayList<IInstallOperationDebugVariable>();
		for (int i = 0; i < methods.length; i++) {
			String name = methods[i].getName();
			// Only one-parameter createVar_ methods declare variables. Overloads with other counts
			// are ignored.
			if (!name.startsWith(CREATE_PREFIX) || methods[i].getParameterTypes().length != 1)
				continue;
			// createVar_forceStatus gives the variable name "forceStatus".
			String varName = name.substring(CREATE_PREFIX.length());
			Method visible = findMethod(VISIBLE_PREFIX + varName, 0);
			// Only Boolean.TRUE shows the variable; reflection boxes a primitive boolean result. A
			// visible_ method that fails returns null, so it also hides the variable.
			if (visible != null && !Boolean.TRUE.equals(invoke(visible)))
				continue;
			// The variable name is the single argument. A createVar_ that throws is logged and
			// returns null, which the instanceof check below drops.
			Object var = invoke(methods[i], varName);
			if (var instanceof IInstallOperationDebugVariable)
				result.add((IInstallOperationDebugVariable) var);
		}
		return result.toArray(new IInstallOperationDebugVariable[result.size()]);
	}

	/**
	 * The setter lives on the parent, because the parent's get_ method is where this value's
	 * object comes from.
	 */
	private Method getSetter() {
		if (parent == null || variable == null)
			return null;
		return parent.findMethod(SET_PREFIX + variable.getName(), 1);
	}

	/** A value can be changed when its parent has a set_ method for it. */
	public boolean supportsModification() {
		return getSetter() != null;
	}

	/**
	 * @return the new object for an expression, or null when the expression is not valid
	 */
	protected Object parse(String expression) {
		// By default no text parses, so a value stays read-only even when its parent has a setter.
		return null;
	}

	public boolean verifyValue(String expression) {
		return supportsModification() && parse(expression) != null;
	}

	/**
	 * Parses before checking, so both "no setter" and "bad text" end in the same exception,
	 * carrying the text.
	 */
	public void setValue(String expression) {
		Method setter = getSetter();
		Object value = parse(expression);
		if (setter == null || value == null)
			throw new IllegalArgumentException(expression);
		// The parsed object is passed as-is, so its type must match the setter's parameter:
		// IntValue gives Integer, BooleanValue gives Boolean. A setter that throws is logged, not
		// rethrown.
		parent.invoke(setter, value);
	}

	// leaf values

	public static class StringValue extends InstallOperationDebugValue {
		private static final long serialVersionUID = 1L;
		/**
		 * A type without a class, so arrays of this type hold StringValue elements.
		 */
		public static final TypeInfo TYPE_INFO = new TypeInfo("String"); //$NON-NLS-1$

		public StringValue(InstallOperationDebugValue parent) throws IOException {
			super(parent);
		}

		public TypeInfo getTypeInfo() {
			return TYPE_INFO;
		}

		/**
		 * Any text is accepted, the empty string included, and it is stored untrimmed.
		 */
		protected Object parse(String expression) {
			return expression;
		}
	}

	public static class IntValue extends InstallOperationDebugValue {
		private static final long serialVersionUID = 1L;
		public static final TypeInfo TYPE_INFO = new TypeInfo("int"); //$NON-NLS-1$

		public IntValue(InstallOperationDebugValue parent) throws IOException {
			super(parent);
		}

		public TypeInfo getTypeInfo() {
			return TYPE_INFO;
		}

		/**
		 * The text is trimmed first, so " 42 " gives 42. Decimal text such as "4.2", or a number
		 * outside the int range, gives null.
		 */
		protected Object parse(String expression) {
			try {
				return Integer.valueOf(expression.trim());
			} catch (NumberFormatException e) {
				return null;
			}
		}
	}

	public static class BooleanValue extends InstallOperationDebugValue {
		private static final long serialVersionUID = 1L;
		public static final TypeInfo TYPE_INFO = new TypeInfo("boolean"); //$NON-NLS-1$

		public BooleanValue(InstallOperationDebugValue parent) throws IOException {
			super(parent);
		}

		public TypeInfo getTypeInfo() {
			return TYPE_INFO;
		}

		/**
		 * Only "true" or "false", in any case, are accepted. "yes" is rejected rather than
		 * silently becoming false, as Boolean.valueOf alone would do.
		 */
		protected Object parse(String expression) {
			String s = expression.trim();
			if ("true".equalsIgnoreCase(s) || "false".equalsIgnoreCase(s)) //$NON-NLS-1$ //$NON-NLS-2$
				return Boolean.valueOf(s);
			return null;
		}
	}

	public static class WhenValue extends InstallOperationDebugValue {
		private static final long serialVersionUID = 1L;
		public static final TypeInfo TYPE_INFO = new TypeInfo("When"); //$NON-NLS-1$

		public WhenValue(InstallOperationDebugValue parent) throws IOException {
			super(parent);
		}

		public TypeInfo getTypeInfo() {
			return TYPE_INFO;
		}

		/**
		 * Upper-cased with Locale.ENGLISH so the enum name does not depend on the default locale.
		 * An unknown name makes valueOf throw, which becomes null, so the edit is rejected.
		 */
		protected Object parse(String expression) {
			try {
				return InstallOperationDebug.When.valueOf(expression.trim().toUpperCase(Locale.ENGLISH));
			} catch (IllegalArgumentException e) {
				return null;
			}
		}
	}

	public static class ForceStatusValue extends InstallOperationDebugValue {
		private static final long serialVersionUID = 1L;
		public static final TypeInfo TYPE_INFO = new TypeInfo("ForceStatus"); //$NON-NLS-1$

		public ForceStatusValue(InstallOperationDebugValue parent) throws IOException {
			super(parent);
		}

		public TypeInfo getTypeInfo() {
			return TYPE_INFO;
		}

		/**
		 * Parsed the same way as WhenValue: trimmed, upper-cased in English, and null for an
		 * unknown constant.
		 */
		protected Object parse(String expression) {
			try {
				return InstallOperationDebug.ForceStatus.valueOf(expression.trim().toUpperCase(Locale.ENGLISH));
			} catch (IllegalArgumentException e) {
				return null;
			}
		}
	}

	// containers

	/**
	 * An array or collection; its elements are the variables [0], [1], ... of the element type.
	 */
	public static class ArrayValue extends InstallOperationDebugValue {
		/**
		 * Used to create the child value for each element. The array's own TypeInfo has only a
		 * name.
		 */
		private static final long serialVersionUID = 1L;
		private final TypeInfo elementTypeInfo;
		private final TypeInfo typeInfo;

		public ArrayValue(InstallOperationDebugValue parent, TypeInfo elementTypeInfo) throws IOException {
			super(parent);
			this.elementTypeInfo = elementTypeInfo;
			// For example, Pair elements give the type name "Pair[]".
			this.typeInfo = new TypeInfo(elementTypeInfo.getName() + "[]"); //$NON-NLS-1$
		}

		public TypeInfo getTypeInfo() {
			return typeInfo;
		}

		/**
		 * Accepts object arrays and collections; anything else, null included, has no elements. A
		 * collection is copied at each call, so indexes refer to its state at that moment.
		 */
		private Object[] elements() {
			Object o = getObject();
			if (o instanceof Object[])
				return (Object[]) o;
			if (o instanceof Collection)
				return ((Collection<?>) o).toArray();
			return new Object[0];
		}

		public String getValueString() {
			// Shows the element type and count, for example "Pair[3]" for a three-element array.
			return getObject() == null ? "null" : elementTypeInfo.getName() + '[' + elements().length + ']'; //$NON-NLS-1$
		}

		protected Object getValueObject(String variableName) {
			Object[] elements = elements();
			// Variable names have the form "[i]"; the brackets are stripped, so "[2]" gives index
			// 2. An index past the current end, after the collection shrank, gives null.
			int i = Integer.parseInt(variableName.substring(1, variableName.length() - 1));
			return i < elements.length ? elements[i] : null;
		}

		/**
		 * Makes new child values on every call, one per element, each with this array as parent. A
		 * single IOException discards them all.
		 */
		public IInstallOperationDebugVariable[] getVariables() {
			Object[] elements = elements();
			IInstallOperationDebugVariable[] result = new IInstallOperationDebugVariable[elements.length];
			try {
				for (int i = 0; i < elements.length; i++)
					result[i] = new InstallOperationDebugVariable("[" + i + "]", elementTypeInfo.createValue(this)); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (IOException e) {
				Logger.getGlobalLogger().error(e);
				return InstallOperationDebugVariable.EMPTY_VARIABLES;
			}
			return result;
		}
	}

	/**
	 * A map of properties; each key is a string variable.
	 */
	public static class PropertiesValue extends InstallOperationDebugValue {
		private static final long serialVersionUID = 1L;
		public static final TypeInfo TYPE_INFO = new TypeInfo("Properties"); //$NON-NLS-1$

		public PropertiesValue(InstallOperationDebugValue parent) throws IOException {
			super(parent);
		}

		public TypeInfo getTypeInfo() {
			return TYPE_INFO;
		}

		private Map<?, ?> map() {
			Object o = getObject();
			// Null when the object is missing or is not a Map, which makes the value show "null"
			// and list no variables.
			return o instanceof Map ? (Map<?, ?>) o : null;
		}

		public String getValueString() {
			Map<?, ?> map = map();
			return map == null ? "null" : "Properties(" + map.size() + ')'; //$NON-NLS-1$ //$NON-NLS-2$
		}

		protected Object getValueObject(String variableName) {
			Map<?, ?> map = map();
			// The variable name is used directly as the key for the lookup.
			return map == null ? null : map.get(variableName);
		}

		/**
		 * Each key becomes a string variable named after the key's String.valueOf text, in the
		 * map's iteration order.
		 */
		public IInstallOperationDebugVariable[] getVariables() {
			Map<?, ?> map = map();
			if (map == null)
				return InstallOperationDebugVariable.EMPTY_VARIABLES;
			List<IInstallOperationDebugVariable> result = new ArrayList<IInstallOperationDebugVariable>();
			try {
				for (Iterator<?> it = map.keySet().iterator(); it.hasNext();)
					result.add(InstallOperationDebugVariable.createStringVariable(String.valueOf(it.next()), this));
			} catch (IOException e) {
				Logger.getGlobalLogger().error(e);
			}
			return result.toArray(new IInstallOperationDebugVariable[result.size()]);
		}
	}

	// values of the agent's objects

	/** The resume action at a suspend; its fields can be changed. */
	public static class ResumeActionValue extends InstallOperationDebugValue {
		private static final long serialVersionUID = 1L;
		/**
		 * Built from the class, so this type could also serve as an element type and be created
		 * through createValue.
		 */
		public static final TypeInfo TYPE_INFO = new TypeInfo(ResumeActionValue.class);

		public ResumeActionValue(InstallOperationDebugValue parent) throws IOException {
			super(parent);
		}

		public TypeInfo getTypeInfo() {
			return TYPE_INFO;
		}

		private InstallOperationDebug.ResumeAction action() {
			// The parent's getter supplies a ResumeAction here; the casts in the other classes
			// rely on their parents in the same way.
			return (InstallOperationDebug.ResumeAction) getObject();
		}

		public InstallOperationDebugVariable createVar_enabled(String name) throws IOException {
			return InstallOperationDebugVariable.createBooleanVariable(name, this);
		}

		public Boolean get_enabled() {
			return Boolean.valueOf(action().enabled);
		}

		public void set_enabled(Boolean enabled) {
			// Writes the field of the action object itself, not a copy, so the change is seen by
			// everything holding that action.
			action().enabled = enabled.booleanValue();
		}

		public InstallOperationDebugVariable createVar_when(String name) throws IOException {
			return InstallOperationDebugVariable.createWhenVariable(name, this);
		}

		public InstallOperationDebug.When get_when() {
			return action().when;
		}

		public void set_when(InstallOperationDebug.When when) {
			// Sets the field directly; WhenValue.parse never yields null here, since setValue
			// rejects null before calling this.
			action().when = when;
		}

		public InstallOperationDebugVariable createVar_forceStatus(String name) throws IOException {
			return InstallOperationDebugVariable.createForceStatusVariable(name, this);
		}

		public InstallOperationDebug.ForceStatus get_forceStatus() {
			return action().forceStatus;
		}

		public void set_forceStatus(InstallOperationDebug.ForceStatus forceStatus) {
			// Sets the field directly on the shared action, like the other setters of this class.
			action().forceStatus = forceStatus;
		}
	}

	/** An install operation. */
	public static class Operation extends InstallOperationDebugValue {
		private static final long serialVersionUID = 1L;
		public static final TypeInfo TYPE_INFO = new TypeInfo(Operation.class);

		public Operation(InstallOperationDebugValue parent) throws IOException {
			super(parent);
		}

		public TypeInfo getTypeInfo() {
			return TYPE_INFO;
		}

		private AbstractInstallOperation op() {
			return (AbstractInstallOperation) getObject();
		}

		public InstallOperationDebugVariable createVar_unit(String name) throws IOException {
			return InstallOperationDebugVariable.createUnitVariable(name, this);
		}

		public IInstallableUnit get_unit() {
			return op().getUnit();
		}

		public InstallOperationDebugVariable createVar_phase(String name) throws IOException {
			return InstallOperationDebugVariable.createIntVariable(name, this);
		}

		public Integer get_phase() {
			return Integer.valueOf(op().getPhase());
		}

		public InstallOperationDebugVariable createVar_resumeAction(String name) throws IOException {
			return InstallOperationDebugVariable.createResumeActionVariable(name, this);
		}

		public InstallOperationDebug.ResumeAction get_resumeAction() {
			// Read from the shared InstallOperationDebug instance, not from the operation, so
			// every Operation value shows the same action.
			return InstallOperationDebug.INSTANCE.getResumeAction();
		}

		public boolean visible_resumeAction() {
			// Shows the resumeAction variable only while a resume action is present, so its getter
			// is not read otherwise.
			return InstallOperationDebug.INSTANCE.getResumeAction() != null;
		}
	}

	/** An installable unit. */
	public static class Unit extends InstallOperationDebugValue {
		private static final long serialVersionUID = 1L;
		public static final TypeInfo TYPE_INFO = new TypeInfo(Unit.class);

		public Unit(InstallOperationDebugValue parent) throws IOException {
			super(parent);
		}

		public TypeInfo getTypeInfo() {
			return TYPE_INFO;
		}

		private IInstallableUnit unit() {
			return (IInstallableUnit) getObject();
		}

		public String getValueString() {
			IInstallableUnit unit = unit();
			// Shows the id and version separated by a space.
			return unit == null ? "null" : unit.getIdentity().getId() + ' ' + unit.getVersion(); //$NON-NLS-1$
		}

		public InstallOperationDebugVariable createVar_id(String name) throws IOException {
			return InstallOperationDebugVariable.createStringVariable(name, this);
		}

		public String get_id() {
			return unit().getIdentity().getId();
		}

		public InstallOperationDebugVariable createVar_version(String name) throws IOException {
			return InstallOperationDebugVariable.createStringVariable(name, this);
		}

		public String get_version() {
			// String.valueOf keeps the version as text, and shows a null version as "null".
			return String.valueOf(unit().getVersion());
		}

		public InstallOperationDebugVariable createVar_adapter(String name) throws IOException {
			return InstallOperationDebugVariable.createStringVariable(name, this);
		}

		public String get_adapter() {
			return unit().getAdapterId();
		}
	}

	/** A pair of the unit installed before and the unit installed after. */
	public static class Pair extends InstallOperationDebugValue {
		private static final long serialVersionUID = 1L;
		public static final TypeInfo TYPE_INFO = new TypeInfo(Pair.class);

		public Pair(InstallOperationDebugValue parent) throws IOException {
			super(parent);
		}

		public TypeInfo getTypeInfo() {
			return TYPE_INFO;
		}

		public InstallOperationDebugVariable createVar_from(String name) throws IOException {
			return InstallOperationDebugVariable.createUnitVariable(name, this);
		}

		public IInstallableUnit get_from() {
			// Reads the unit before the change; get_to reads the unit after it.
			return ((InstallableUnitPair) getObject()).getFrom();
		}

		public InstallOperationDebugVariable createVar_to(String name) throws IOException {
			return InstallOperationDebugVariable.createUnitVariable(name, this);
		}

		public IInstallableUnit get_to() {
			return ((InstallableUnitPair) getObject()).getTo();
		}
	}

	/** An install context. */
	public static class Context extends InstallOperationDebugValue {
		private static final long serialVersionUID = 1L;
		public static final TypeInfo TYPE_INFO = new TypeInfo(Context.class);

		public Context(InstallOperationDebugValue parent) throws IOException {
			super(parent);
		}

		public TypeInfo getTypeInfo() {
			return TYPE_INFO;
		}

		private InstallContext context() {
			return (InstallContext) getObject();
		}

		public String getValueString() {
			InstallContext context = context();
			// Labels the context by its id; the name is shown as a separate variable.
			return context == null ? "null" : context.getId(); //$NON-NLS-1$
		}

		public InstallOperationDebugVariable createVar_name(String name) throws IOException {
			return InstallOperationDebugVariable.createStringVariable(name, this);
		}

		public String get_name() {
			return context().getName();
		}

		public InstallOperationDebugVariable createVar_adaptors(String name) throws IOException {
			return InstallOperationDebugVariable.createStringVariable(name, this);
		}

		public String get_adaptors() {
			// The adaptor types are shown as one read-only string, such as "[a, b]", since there
			// is no set_adaptors.
			return Arrays.asList(context().getAdaptorTypes()).toString();
		}

		public InstallOperationDebugVariable createVar_properties(String name) throws IOException {
			return InstallOperationDebugVariable.createPropertiesVariable(name, this);
		}

		public Map<?, ?> get_properties() {
			// Only the context's local properties are shown, as a PropertiesValue.
			return context().getLocalProperties();
		}
	}

	/** An install or uninstall of units in an install context, in install order. */
	public static class EngineOperation extends InstallOperationDebugValue {
		private static final long serialVersionUID = 1L;
		public static final TypeInfo TYPE_INFO = new TypeInfo(EngineOperation.class);

		public EngineOperation(InstallOperationDebugValue parent) throws IOException {
			super(parent);
		}

		public TypeInfo getTypeInfo() {
			return TYPE_INFO;
		}

		private InstallOrderManager.EngineOperation op() {
			return (InstallOrderManager.EngineOperation) getObject();
		}

		public InstallOperationDebugVariable createVar_id(String name) throws IOException {
			return InstallOperationDebugVariable.createIntVariable(name, this);
		}

		public Integer get_id() {
			return Integer.valueOf(op().getId());
		}

		public InstallOperationDebugVariable createVar_installContext(String name) throws IOException {
			return InstallOperationDebugVariable.createContextVariable(name, this);
		}

		public InstallContext get_installContext() {
			return op().getContext();
		}

		public InstallOperationDebugVariable createVar_pairs(String name) throws IOException {
			// The pairs become an ArrayValue whose elements are Pair values.
			return InstallOperationDebugVariable.createArrayVariable(name, this, Pair.TYPE_INFO);
		}

		public InstallableUnitPair[] get_pairs() {
			return op().getPairs();
		}
	}

	/** An offering. */
	public static class Package extends InstallOperationDebugValue {
		private static final long serialVersionUID = 1L;
		public static final TypeInfo TYPE_INFO = new TypeInfo(Package.class);

		public Package(InstallOperationDebugValue parent) throws IOException {
			super(parent);
		}

		public TypeInfo getTypeInfo() {
			return TYPE_INFO;
		}

		private IOffering offering() {
			return (IOffering) getObject();
		}

		public String getValueString() {
			IOffering offering = offering();
			// Labels the offering by its id and version, like Unit.
			return offering == null ? "null" : offering.getIdentity().getId() + ' ' + offering.getVersion(); //$NON-NLS-1$
		}

		public InstallOperationDebugVariable createVar_name(String name) throws IOException {
			return InstallOperationDebugVariable.createStringVariable(name, this);
		}

		public String get_name() {
			return offering().getName();
		}

		public InstallOperationDebugVariable createVar_properties(String name) throws IOException {
			return InstallOperationDebugVariable.createPropertiesVariable(name, this);
		}

		public Map<?, ?> get_properties() {
			// The offering's properties map, shown as a PropertiesValue.
			return offering().getProperties();
		}
	}

	/** A profile. */
	public static class PackageGroup extends InstallOperationDebugValue {
		private static final long serialVersionUID = 1L;
		public static final TypeInfo TYPE_INFO = new TypeInfo(PackageGroup.class);

		public PackageGroup(InstallOperationDebugValue parent) throws IOException {
			super(parent);
		}

		public TypeInfo getTypeInfo() {
			return TYPE_INFO;
		}

		private Profile profile() {
			return (Profile) getObject();
		}

		public String getValueString() {
			Profile profile = profile();
			// Labels the profile by its id.
			return profile == null ? "null" : profile.getProfileId(); //$NON-NLS-1$
		}

		public InstallOperationDebugVariable createVar_installLocation(String name) throws IOException {
			return InstallOperationDebugVariable.createStringVariable(name, this);
		}

		public String get_installLocation() {
			return profile().getInstallLocation();
		}

		public InstallOperationDebugVariable createVar_data(String name) throws IOException {
			return InstallOperationDebugVariable.createPropertiesVariable(name, this);
		}

		public Map<?, ?> get_data() {
			// All profile data, shown as a PropertiesValue.
			return profile().getAllData();
		}

		public InstallOperationDebugVariable createVar_packages(String name) throws IOException {
			return InstallOperationDebugVariable.createArrayVariable(name, this, Package.TYPE_INFO);
		}

		public IOffering[] get_packages() {
			// The installed offerings, shown as an array of Package values.
			return profile().getInstalledOfferings();
		}
	}

	/** A feature. */
	public static class Feature extends InstallOperationDebugValue {
		private static final long serialVersionUID = 1L;
		public static final TypeInfo TYPE_INFO = new TypeInfo(Feature.class);

		public Feature(InstallOperationDebugValue parent) throws IOException {
			super(parent);
		}

		public TypeInfo getTypeInfo() {
			return TYPE_INFO;
		}

		public String getValueString() {
			// A feature shows only its id, with no variables.
			IFeature feature = (IFeature) getObject();
			return feature == null ? "null" : feature.getIdentity().getId(); //$NON-NLS-1$
		}
	}

	/** An agent job. */
	public static class Job extends InstallOperationDebugValue {
		private static final long serialVersionUID = 1L;
		public static final TypeInfo TYPE_INFO = new TypeInfo(Job.class);

		public Job(InstallOperationDebugValue parent) throws IOException {
			super(parent);
		}

		public TypeInfo getTypeInfo() {
			return TYPE_INFO;
		}

		private AgentJob job() {
			return (AgentJob) getObject();
		}

		public InstallOperationDebugVariable createVar_type(String name) throws IOException {
			return InstallOperationDebugVariable.createStringVariable(name, this);
		}

		public String get_type() {
			// The job type is shown as its toString text and cannot be edited.
			return job().getType().toString();
		}

		public InstallOperationDebugVariable createVar_package(String name) throws IOException {
			return InstallOperationDebugVariable.createPackageVariable(name, this);
		}

		public IOffering get_package() {
			return job().getOffering();
		}

		public InstallOperationDebugVariable createVar_packageGroup(String name) throws IOException {
			return InstallOperationDebugVariable.createPackageGroupVariable(name, this);
		}

		public Profile get_packageGroup() {
			return job().getProfile();
		}

		public InstallOperationDebugVariable createVar_features(String name) throws IOException {
			return InstallOperationDebugVariable.createArrayVariable(name, this, Feature.TYPE_INFO);
		}

		public List<?> get_features() {
			// A List, which ArrayValue handles through its Collection branch.
			return job().getFeatures();
		}
	}

	/** What is installed: the package groups of the install registry. */
	public static class InstallInfo extends InstallOperationDebugValue {
		private static final long serialVersionUID = 1L;
		public static final TypeInfo TYPE_INFO = new TypeInfo(InstallInfo.class);

		public InstallInfo(InstallOperationDebugValue parent) throws IOException {
			super(parent);
		}

		public TypeInfo getTypeInfo() {
			return TYPE_INFO;
		}

		public String getValueString() {
			// A fixed label, since the registry's content is reached through the packageGroups
			// variable.
			return getObject() == null ? "null" : "InstallInfo"; //$NON-NLS-1$ //$NON-NLS-2$
		}

		public InstallOperationDebugVariable createVar_packageGroups(String name) throws IOException {
			return InstallOperationDebugVariable.createArrayVariable(name, this, PackageGroup.TYPE_INFO);
		}

		public Profile[] get_packageGroups() {
			// The registry's profiles, shown as an array of PackageGroup values.
			return ((InstallRegistry) getObject()).getProfiles();
		}
	}
}

/*
 * Keeps named parameters whose value falls back to a default, storing null whenever the value
 * equals the default, so "default" simply means nothing is stored. ObjectParameter does the
 * storing and the text rendering. Each typed parameter wraps one ObjectParameter, hands the
 * IParameter calls on to it, and adds typed set and value methods that cast its results. A
 * formatter is rendered only when its toString is called, so it shows later changes.
 */
package com.ibm.cic.author.core.operations;

/**
 * A collection of typed parameter objects
 */
public class TypedParameters {

	/**
	 * A commom parameter interface.
	 */
	public interface IParameter {
		public String getName();
		public boolean isDefault();		
		public void restoreDefault();
		/**
		 * Returns an object whose toString renders the parameter at call time, using the given
		 * separator between name and value.
		 */
		public Object formatter(String nameValueSeparator);
	}
	
	public static class ObjectParameter implements IParameter {
		public static final String DEFAULT_SEP = "="; //$NON-NLS-1$
		final String name;
		protected final Object defaultValue;
		/**
		 * Null means the default is in effect; set never stores a value equal to the default.
		 */
		Object value = null;
			
		public ObjectParameter(String name){
			this(name, null);
		}
		
		public ObjectParameter(String name, Object defaultValue){
			this.name = name;
			this.defaultValue = defaultValue;
		}
		
		public Object formatter(final String nameValueSeparator){
			// The anonymous object reads value on every toString call, so a formatter taken before
			// a set shows the new value. For name "port", separator ":" and default 8080, it
			// prints "port:8080 (default)" while unset and "port:80" after set(80).
			return new Object(){				
				public String toString(){
					if(value == null){
						return toDefaultValueString(name, defaultValue, nameValueSeparator);
					} else {
						return toValueString(name, value, nameValueSeparator);
					}	
				}	
			};
		}
		
		static String toDefaultValueString(String name, Object defaultValue, String sep){
			// String.valueOf turns a null name into "null", and a null default is appended as
			// "null" too.
			return new StringBuffer(String.valueOf(name)).append(sep).append(defaultValue).append(" (default)").toString(); //$NON-NLS-1$
		}
		
		static String toValueString(String name, Object value, String sep){
			assert value != null;
			return new StringBuffer(String.valueOf(name)).append(sep).append(value).toString();			
		}
		
		public String toString(){
			if(value == null){
				return toDefaultValueString(name, defaultValue, DEFAULT_SEP);
			} else {
				return toValueString(name, value, DEFAULT_SEP);
			}			
		}
				
		public String getName(){
			return name;
		}
		
		public Object value(){
			return value == null ? defaultValue : value;
		}
		
		public Object defaultValue() {
			return defaultValue;
		}
		
		public Object set(Object value){
			// The previous value is taken through value() before any change, so it may be the
			// default rather than null.
			Object prev = value();								
			if(value == null){
				this.value = null;
			} else if(value.equals(defaultValue)) {
				this.value = null;
			} else {
				this.value = value;
			}
			return prev;
		}
		
		public void restoreDefault(){
			value = null;		
		}
		
		public boolean isDefault(){
			if(value == null) return true;
			return false;
		}
	}
	
	/**
	 * The typed parameters below wrap an ObjectParameter and hand these calls on to it.
	 */
	abstract static class WrappedParameter implements IParameter {
		final ObjectParameter param;

		WrappedParameter(String name, Object defaultValue){
			param = new ObjectParameter(name, defaultValue);
		}

		public String getName(){
			return param.getName();		
		}
		
		public boolean isDefault(){
			return param.isDefault();
		}		
		
		public void restoreDefault(){
			param.restoreDefault();
		}

		public Object formatter(String nameValueSeparator){
			return param.formatter(nameValueSeparator);
		}
		
		public String toString(){
			return param.toString();
		}
	}
	
	public static class BooleanParameter extends WrappedParameter {
	
		public BooleanParameter(String name){
			// Defaulting to false means val() can unbox even when nothing was ever set.
			super(name, Boolean.FALSE);
		}
		
		public BooleanParameter(String name, Boolean defaultValue){
			super(name, defaultValue);
		}

		public Boolean set(Boolean value){
			// The wrapped parameter only receives Boolean values from this class, so the cast of
			// the previous value holds.
			return (Boolean) param.set(value);
		}
		
		public Boolean set(boolean value){
			return set(Boolean.valueOf(value));
		}
		
		public Boolean value(){
			return (Boolean) param.value();
		}
		
		public boolean val(){
			// Unboxing throws NullPointerException if the effective value is null, which happens
			// when a null default was passed and nothing was set.
			return value().booleanValue();
		}		
	}
	
	public static class IntegerParameter extends WrappedParameter {
	
		public IntegerParameter(String name){
			// With no default, val() throws NullPointerException until a value has been set.
			super(name, null);
		}
		
		public IntegerParameter(String name, int defaultValue){
			super(name, new Integer(defaultValue));
		}

		public Integer set(Integer value){
			return (Integer) param.set(value);
		}
		
		public Integer set(int value){
			return set(new Integer(value));
		}
		
		public Integer value(){
			return (Integer) param.value();
		}
		
		public int val(){
			return value().intValue();
		} 	
	}
	
	public static class LongParameter extends WrappedParameter {
	
		public LongParameter(String name){
			// As with IntegerParameter, val() on an unset parameter without a default throws
			// NullPointerException.
			super(name, null);
		}
		
		public LongParameter(String name, long defaultValue){
			super(name, new Long(defaultValue));
		}

		public Long set(Long value){
			return (Long) param.set(value);
		}
		
		public Long set(long value){
			return set(new Long(value));
		}
		
		public Long value(){
			return (Long) param.value();
		}
		
		public long val(){
			return value().longValue();
		} 	
	}
	
	public static class DoubleParameter extends WrappedParameter {
	
		public DoubleParameter(String name){
			super(name, null);
		}
		
		public DoubleParameter(String name, double defaultValue){
			super(name, new Double(defaultValue));
		}

		public Double set(Double value){
			return (Double) param.set(value);
		}
		
		public Double set(double value){
			return set(new Double(value));
		}
		
		public Double value(){
			return (Double) param.value();			
		}
		
		public double val(){
			return value().doubleValue();
		} 	
	}
	
	public static class StringParameter extends WrappedParameter {
	
		public StringParameter(String name){
			// A null default leaves value() returning null until a value is set.
			super(name, null);
		}
		
		public StringParameter(String name, String defaultValue){
			super(name, defaultValue);
		}

		public String set(String value){
			return (String) param.set(value);
		}
		
		public String value(){
			return (String) param.value();
		}
	}

}

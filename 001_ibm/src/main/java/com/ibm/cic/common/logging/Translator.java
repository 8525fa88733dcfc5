package com.ibm.cic.common.logging;

import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.InvalidRegistryObjectException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;

class Translator {
	
	/* Key-value pairs from the input stream */
	private Map inValueToKey;
	/* Key-value pairs from the output RB */
	private Map outKeyToValue;
	
	/* Patterns based on the inValueToKey map */
	private Map inValueToPattern;

	/* Output Locale */
	private Locale targetLocale;
	
	/* Generic Messages */
	private Class[] messages;
	
	/**
	 * Name of the registry extension point for exporting message classes
	 */
	public static final String EXPORT_MESSAGES = "exportMessages";  //$NON-NLS-1$
	
	public static final String CLASS = "class";  //$NON-NLS-1$
	
	/* Counters for pattern matches and recursion stops */
	private int numMatch = 0, numStops = 0;
	
	public Translator(Locale targetLocale) {
		getMessagesClasses();
		this.targetLocale = targetLocale;
		initializeMessageMap();
		initializePatternMap();
	}

	
	/**
	 * Get the run time extensions that contribute messages classes
	 *
	 */
	private void getMessagesClasses() {
		IExtensionRegistry er = Platform.getExtensionRegistry();
		IExtensionPoint ep = er.getExtensionPoint(ComIbmCicCommonCorePlugin.getPluginId(), EXPORT_MESSAGES);
		
		List messageClasses = new ArrayList();
		
		IExtension[] extensions = ep.getExtensions();
		for (int i = 0; i < extensions.length; i++) {
			String bundleId = extensions[i].getContributor().getName();
			Bundle bundle = Platform.getBundle(bundleId);
			IConfigurationElement[] ces = extensions[i].getConfigurationElements();
			for (int j = 0; j < ces.length; j++) {
				try {
					messageClasses.add(bundle.loadClass(ces[j].getAttribute(CLASS)));
				} catch (InvalidRegistryObjectException e) {
				} catch (ClassNotFoundException e) {
				}
			}
		}
		
		messages = (Class[]) messageClasses.toArray(new Class[messageClasses.size()]);
	}
	

	/**
	 * Initialize the pattern map, i.e. the set of message patterns
	 * expected in the log file.
	 * 
	 * Only messages containing at least one argument place holder get a
	 * pattern. Each place holder is replaced by a capturing group, and the
	 * whole message is surrounded by a leading and a trailing whitespace
	 * group, so that a match must cover the full text.
	 */
	private void initializePatternMap() {
		inValueToPattern = new HashMap(); /* {value->Pattern} */
		Pattern hasNLS = Pattern.compile("\\{\\d+\\}"); //$NON-NLS-1$
		Matcher m = hasNLS.matcher(""); //$NON-NLS-1$
		String re;
		for (Iterator it = inValueToKey.keySet().iterator(); it.hasNext();) {
			String nlsValue = (String) it.next();
			// The message is quoted as literal text, and each place holder closes the quote for
			// its group, so regex metacharacters in the message match only themselves.
			m = m.reset(Pattern.quote(nlsValue));
			if (m.find()) {
				m.reset();
				StringBuffer reBuf = new StringBuffer(m.replaceAll("\\\\E(.+)\\\\Q")); //$NON-NLS-1$
				// The whitespace groups make group 1 and the last group the surrounding
				// whitespace, so argument groups are 2 to groupCount()-1. For "Copied {0} to {1}"
				// the pattern is (\s*)\QCopied \E(.+)\Q to \E(.+)\Q\E(\s*) with four groups.
				reBuf.insert(0, "(\\s*)").append("(\\s*)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				re = reBuf.toString();
				try {
					inValueToPattern.put(nlsValue, Pattern.compile(re));
				} catch (PatternSyntaxException e) {
				}
			}
		}
	}
	

	/**
	 * Given a message concatenated with newline characters
	 * retranslate each line.
	 */
	public String retranslate(String inValue) {
		StringTokenizer tokenzier = new StringTokenizer(inValue, LogUtil.NEWLINE);
		StringBuffer result = new StringBuffer();
		while (tokenzier.hasMoreTokens()) {
			result.append(translate(tokenzier.nextToken(), 0));
			if (tokenzier.hasMoreTokens()) {
				result.append(LogUtil.NEWLINE);
			}
		}
		return result.toString();
	}


	/**
	 * Translate the given message from one locale to another.
	 * 
	 * If the message is a known value, its key's value in the target
	 * locale is returned. Otherwise the message is matched against the
	 * argument patterns; the matched arguments are translated recursively,
	 * reordered by the place holder indexes of the source message and bound
	 * into the target locale message.
	 */
	private String translate(String inValue, int depth) {

		// Arguments are translated recursively; depth 2 means an argument inside an argument is
		// returned unchanged.
		if (depth == 2) {
			// Limit recursion depth
			numStops++;
			return inValue;
		}
		
		String outValue = inValue.trim();

		// Lookup uses the untrimmed text, while the fallback result is trimmed.
		Object key = inValueToKey.get(inValue);
		if (key != null && outKeyToValue.containsKey(key)) {
			outValue = (String) outKeyToValue.get(key);
		} else {
			Matcher m;
			// HashMap order is not fixed, so when a line matches several patterns the chosen one
			// may vary.
			for (Iterator it = inValueToPattern.keySet().iterator(); it.hasNext();) {
				String value = (String) it.next();
				Pattern p = (Pattern) inValueToPattern.get(value);
				m = p.matcher(inValue);
				numMatch++;
				// More than two groups means at least one argument group besides the whitespace
				// groups.
				if (m.matches() && m.groupCount() > 2) {
					String leadWS  = m.group(1);
					String trailWS = m.group(m.groupCount());
					String[] groups = new String[m.groupCount()-2];
					// compare the arg groups recursively...
					for (int i=2; i<m.groupCount(); i++) {
						groups[i-2] = translate(m.group(i), depth + 1);
					}
					
					// Now translate it back for format; have to re-map!
					m.reset(value);
					numMatch++;
					if (m.matches()) {
						int[] order = new int[m.groupCount()-2];
						for (int i=2; i < m.groupCount(); i++) {
							String subOrder = m.group(i).trim();  
							// Strips the braces; "{1}" becomes 1. The captured place holder
							// indexes must lie between 0 and the argument count minus 1, or the
							// array store fails.
							subOrder = subOrder.substring(1, subOrder.length()-1);
							order[i-2] = Integer.parseInt(subOrder);
						}
					
						String[] orderedGroups = new String[m.groupCount()-2];
						for (int i=0; i<order.length; i++) {
							orderedGroups[order[i]] = groups[i];
						}
						
						// If the target properties lack this key, newMessage is null and is
						// appended as the text "null".
						String newMessage = (String) outKeyToValue.get(inValueToKey.get(value));
						StringBuffer message = new StringBuffer(leadWS);
						message.append(newMessage).append(trailWS);
						
						return NLS.bind(message.toString(), orderedGroups); 
					}
				}
			}
			return outValue; // No match
		}
		
		return outValue;
	}


	/**
	 *  The <code>inValueToKey</code> <code>Map</code> maps the values of
	 *  the public static non-final <code>String</code> fields of the
	 *  message classes to their field names.
	 *  
	 *  <code>outKeyToValue</code> maps the keys to the values of the
	 *  target locale message properties.
	 */
	private void initializeMessageMap() {

		inValueToKey = new HashMap(); /* {value->key} */
		outKeyToValue = new HashMap(); /* {key->value} */
		
		final int MOD_EXPECTED = Modifier.PUBLIC | Modifier.STATIC;
		final int MOD_MASK = MOD_EXPECTED | Modifier.FINAL;

		for (int i = 0; i < messages.length; i++) {
			Class message = messages[i];

			Field[] keys = message.getDeclaredFields();

			for (int j = 0; j < keys.length; j++) {
				Field key = keys[j];
				try {
					// Only public static non-final fields are used, which holds message fields but
					// excludes constants.
					if ((key.getModifiers() & MOD_MASK) != MOD_EXPECTED) {
						continue;
					}
					if (key.getType() == String.class) { // the value to build the key
						// A null argument is accepted for static fields.
						Object value = key.get(null);
						if (value != null) {
							inValueToKey.put(value, key.getName());
						}
					}
				} catch (IllegalAccessException e) {
					// ignore and continue
				}
			}
			
			// Load the out locale values
			try {
				ClassLoader loader = message.getClassLoader();
				String packagePath = message.getPackage().getName().replace('.', '/');

				String[] variants = buildVariants(packagePath + "/" + "messages", targetLocale);  //$NON-NLS-1$//$NON-NLS-2$
				
				for (int j = variants.length - 1; j >= 0; j--) {
					InputStream stream = loader.getResourceAsStream(variants[j]);
	
					if (stream != null) {
						Properties targetKeys = new Properties();
						targetKeys.load(stream);
						// Variants are loaded from least to most specific, so a more specific file
						// overrides the keys it holds and the others stay; for en_US that is
						// messages, then messages_en, then messages_en_US.
						outKeyToValue.putAll(targetKeys);
					}
				}
			} catch (IOException e) {
			}
		}
		
		// Must run before initializePatternMap, which builds patterns only from the keys left in
		// inValueToKey.
		removeBadKeys();
	}

	/**
	 * Remove patterns that will result in translation problems.
	 * This method generally stops the u/i from translating numbers
	 * into numbers and the like.
	 */
	private void removeBadKeys() {
		final String ARGUMENT = "\\{\\d+\\}"; //$NON-NLS-1$
		final String BAD_NUMERIC = "([\\{\\}0-9]|\\s)+"; //$NON-NLS-1$
		Set toRemove = new HashSet();
		for (Iterator it = inValueToKey.keySet().iterator(); it.hasNext();) {
			String in = (String) it.next();
			// Drops values made only of place holders, digits, braces or whitespace, such as "{0}"
			// or "{0} {1}", which would match almost any text.
			if (in.matches(ARGUMENT) || in.matches(BAD_NUMERIC)) {
				toRemove.add(in);
			}
		}
		for (Iterator it = toRemove.iterator(); it.hasNext();) {
			String in = (String) it.next();
			inValueToKey.remove(in);
		}
	}

	
	/**
	 * Build a list of resources to check for, from the most specific
	 * locale variant down to the plain properties file.
	 * 
	 * This version doesn't look for classes.
	 *
	 * @param root
	 * @param target
	 * @return
	 */
	private static String[] buildVariants(String root, Locale target) {
		final String EXTENSION = ".properties"; //$NON-NLS-1$
		String[] nlSuffixes = null;
		// Always true because nlSuffixes is set to null just above.
		if (nlSuffixes == null) {
			String nl = target.toString();

			ArrayList result = new ArrayList(4);
			while (true) {
				// For locale en_US this yields _en_US.properties, _en.properties and then
				// .properties.
				result.add('_' + nl + EXTENSION);
				int lastSeparator = nl.lastIndexOf('_');
				if (lastSeparator == -1) {
					result.add(EXTENSION);
					nlSuffixes = (String[]) result.toArray(new String[result.size()]);
					break;
				} else {
					nl = nl.substring(0, lastSeparator);
				}
			}
		}

		/* Build the variants for the root */
		root = root.replace('.', '/');
		String[] variants = new String[nlSuffixes.length];
		for (int i = 0; i < variants.length; i++) {
			variants[i] = root + nlSuffixes[i];
		}
		return variants;
	}
	
	public int getNumMatch() {
		return numMatch;
	}
	
	public int getNumStops() {
		return numStops;
	}
}

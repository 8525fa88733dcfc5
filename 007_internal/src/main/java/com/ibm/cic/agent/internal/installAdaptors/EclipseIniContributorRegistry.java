/*
 * Keeps a property-file registry of the launcher's VM location, VM arguments and program
 * arguments, so that contributions can be merged and written back through a
 * ConfigurationContributorEditor. initialize reads the editor's current values and splits each raw
 * argument into a name/value entry. It records them as a delta when load() returns true, and as
 * the existing baseline otherwise. Merging keeps the larger of two size values and takes the delta
 * value for everything else; applyMergedChanges then rebuilds raw argument strings from the merged
 * map. Program arguments share the map with VM arguments under keys prefixed with -programArgs.
 */
package com.ibm.cic.agent.internal.installAdaptors;

import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.PlatformUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class EclipseIniContributorRegistry extends AbstractPropertyContributorRegistry {

	/**
	 * Directory that relative -vm paths are resolved against when two VM locations are compared.
	 */
	private final File launcherLocation;

	public EclipseIniContributorRegistry(InstallContext context) {
		// Registry entries persist in eclipseIni.properties inside the adapter storage for
		// eclipse.
		super(new File(context.getAdapterStorage("eclipse"), "eclipseIni.properties")); //$NON-NLS-1$ //$NON-NLS-2$
		launcherLocation = PlatformUtils.getLauncherLocation(context.getInstallLocation());		
	}

	public void initialize(ConfigurationContributorEditor configurationEditor) throws CoreException {		
		String vmLocation = configurationEditor.getVMLocation();
		List programArgsList = configurationEditor.getProgramArgumentList();
		ArrayList vmArgList = configurationEditor.getVMArgList();

		// When load() returns true the editor's current values are recorded as a delta, otherwise
		// as the existing baseline.
		if (load()) {			
			addDelta(programArgsList, vmLocation, vmArgList);
		} else {
			addExisting(programArgsList, vmLocation, vmArgList);
		}
	}
	
	public void setVmLocation(Map contribution, String vmLocation) {
		contribution.put(VM_LOCATION_ARG, vmLocation);
	}

	/**
	 * Each VM argument becomes one entry keyed by its name, so a later argument with the same name
	 * replaces an earlier one; -Xmx256m then -Xmx512m leaves -Xmx mapped to 512m.
	 */
	public void addVmArgs(Map contribution, List vmArgs) {
		for (Iterator iter = vmArgs.iterator(); iter.hasNext();) {
			String rawArgs = (String) iter.next();
			String[] nameAndValue = getArgNameAndValue(rawArgs);
			contribution.put(nameAndValue[0], nameAndValue[1]);
		}
	}

	/**
	 * Tokens used by splitProgramArgs; HYPHEN and QUOTE are held as ints and compared against
	 * chars cast to int.
	 */
	static String EMPTY_STR = "";	 //$NON-NLS-1$
	static String DELIMITER = " ";  //$NON-NLS-1$
	static String DELIMITER_HYPHEN = " -"; //$NON-NLS-1$
	static int HYPHEN = '-';
	static int QUOTE = '\"';
	
	/**
	 * Parses a flat program-argument string into option names and values in order of appearance;
	 * -clean -data "C:/my ws" -nl en gives -clean to empty, -data to C:/my ws and -nl to en.
	 */
	private Map<String, String> splitProgramArgs(String programArgsStr){
		Map<String, String> programArgs = new LinkedHashMap<String, String>();
		// A null string yields an empty map, and characters other than a hyphen at an option start
		// are skipped by the loop.
		for(int i = 0 ; programArgsStr != null && i<programArgsStr.length();i++) {
			if((int)programArgsStr.charAt(i)== HYPHEN) {
				String optionName = null;
				String optionValue = null;
				if(programArgsStr.indexOf(DELIMITER, i)>0) {
					optionName = programArgsStr.substring(i, (programArgsStr.indexOf(DELIMITER,i)));	
				}else {
					optionName = programArgsStr.substring(i);
				}
				// Moves i past the name and the single space after it; i may now pass the end when
				// the name closed the string.
				i = i + optionName.length() + 1 ; // +1 for space
				if(i < programArgsStr.length() && (int)programArgsStr.charAt(i)!=HYPHEN) {
					// A quoted value runs to the next quote with both quotes dropped, and i then
					// lands just after the closing quote.
					if ((int)programArgsStr.charAt(i) == QUOTE) {
						optionValue = programArgsStr.substring(i+1, (programArgsStr.indexOf(QUOTE, i+1)));
						i = i + optionValue.length()+2;
					}else {
						// An unquoted value runs until the next space followed by a hyphen, so it
						// may contain spaces: -title My App -nl en gives -title the value My App.
						if(programArgsStr.indexOf(DELIMITER_HYPHEN, i)>0) {
							optionValue = programArgsStr.substring(i,(programArgsStr.indexOf(DELIMITER_HYPHEN, i)));
						}else {
							optionValue = programArgsStr.substring(i);
						}
						i = i + optionValue.length();
					}
					programArgs.put(optionName.trim(), optionValue.trim());
				}else {
					// Steps back one so the loop's i++ lands on the next option's hyphen; an
					// option followed directly by another option, or ending the string, maps to
					// the empty string.
					i--;
					programArgs.put(optionName, EMPTY_STR);
				}
			}
		}
		return programArgs;
	}

	public void addProgramArgs(Map contribution, List programArgs) {
		if (programArgs == null || programArgs.size() == 0) {
			return;
		}
				
		// Non-empty entries are joined with single spaces, so the entries -data and C:/ws become
		// -data C:/ws before parsing; a null or empty list leaves the contribution unchanged.
		String progArgsStr = EMPTY_STR;
		for (Iterator iter = programArgs.iterator(); iter.hasNext();) {
			String rawArgs = (String) iter.next();
			if (rawArgs.length() > 0) {
				if (progArgsStr.length() == 0) {
					progArgsStr = rawArgs;
				} else {
					progArgsStr = progArgsStr + " " + rawArgs; //$NON-NLS-1$
				}
			}
		}
		addProgramArgs(contribution, progArgsStr);
	}

	/**
	 * Each parsed option is stored under the -programArgs prefix joined to its name, such as
	 * -programArgs-data mapping to C:/ws, keeping program arguments apart from VM arguments in one
	 * map.
	 */
	private void addProgramArgs(Map contribution, String progArgsStr) {
		Map<String, String> programArgs = splitProgramArgs(progArgsStr);		
		for(Map.Entry<String, String> arg : programArgs.entrySet()) {
			contribution.put(new StringBuilder(PROGRAM_ARGS).append(arg.getKey()).toString(), arg.getValue());
		}		
	}

	/**
	 * All three getters read getMergedRegistry and write the result back to the editor.
	 */
	public void applyMergedChanges(ConfigurationContributorEditor configurationEditor) {
		configurationEditor.setProgramArgumentList(getProgramArgsList());
		configurationEditor.setVMLocation(getVmLocation());
		configurationEditor.setVMArgList(getVmArgList());
	}

	/**
	 * An insertion-ordered map, so entries iterate in the order their keys were first put.
	 */
	protected Map createMergedPropertyMap() {
		return new LinkedHashMap();
	}

	protected String getMergedValue(String key, String baselineValue, String deltaValue) {
		if (key.startsWith(PROGRAM_ARGS)) {
			// program args always take the new value.
			return deltaValue;
		}

		// For size options the larger value wins whichever side it comes from; a baseline -Xmx of
		// 1024m against a delta of 512m keeps 1024m.
		if (isSizeArg(key)) {
			return maxSize(deltaValue, baselineValue);
		}
		return deltaValue;
	}

	/**
	 * Emits each option name and then, only when its value is non-empty, the value as a separate
	 * entry; -programArgs-data mapped to C:/ws gives -data, C:/ws, and quotes dropped while
	 * parsing are not restored.
	 */
	private ArrayList getProgramArgsList() {
		Map registry = getMergedRegistry();

		ArrayList argsList = new ArrayList();
		for (Iterator iter = registry.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			String key = (String) entry.getKey();
			if (key.startsWith(PROGRAM_ARGS)) {
				argsList.add(key.substring(PROGRAM_ARGS.length()));
				Object value = entry.getValue();
				if (value != null && !EMPTY_STR.equals(value)) {
					argsList.add(entry.getValue());
				}
			}
		}
		return argsList;
	}

	private String getVmLocation() {
		Map registry = getMergedRegistry();
		return (String) registry.get(VM_LOCATION_ARG);
	}

	/**
	 * Rebuilds raw VM arguments from every entry that is neither the -vm location nor a program
	 * argument, using getRawArg to reverse getArgNameAndValue.
	 */
	private ArrayList getVmArgList() {
		Map registry = getMergedRegistry();
		ArrayList list = new ArrayList(registry.size());
		for (Iterator iter = registry.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			String key = (String) entry.getKey();
			if (key.equals(VM_LOCATION_ARG) || key.startsWith(PROGRAM_ARGS)) {
				continue;
			}
			String value = (String) entry.getValue();
			String rawArg = getRawArg(key, value);
			list.add(rawArg);
		}
		return list;
	}

	/**
	 * Builds a contribution from the editor's values and records it as a delta even when all of
	 * them are empty.
	 */
	private void addDelta(List programRawArgs, String vmLocation, List vmRawArgs) throws CoreException {
		Map current = createNewContribution();
		if (vmLocation != null) {
			current.put(VM_LOCATION_ARG, vmLocation);
		}
		addProgramArgs(current, programRawArgs);
		addVmArgs(current, vmRawArgs);
			
		addDelta(current);
	}

	private void addExisting(List programRawArgs, String vmLocation, List vmRawArgs) throws CoreException {
		// Nothing is recorded as existing when there is no VM location and both argument lists are
		// empty.
		if ((vmLocation != null) || (vmRawArgs.size() != 0) || (programRawArgs.size() != 0)) {

			Map current = createNewContribution();
			if (vmLocation != null) {
				current.put(VM_LOCATION_ARG, vmLocation);
			}
			addProgramArgs(current, programRawArgs);
			addVmArgs(current, vmRawArgs);
				
			addExisting(current);
		}
	}

	private static final String VM_LOCATION_ARG = "-vm"; //$NON-NLS-1$
	private static final String PROGRAM_ARGS = "-programArgs"; //$NON-NLS-1$
	/**
	 * indexOfNumberArgValue takes the first listed name that fits, so longer names such as -Xmso
	 * and -Xmns precede -Xms and -Xmn; otherwise -Xmso64k would split as -Xms with value o64k.
	 */
	private static final String SIZE_ARGS[] = {
		"-Xmso", //$NON-NLS-1$
		"-Xms", //$NON-NLS-1$
		"-Xmx", //$NON-NLS-1$
		"-Xoss", //$NON-NLS-1$
		"-Xss", //$NON-NLS-1$
		"-Xmca", //$NON-NLS-1$
		"-Xmco", //$NON-NLS-1$
		"-Xmns", //$NON-NLS-1$
		"-Xmnx", //$NON-NLS-1$
		"-Xmn", //$NON-NLS-1$
		"-Xmos", //$NON-NLS-1$
		"-Xmox", //$NON-NLS-1$
		"-Xmoi", //$NON-NLS-1$
		"-Xmo", //$NON-NLS-1$
		"-Xmrx", //$NON-NLS-1$
		"-Xmr", //$NON-NLS-1$
		"-Xiss", //$NON-NLS-1$
		"-Xscmx", //$NON-NLS-1$
		"-Xmine", //$NON-NLS-1$
		"-Xmaxe", //$NON-NLS-1$
		"-XX:MaxPermSize" //$NON-NLS-1$
	};
	private static final HashSet SIZE_ARGS_SET = new HashSet(Arrays.asList(SIZE_ARGS));
	/**
	 * Numeric options whose value is not a size: they split at the name's length like size options
	 * but are not merged by maxSize.
	 */
	private static final String NUMBER_ARGS[] = {
		"-Xminf", //$NON-NLS-1$
		"-Xmaxf", //$NON-NLS-1$
		"-Xgcthreads" //$NON-NLS-1$
	};
	private static final HashSet NUMBER_ARGS_SET = new HashSet(Arrays.asList(NUMBER_ARGS));

	/**
	 * Get arg name and value where -D and extension option names can be completely separated from their values, while -X
	 * names can't.
	 * 
	 * @param rawArg
	 * @return name and value where value may be empty.
	 */
	private String[] getArgNameAndValue(String rawArg) {
		String[] nameAndValue = new String[] { rawArg, "" }; //$NON-NLS-1$
		// For -D and -XX: the value follows the first '='; without one the whole argument is the
		// name and the value is empty, while -XX:MaxPermSize=256m gives -XX:MaxPermSize and 256m.
		if (rawArg.startsWith("-D") || rawArg.startsWith("-XX:")) { //$NON-NLS-1$ //$NON-NLS-2$
			int i = rawArg.indexOf('=');
			if (i > 0) {
				nameAndValue[0] = rawArg.substring(0, i);
				nameAndValue[1] = rawArg.substring(i + 1);
			}
		} else if (rawArg.startsWith("-X")) { //$NON-NLS-1$			
			// Other -X options try the known numeric names first, so -Xmx512m gives -Xmx and 512m;
			// only then do they split at the first colon, so -Xshareclasses:name=x gives
			// -Xshareclasses and name=x. Anything else stays whole with an empty value.
			if (!getNumberArgNameAndValue(rawArg, nameAndValue)) {
				int i = rawArg.indexOf(':');
				if (i > 0) {
					nameAndValue[0] = rawArg.substring(0, i);
					nameAndValue[1] = rawArg.substring(i + 1);
				}
			}
		}
		return nameAndValue;
	}

	/**
	 * Inverse of getArgNameAndValue: numeric -X values are appended directly, other -X values
	 * after ':', and -D or -XX: values after '='; an empty value yields just the name.
	 */
	private String getRawArg(String name, String value) {
		String rawArg;
		if (name.startsWith("-D") || name.startsWith("-XX:")) { //$NON-NLS-1$ //$NON-NLS-2$
			if (value.length() == 0) {
				rawArg = name;
			} else {
				rawArg = name + '=' + value;
			}
		} else if (name.startsWith("-X")) { //$NON-NLS-1$
			if (isNumberArg(name)) {
				rawArg = name + value;
			} else {
				if (value.length() == 0) {
					rawArg = name;
				} else {
					rawArg = name + ':' + value;
				}
			}
		} else {
			// extension option without any value allowed or specified.
			assert (value.length() == 0);
			rawArg = name;
		}
		return rawArg;
	}

	/**
	 * Returns true and fills nameAndValue when rawArg starts with a size or number option name,
	 * splitting right after that name.
	 */
	private boolean getNumberArgNameAndValue(String rawArg, String[] nameAndValue) {
		int i = indexOfNumberArgValue(rawArg, SIZE_ARGS);
		if (i > 0) {
			nameAndValue[0] = rawArg.substring(0, i);
			nameAndValue[1] = rawArg.substring(i);
			return true;
		}
		i = indexOfNumberArgValue(rawArg, NUMBER_ARGS);
		if (i > 0) {
			nameAndValue[0] = rawArg.substring(0, i);
			nameAndValue[1] = rawArg.substring(i);
			return true;
		}
		return false;
	}

	/**
	 * Returns the length of the first listed name that rawArg starts with, or -1 when none does.
	 */
	private int indexOfNumberArgValue(String rawArg, String[] numberArgs) {
		for (String numberArg : numberArgs) {
			if (rawArg.startsWith(numberArg)) {
				return numberArg.length();
			}
		}
		return -1;
	}

	private boolean isSizeArg(String arg) {
		return SIZE_ARGS_SET.contains(arg);
	}

	private boolean isNumberArg(String arg) {
		return NUMBER_ARGS_SET.contains(arg) || isSizeArg(arg);

	}

	/**
	 * On a tie the second argument is returned, which getMergedValue passes as the baseline; 512m
	 * and 524288k both parse to 536870912, so the baseline is kept.
	 */
	private String maxSize(String size1, String size2) {
		long i1 = parseSize(size1);
		long i2 = parseSize(size2);
		return i1 > i2 ? size1 : size2;
	}

	/**
	 * Converts a size to bytes: a trailing m or k in either case multiplies by 1024*1024 or 1024,
	 * and other values parse as plain integers. Empty or unparsable values, including ones with
	 * any other suffix such as 2g, count as 0.
	 */
	private long parseSize(String size) {
		if (size.length() == 0) {
			return 0;
		}
		char c = Character.toLowerCase(size.charAt(size.length() - 1));
		int result;
		try {
			if (c == 'm' || c == 'k') {
				result = Integer.parseInt(size.substring(0, size.length() - 1));
			} else {
				result = Integer.parseInt(size);
			}
		} catch (NumberFormatException e) {
			// not an error.
			return 0;
		}
		if (c == 'm') {
			// The long multipliers keep the product from overflowing int, so 4096m gives
			// 4294967296.
			return result * 1024L * 1024L;
		} else if (c == 'k') {
			return result * 1024L;
		}
		return result;
	}

	protected boolean argMergedValueEquals(String args, String mergedValue, String currentValue) {
		// Two nulls count as equal; one null against a value counts as different.
		if (mergedValue == null || currentValue == null) {
			return mergedValue == null && currentValue == null;
		}

		// VM locations match when they name the same canonical file, with relative paths resolved
		// against the launcher location.
		if (VM_LOCATION_ARG.equals(args)) {
			return FileUtil.filesAreSame(getCanonicalVmLocation(mergedValue), getCanonicalVmLocation(currentValue));
		} else {
			boolean same = super.argMergedValueEquals(args, mergedValue, currentValue);

			// Program arguments that differ as text are compared again through argValueEquals,
			// with the prefix stripped from the name.
			if (!same && args.startsWith(PROGRAM_ARGS)) {
				return argValueEquals(args.substring(PROGRAM_ARGS.length()), mergedValue, currentValue);
			}

			return same;
		}
	}

	private boolean argValueEquals(String argName, String value1, String value2) {

		IPath path1 = new Path(value1);
		IPath path2 = new Path(value2);
		if ((path1.segmentCount() > 1) || (path2.segmentCount() > 1)) {
			// multi-segment values are compared as paths.
			return path1.equals(path2);
		} else {
			// single-segment values are compared as plain strings.
			return value1.equals(value2);
		}
	}

	/**
	 * A stored contribution may hold all program arguments as one string under the bare
	 * -programArgs key. That string is split into per-option keys in the same map, the combined
	 * key is removed, and the same map is returned.
	 */
	protected Map fixupContribution(Map contribution) {
		String progArgs = (String) contribution.get(PROGRAM_ARGS);
		if (progArgs != null) {
			addProgramArgs(contribution, (String) contribution.get(PROGRAM_ARGS));
			contribution.remove(PROGRAM_ARGS);
		}
		return contribution;
	}

	private File getCanonicalVmLocation(String vmLocation) {
		File f = new File(vmLocation);
		if (!f.isAbsolute()) {
			f = new File(launcherLocation, vmLocation);
		}
		return FileUtil.getCanonicalFile(f);

	}


}

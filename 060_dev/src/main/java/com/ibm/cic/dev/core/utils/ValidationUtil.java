package com.ibm.cic.dev.core.utils;

import com.ibm.cic.dev.core.tools.DevCoreTools;

import com.ibm.cic.dev.core.Messages;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Pattern;

import org.osgi.framework.Version;

/**
 * Utility methods related to validations.
 */
public final class ValidationUtil {
	
	private ValidationUtil() {} 
	
	/*
	 * Regex pattern compiles used to identify valid Offering Ranges and IDs.
	 */
	private static final Pattern OfferingRangePattern = Pattern.compile("[\\[\\(]?(\\d)+\\.(\\d)+\\.(\\d)+(\\.(\\w)+)?(,[ \\t]*(\\d)+\\.(\\d)+\\.(\\d)+(\\.(\\w)+)?)?[\\]\\)]?"); //$NON-NLS-1$
	/**
	 * Dot-separated segments of word characters, '_', '$' or '-'. Leading, trailing or doubled
	 * dots fail, for example "a..b".
	 */
	private static final Pattern OfferingIdPattern = Pattern.compile("([_$\\-\\w]+)(\\.[_$\\-\\w]+)*"); //$NON-NLS-1$
	
	/*
	 * Checks if the input String is a valid Offering Id.	(e.g. offering0.valid_id-name$1)
	 * 
	 * @param offeringId String to validate.
	 * @return true if the input String matches the Offering Id format, otherwise false.
	 */
	public static boolean isValidOfferingId(String offeringId) {
		if(offeringId == null) { return false; }
		return OfferingIdPattern.matcher(offeringId).matches();
	}
	
	/*
	 * Checks if the input String is a valid Offering Version Range.	[1.0.0,1.0.1), (1.1.0,1.1.1], 1.0.0, etc
	 * 
	 * @param versionRange String to validate.
	 * @return true if the input String matches the Version Range format, otherwise false.
	 */
	public static boolean isValidOfferingRange(String versionRange) {
		if(versionRange == null) { return false; }
		boolean isValid = true;
		
		boolean startInclusive = versionRange.startsWith("[");  //$NON-NLS-1$
		boolean exclusiveStart = versionRange.startsWith("(");  //$NON-NLS-1$
		boolean endInclusive = versionRange.endsWith("]");  //$NON-NLS-1$
		boolean exclusiveEnd = versionRange.endsWith(")"); //$NON-NLS-1$
		
		// Check that the range has either both a start and an end bracket or neither
		isValid = !((startInclusive || exclusiveStart) ^ (endInclusive || exclusiveEnd));

		if(isValid) {
			// Accepts one version or two joined by a comma, each major.minor.micro with an
			// optional word qualifier. Spaces or tabs may follow the comma.
			isValid = OfferingRangePattern.matcher(versionRange).matches();
		}
		
		// Validate the version numbers. ex: 1.00.00 is not allowed
		if(isValid) {
			int rangeLength = versionRange.length();
			// Strip any brackets before splitting into versions.
			int versionStartIndex = startInclusive || exclusiveStart ? 1 : 0;
			int versionEndIndex = endInclusive || exclusiveEnd ? rangeLength -1 : rangeLength;
			String range = versionRange.substring(versionStartIndex, versionEndIndex);
			String versions[] = range.split(","); //$NON-NLS-1$
			for(String version : versions) {
				// Trimmed because the pattern allows whitespace after the comma.
				String parts[] = version.trim().split("\\."); //$NON-NLS-1$
				int versionIndex = 0;
				for(String part : parts) {
					// Only major, minor and micro must be in canonical form. "00" parses to 0, and
					// "0" is not "00", so "1.00.0" fails. The qualifier is not checked.
					if(versionIndex < 3) {
						int integer = Integer.parseInt(part);
						if(!(part.equals(String.valueOf(integer)))) { return false; }
					}
					versionIndex++;
				}
			}
		}
		
		return isValid;
	}
	
	/*
	 * Validates the version of the form major.minor[.service][.qualifier], using OSGi's Version class.
	 * 
	 * @param version String to validate.
	 * @return true if the input String matches the Version format an false otherwise
	 * 
	 * @see org.osgi.framework.Version
	 */
	public static boolean isValidVersion(String version) {
		if(version != null) {
			try {
				new Version(version);
			} catch (IllegalArgumentException e) {
				return false;
			}
			return true;
		}
		return false;
	}
	
	/*
	 * Validates the version of the form major.minor.service.qualifier (e.g. 1.0.0.1290976837489) using OSGi's Version class.
	 * An efd version requires a qualifier.
	 * 
	 * @param version String to validate.
	 * @return true if the input String matches a valid Version format (must have a qualifier) an false otherwise
	 * 
	 * @see org.osgi.framework.Version
	 */
	public static boolean isValidEfdVersion(String version) {
		if(isValidVersion(version)) {
			// Require the qualifier
			if(isLongNumber((new Version(version)).getQualifier())) {
				return true;
			}
		}
		return false;
	}
	
	private static boolean isLongNumber(String string) {
		try {
			Long.parseLong(string);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
	
	/*
	 * Try to verify that the given version is a valid EFD version.
	 * If it valid then return true. If not, then check if the efdversion is valid an return true if it is.
	 * 
	 * @return true if the input String matches a valid EFD Version format.
	 * 
	 * @see org.osgi.framework.Version
	 */
	public static boolean validateEfdVersion(String displayableVersion, String efdVersion) {
		// The displayable version is tried first. The EFD version counts only when that one fails.
		return isValidEfdVersion(displayableVersion) || (efdVersion != null && isValidEfdVersion(efdVersion));
	}
	
	/*
	 * Validates whether the input String is a number.
	 * 
	 * @param String to test for number format.
	 * @return true if the input String is a valid number.
	 * 
	 * @see java.lang.Integer
	 */
	public static boolean isNumber(String string) {
		if(string != null) {
			try {
				// Integer.parseInt accepts a leading '+' or '-' and rejects whitespace and values
				// outside the int range.
				Integer.parseInt(string);
				return true;
			} catch (NumberFormatException e) {}
		}		
		return false;
	}
	
	/**
	 * Validates whether the input String is a URL with the HTTP protocol. Returns an error message
	 * if there is an error, otherwise return null if the input String matches the HTTP format.
	 * 
	 * @param url String to validate
	 * @return String of an error message of the error, otherwise null if valid.
	 */
	public static String validateHTTPUrl(String url) {
		// url must be non-null. Anything shorter than 6 characters is rejected before the scheme
		// test.
		if(url.length() < 6) {
			return Messages.ValidationUtil_notHTTPorHTTPS;
		}
		
		if(DevCoreTools.isHTTPUrl(url)) {
			// Validate the url
			try {
				URL fFinalURL = new URL(url);
				String host = fFinalURL.getHost();
				if (host.length() < 1) { return Messages.ValidationUtil_missingHost; }
			} catch (MalformedURLException e) {
				return Messages.ValidationUtil_malformedURL; /* URL is not valid */
			}
		} else {
			return Messages.ValidationUtil_notHTTPorHTTPS;
		}
		
		return null;
	}
	
	/*
	 * Validates whether the input String is a semicolon delimited list of HTTP or FTP protocol urls.
	 * 
	 * Example: http://host.example:1234;https://host.example:1234/directory;https://host.example:1234/directory/subdirectory
	 * 
	 * @param serviceRepositories String to validate.
	 * @return true if the input String is a valid semicolon delimited list of urls, otherwise false.
	 */
	public static boolean isValidServiceRepositoriesList(String serviceRepositories) {
		// Null or empty counts as valid. split drops trailing empty items, so "a;" is treated like
		// "a", while "a;;b" yields an empty item that fails.
		if(!StringUtil.isEmpty(serviceRepositories)) {
			String serviceRepositoryItems[] = serviceRepositories.split(";"); //$NON-NLS-1$
			for(String serviceRepository : serviceRepositoryItems) {
				// Each item is trimmed, so spaces around ';' are allowed.
				String error = validateRepositoryUrl(serviceRepository.trim());
				if(error != null) { return false; }
			}
		}
		return true;
	}
	
	/**
	 * Validates the string by checking that it is an HTTP or FTP URL. Returns an error message
	 * if there is an error, otherwise return null if the input String matches the HTTP or FTP format.
	 * 
	 * @param url String to validate
	 * @return String of an error message of the error, otherwise null if valid.
	 */
	public static String validateRepositoryUrl(String url) {
		// Short non-null strings are rejected before the scheme test.
		if(url != null && url.length() < 6) {
			return Messages.ValidationUtil_notHTTPorHTTPS;
		}
		
		if(DevCoreTools.isURL(url)) {
			// Validate the url
			try {
				URL fFinalURL = new URL(url);
				String host = fFinalURL.getHost();
				if (host.length() < 1) { return Messages.ValidationUtil_missingHost; }
			} catch (MalformedURLException e) {
				return Messages.ValidationUtil_malformedURL; /* URL is not valid */
			}
		} else {
			return Messages.ValidationUtil_notHTTPorHTTPSorFTP;
		}
		
		return null;
	}
}

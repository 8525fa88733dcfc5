package com.ibm.cic.author.ros.core;

import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.logging.ExceptionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

/**
 * A class holding commonly used names and commonly used simple algorithms to
 * manipulate those names.
 */
public class Nomenclature
{

    /**
     * A series of private static constants
     */
    
    private static final String COMMA_SPACE = ", "; //$NON-NLS-1$
    private static final String COMMA = ","; //$NON-NLS-1$
    private static final String PEK_LICENSE = ".pek.license";//$NON-NLS-1$
	private static final String PROPERTIES = ".properties";//$NON-NLS-1$
    private static final String MESSAGES_ = "messages_";//$NON-NLS-1$
    private static final String MESSAGES_PROPERTIES = "messages.properties";//$NON-NLS-1$
    private static final String PATH_ROOT_NIX = "/opt/"; //$NON-NLS-1$
    private static final char SEP_NIX = '/'; //$NON-NLS-1$
    private static final String PATH_ROOT_WIN = "${specialFolder:PROGRAM_FILES}\\"; //$NON-NLS-1$
    private static final char SEP_WIN = '\\'; //$NON-NLS-1$
    private static final String COM_DOT = "com."; //$NON-NLS-1$
    private static final String FILE_EXT_OFFERING = ".offering"; //$NON-NLS-1$

    /**
     * The property key "pu.version".
     */
    public static final String PU_VERSION = "pu.version" ; //$NON-NLS-1$
    
    /** 
     * Tolerance range of '0.0.0'.
     */
    public static final String WILDCARD_TOLERANCE = "[0.0.0,0.0.0]"; //$NON-NLS-1$

    /**
     * The string "qualifier"
     */
    public static final String QUALIFIER="qualifier"; //$NON-NLS-1$
    
    public static final String WILDCARD_VERSION = "0.0.0"; //$NON-NLS-1$
    
    /**
     * The version string "1.0.0.qualifier"
     */
    public static final String DEF_VER_W_QUALIFIER = "1.0.0.qualifier"; //$NON-NLS-1$

    /**
     * The ".off" extension for an offering file
     */
    public static final String EXT_OFF=".off"; //$NON-NLS-1$

    /**
     * The ".asy" extension for an assembly file
     */
    public static final String EXT_ASSEM=".asy"; //$NON-NLS-1$

    /**
     * The ".shu" file extension
     */
    public static final String EXT_SHU=".shu"; //$NON-NLS-1$

    /**
     * Returns the string &lt;offeringID&gt;.off
     *
     * @param id
     *            an offering ID
     * @return
     */
    public static String toOfferingFileName(String id)
    {
        // A null id throws NullPointerException here, whereas toSUFileName appends it as the text
        // "null".
        StringBuffer buffer = new StringBuffer(id);
        buffer.append(EXT_OFF);
        return buffer.toString();
    }

    /**
     * Returns the string &lt;assemblyID&gt;.asy
     *
     * @param id
     *            an assembly ID
     * @return
     */
    public static String toAssemblyFileName(String id)
    {
        StringBuffer buffer = new StringBuffer(id);
        buffer.append(EXT_ASSEM);
        return buffer.toString();
    }

    /**
     * Returns the string &lt;id&gt;.shu
     *
     * @param id
     *            an ID
     * @return
     */
    public static String toSUFileName(String id)
    {
        // Uses append, so a null id yields "null.shu" instead of throwing.
        StringBuffer buf = new StringBuffer();
        buf.append(id);
        buf.append(EXT_SHU);
        return buf.toString();
    }

    /**
     * Compute a Id string of the form com.&lt;vendor&gt;.&lt;product&gt;<p>
     *
     * Spaces are replaced by dots and both names are lower-cased.
     *
     * @param vendor
     *            The vendor name
     * @param product
     *            The product name
     * @return
     */
    public static String toId(String vendor, String product)
    {
        // Example: toId("Acme Corp", "My Tool") gives "com.acme.corp.my.tool". Lowercasing uses
        // the default locale, and a null argument throws NullPointerException.
        StringBuffer ret = new StringBuffer(COM_DOT);
        vendor=vendor.replace(' ','.');
        product=product.replace(' ','.');
        vendor=vendor.toLowerCase();
        product=product.toLowerCase();
        ret.append(vendor);
        ret.append('.');
        ret.append(product);
        return ret.toString();
    }

    /**
     * Compute an installation path-name appropriate for Windows platforms.
     * This path will look like "${specialFolder:PROGRAM_FILES}\VENDOR\OFFERING",
     * where ${...} is the Windows Program Files dir, VENDOR and OFFERING
     * are the first and second function arguments.
     *
     * @param vendor
     *            The vendor name
     * @param offering
     *            The product name
     * @return
     */
    public static String instPathWin32(String vendor, String offering)
    {
        // Spaces are kept in both names. Example: ("Acme Corp", "Tool") gives
        // "${specialFolder:PROGRAM_FILES}\Acme Corp\Tool", with the variable left unexpanded.
        StringBuffer buf = new StringBuffer(PATH_ROOT_WIN);
        buf.append(vendor);
        buf.append(SEP_WIN);
        buf.append(offering);
        return buf.toString();
    }

    /**
     * Compute an installation path-name appropriate for Unix/Linux/Mac platforms.
     * This path will look like "/opt/VENDOR/OFFERING", where
     * VENDOR and OFFERING are the first and second function arguments.
     *
     * @param vendor
     *            The vendor name
     * @param offering
     *            The product name
     * @return
     */
    public static String instPathNix(String vendor, String offering)
    {
        // Only the vendor loses its spaces; the offering is appended as given. Example: ("Acme
        // Corp", "My Tool") gives "/opt/Acme_Corp/My Tool".
        StringBuffer buf = new StringBuffer(PATH_ROOT_NIX);

        //ensure no spaces in vendor name, this is more valid name for install path
        vendor = vendor.replace(' ', '_');
        buf.append(vendor);
        buf.append(SEP_NIX);
        buf.append(offering);
        return buf.toString();
    }

    /**
     * Returns true if the string is null or empty
     *
     * @param str
     *            String to test for "emptyness"
     * @return True if the string is null or empty
     */
    public static boolean isEmpty(String str)
    {
        if (str == null || str.length() < 1) return true;
        return false;
    }


    /**
     * Compute a repository element name for an offering.  This name will
     * look like &lt;offeringID&gt;_&lt;version&gt;.offering
     *
     * @param offering
     *            The offering
     * @return
     */
    public static String toRepoName(IOffering offering)
    {
        StringBuffer buf = new StringBuffer();
        // Result is identity, underscore, version, then ".offering", each using its own
        // toString().
        buf.append(offering.getIdentity().toString());
        buf.append('_');
        buf.append(offering.getVersion().toString());
        buf.append(FILE_EXT_OFFERING);
        return buf.toString();
    }
    
    /**
     * Converts a String array of local code into a single String of form:<p> 
     * lc1, lc2, lc3, .....<p>
     * @return
     */
    public static String toLocalPropertyString(String[] localCodes){
        StringBuffer buf = new StringBuffer();
        // The separator goes only between elements, so an empty array gives "" and {"en", "fr"}
        // gives "en, fr", which toLocaleCode splits back.
        for(int i = 0; i < localCodes.length; i++){
            buf.append(localCodes[i]);
            if( i<localCodes.length-1){
                buf.append(COMMA_SPACE);
            }
        }
        return buf.toString();
    }
    
    /**
     * Converts <code>localePropertyValue</code> to a list of localeCode.
     * Assumes that <code>localePropertyValue</code> has a value of form:<br>
     * 	lc1, lc2, lc3, .....
     */
    public static List toLocaleCode (String localePropertyValue){
        List codes = new ArrayList();
        // Splits on commas only. Consecutive commas yield no token, so "en,,fr" gives [en, fr]. A
        // blank between commas, as in "en, ,fr", yields an empty string after trimming.
        StringTokenizer tokenizer = new StringTokenizer(localePropertyValue, COMMA);
        while (tokenizer.hasMoreTokens()){
            String token = tokenizer.nextToken();
            codes.add(token.trim());
        }
        return codes;
    }
    
    /**
     * Compute the message property file name.
     * @return file name of a message property.  For example, <code>messages_fr.properties</code>,
     * or <code>messages.properties</code> for the locale "en".
     * 
     * The file name is case-sensitive
     * 
     */
    public static String getMessageFileName(String locale){
    	//The default locale is always "en"
    	if ("en".equals(locale)){ //$NON-NLS-1$
    		return MESSAGES_PROPERTIES;
    	}
    	// Only the exact, lower-case "en" maps to the default file. "fr" gives
    	// "messages_fr.properties", "EN" gives "messages_EN.properties", and null gives
    	// "messages_null.properties".
    	StringBuffer buf = new StringBuffer();
    	buf.append(MESSAGES_);
        buf.append(locale);
        buf.append(PROPERTIES);
        return buf.toString();
    }
    
    
    /**
     * Example: "com.acme.tool" gives "com.acme.tool.pek.license".
     */
    public static String getPEKLicenseTextPluginName(String offeringName){
        StringBuffer buf = new StringBuffer(offeringName);
        buf.append(PEK_LICENSE);
        return buf.toString();
    }

    /**
     * Returns a version range corresponding to:
     * [v.maj.0.0, (v.maj +1).0.0) from the input version.
     *
     * @param inputVersion the version whose tolerance range needs to be obtained
     *
     * @return A string representation of the major matching range, or null if
     *         the input version cannot be parsed
     */
    public static String majorMatchTolerance(String inputVersion) {
    	// Construct the input version; catch version conversion exceptions
    	try {
    		// A malformed version string throws IllegalArgumentException, which is turned into a
    		// null result below.
    		Version v = new Version(inputVersion);
    		
    		// Minor, micro and qualifier are dropped. Example: "2.5.1.v1" gives the range from
    		// 2.0.0 inclusive to 3.0.0 exclusive.
    		Version low = new Version(v.getMajor(),0,0);
    		Version high = new Version(v.getMajor()+1,0,0);
    		VersionRange range = new VersionRange(low,true,high,false);
    		
    		return range.toString();
    	}
    	catch(IllegalArgumentException e) {
    		// The exception is logged and swallowed, so callers must handle a null return.
    		ExceptionUtil.debugLogToReview(e); // log message and continue
    		return null; 
    	}
    	
    }
    
    /**
     * @see Nomenclature#majorMatchTolerance(String)
     * @param ver
     * @return A range including the lower and excluding the upper bound
     */
    public static String majorMatchTolerance(Version ver) {
		// There is no catch here. A major of Integer.MAX_VALUE overflows to a negative upper
		// bound, and the IllegalArgumentException from Version reaches the caller.
		Version low = new Version(ver.getMajor(),0,0);
		Version high = new Version(ver.getMajor()+1,0,0);
		VersionRange range = new VersionRange(low,true,high,false);
		
		return range.toString();
    }

}

package com.ibm.cic.common.xml.core;

/**
 * XML scanner constants used during parsing.
 * <p>
 * Clients may implement this interface.
 * </p>
 * 
 */
public interface IXMLConstants {

    /**
     * XML <
     */
    public static final char CHAR_OPEN = '<';

    /**
     * XML >
     */
    public static final char CHAR_CLOSE = '>';
    
    /**
     * char: /
     */
    public static final char CHAR_SLASH = '/';
    
    /**
     * char: ?
     */
    public static final char CHAR_QUESTION = '?';
    
    /**
     * char: =
     */
    public static final char CHAR_EQ  = '=';

    /**
     * char: '
     */
    public static final char CHAR_SINGLE_Q = '\'';
    
    /**
     * char: "
     */
    public static final char CHAR_D_QUOTE = '\"';
    
    /**
     * char: !
     */
    public static final char CHAR_BANG = '!';

    /**
     * char: \
     */
    public static final char CHAR_BACKSLASH = '\\';
    
    /**
     * char: <space>
     */
    public static final char CHAR_SPACE = ' ';
    
    /**
     * XML open string
     */
    public static final String STR_OPEN = "<"; //$NON-NLS-1$

    /**
     * XML close string
     */
    public static final String STR_CLOSE = ">"; //$NON-NLS-1$

    /**
     * XML comment start
     */
    public static final String STR_COMM_OPEN = "<!--"; //$NON-NLS-1$

    /**
     * XML comment close
     */
    public static final String STR_COMM_CLOSE = "-->"; //$NON-NLS-1$

    /**
     * XML processing instruction start
     */
    public static final String STR_PROC_OPEN = "<?"; //$NON-NLS-1$

    /**
     * XML processing instruction close
     */
    public static final String STR_PROC_CLOSE = "?>"; //$NON-NLS-1$
    
    /** string: " */
    public static final String STR_QUOTE = "\"";
    
    /** string: ' */
    public static final String STR_SINGLE_Q = "\'";
    
    /** string: ? */
    public static final String STR_QUESTION = "?";
}

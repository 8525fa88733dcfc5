package com.ibm.cic.common.core.repository;

import com.ibm.icu.util.StringTokenizer;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The path string is split into segments lazily. The cached segments, size and name are all reset
 * by setPath.
 */
public class CicFileLocation implements ICicLocation {

    /**
     * Character constant indicating the character used to separate segments of
     * file paths.
     */
    public static final char    SEGMENT_FORWARD_SLASH = '/';

    /**
     * Character constant indicating the character used to separate segments of
     * file paths.
     */
    public static final char    SEGMENT_BACK_SLASH    = '\\';

    /**
     * Character constant indicating the character used to separate segments of
     * file paths.
     */
    public static final char    SEPARATOR             = '/';

    String                      m_stringPath          = "";               //$NON-NLS-1$

    List/*<String>*/      m_segments;

    /**
     * -1 means the size has not been computed yet.
     */
    int                         m_size                = -1;

    String                      m_name;

    /**
     * Creates a new CicFileLocation for the empty path
     */
    public CicFileLocation() {
        setPath(null);
    }

    /**
     * Creates a new CicFileLocation from the given path
     */
    public CicFileLocation(String path) {
        setPath(path);
    }

    /**
     * Creates a new CicFileLocation from the given segments
     */
    public CicFileLocation(List/*<String>*/ segments) {
        // Segments are joined with '/'. An empty list gives the empty path.
        StringBuffer buf = new StringBuffer();
        boolean firstAppend = true;
        for (Iterator iter = segments.iterator(); iter.hasNext();) {
            if (!firstAppend) {
                buf.append(SEPARATOR);
            } else {
                firstAppend = false;
            }
            buf.append(iter.next());
        }
        setPath(buf.toString());
    }

    /**
     * Sets the path of this ICicLocation
     */
    public void setPath(String path) {
        // Null becomes "" so other methods can call String methods directly. The caches are
        // cleared so they are rebuilt from the new path.
        m_stringPath = path == null ? "" : path;//$NON-NLS-1$
        m_segments = null;
        m_size = -1;
        m_name = null;
    }

    /**
     * @see com.ibm.cic.common.core.repository.ICicLocation#getPathSegments()
     */
    public String getPathSegments() {
        // Cuts the raw string before the last occurrence of the name and drops one more character,
        // taken as the separator. "a/b/c" gives "a/b". "c" gives "". "a/b/" has name "b", so it
        // gives "a".
        int lastIndex = m_stringPath.lastIndexOf(getName());
        return lastIndex < 1 ? "" : m_stringPath.substring(0, lastIndex - 1);//$NON-NLS-1$
    }

    /**
     * @see com.ibm.cic.common.core.repository.ICicLocation#removeLastSegment()
     */
    public ICicLocation removeLastSegment() {
        return new CicFileLocation(getPathSegments());
    }

    /**
     * {@inheritDoc}
     */
    public String getNextSegment(ICicLocation parentSegments) {
        // Returns the segment right after the parent's segments when the parent is a strictly
        // shorter prefix. Otherwise it returns null. For "a/b/c" with parent "a" it returns "b".
        if (parentSegments.getSize() < getSize()) {
            String[] mySegments = getSegments();
            String[] parentSegmentArray = parentSegments.getSegments();
            int i = 0;
            for (; i < parentSegmentArray.length; i++) {
                if (!mySegments[i].equals(parentSegmentArray[i])) {
                    return null;
                }
            }
            return mySegments[i];
        }
        return null;
    }

    /**
     * Returns the path segment of this path that is farthest from the root. An
     * empty string is returned if the path is empty.
     * 
     * @return the last segment of this path, or <code>""</code> if the
     *         path is empty
     */
    public String getFileName() {
        return getName();
    }

    public String getName() {
        if (m_name == null) {
            m_name = (getSize() > 0) ? (String) getSegmentsList().get(getSize() - 1) : ""; //$NON-NLS-1$
        }
        return m_name;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    public String toString() {
        if (m_stringPath == null)
            return ""; //$NON-NLS-1$
        return m_stringPath;
    }

    /**
     * @see com.ibm.cic.common.core.repository.ICicLocation#getSize()
     */
    public int getSize() {
        if (m_size == -1) {
            return m_size = getSegmentsList().size();
        }
        return m_size;
    }

    public String[] getSegments() {
        return (String[]) getSegmentsList().toArray(new String[getSize()]);
    }

    private List/*<String>*/ getSegmentsList() {
        if (m_segments == null) {
            m_segments = new ArrayList/*<String>*/();
            // Both '/' and '\' split the path, and consecutive separators yield no empty tokens.
            // "a//b" and "a\b" both give [a, b].
            StringTokenizer tok = new StringTokenizer(m_stringPath, "/\\"); //$NON-NLS-1$
            while (tok.hasMoreTokens()) {
                m_segments.add(tok.nextToken());
            }
        }
        return m_segments;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        return getSegmentsList().hashCode();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object o) {
        // Compares parsed segments, so "a\b" equals "a/b".
        if (o instanceof CicFileLocation) {
            return getSegmentsList().equals(((CicFileLocation) o).getSegmentsList());
        }
        return false;
    }

    /**
     * @see com.ibm.cic.common.core.repository.ICicLocation#append(java.lang.String)
     */
    public ICicLocation append(String text) {
        return new CicFileLocation(append(m_stringPath, text));
    }

    public static String append(String text, String suffix) {
        StringBuffer sb = new StringBuffer();
        sb.append(text);
        // A separator is added only when text is non-empty and neither side already has one at the
        // join. ("a","b") gives "a/b". ("a/","b") gives "a/b". ("","b") gives "b".
        if (text.length() > 0 && !endsWithSeparator(text) && !beginsWithSeparator(suffix)) {
            sb.append(SEPARATOR);
        }
        sb.append(suffix);
        return sb.toString();
    }

    /**
     * @see com.ibm.cic.common.core.repository.ICicLocation#append(com.ibm.cic.common.core.repository.ICicLocation)
     */
    public ICicLocation append(ICicLocation path) {
        return append(path.toString());
    }

    /**
     * Returns java.io.File representing the file.
     * 
     * @return io.File
     */
    public File toFile() {
        return new File(m_stringPath);
    }

    /**
     * Determines whether or not the path ends with a separator.
     * 
     * @param text
     *            the string to check
     * 
     * @return true if the string ends with a separator, false otherwise.
     */
    public static boolean endsWithSeparator(String text) {
        int index = text.length() - 1;
        // Index must be above 0, so a one-character string such as "/" does not count as ending
        // with a separator.
        if (index > 0) {
            char c = text.charAt(index);
            if (c == SEGMENT_BACK_SLASH || c == SEGMENT_FORWARD_SLASH) {
                return true;
            }
        }
        return false;
    }

    /**
     * Determines whether or not the path begins with a separator.
     * 
     * @param text
     *            the string to check
     * 
     * @return true if the string begin with a separator, false otherwise.
     */
    public static boolean beginsWithSeparator(String text) {
        if (text.length() > 0 && (text.charAt(0) == SEGMENT_BACK_SLASH || text.charAt(0) == SEGMENT_FORWARD_SLASH)) {
            return true;
        }
        return false;
    }

    /**
     * Determines whether a character is a separator.
     * 
     * @param c -
     *            the character that is to be examined
     * 
     * @return true if character is a separator, false otherwise
     */
    public static boolean isSeparator(char c) {
        return ((c == SEGMENT_BACK_SLASH) || (c == SEGMENT_FORWARD_SLASH));
    }

    public URL toURL() {
        URL return_value = null;
        try {
            // The path is tried as a URL first. If that fails, it is treated as a file path and
            // converted through its URI. An empty path, or any failure in the fallback, yields
            // null.
            if (m_stringPath.length() > 0) {
                try {
                    return_value = new URL(m_stringPath);
                } catch (Throwable e) {
                    File file = toFile();
                    return_value = file.toURI().toURL();
                }

            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return return_value;
    }

}

/*
 * Describes a createFile element: its file and resolveString attributes and the line elements it
 * contains, kept in insertion order. getAttrNameValuePairs returns names and values alternating in
 * one flat array. addChild accepts only LineNativeData; any other type fails the cast with
 * ClassCastException.
 */
package com.ibm.cic.common.nativeAdapterData;

import com.ibm.cic.common.commonNativeAdapterData.ICommonNativeData;
import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;

import java.util.ArrayList;
import java.util.List;

public class CreateFileNativeData extends INativeData {

    private List<LineNativeData> lines = new ArrayList<LineNativeData>();

    private String file;

    private boolean resolveString;

    protected String getElementName() {
        return "createFile"; //$NON-NLS-1$
    }

    /**
     * With file "a.txt" and resolveString true, the result is {"file", "a.txt", "resolveString",
     * "true"}. A null file drops the first pair, while resolveString is always written as "true"
     * or "false".
     */
    protected String[] getAttrNameValuePairs() {
        List<String> pairs = new ArrayList<String>();
        addPair(pairs, "file", getFile()); //$NON-NLS-1$
        addPair(pairs, "resolveString", String.valueOf(resolveString)); //$NON-NLS-1$

        return pairs.toArray(new String[pairs.size()]);

    }

    private void addPair(List<String> pairs, String name_local, String value) {
        if (value != null) {
            pairs.add(name_local);
            pairs.add(value);
        }
    }

    /**
     * Returns a new array on each call, so changing it does not change the stored lines.
     */
    public LineNativeData[] getLines() {
        return lines.toArray(new LineNativeData[0]);
    }

    public void addLine(LineNativeData line) {
        lines.add(line);
    }

    public void addChild(ICommonNativeData child) {
        addLine((LineNativeData) child);
    }

    public CommonAdapterData[] getChildren() {
        return getLines();
    }

    public CreateFileNativeData(String file, boolean resolveString) {
        super();
        this.file = file;
        this.resolveString = resolveString;
    }

    /**
     * @return the file
     */
    public String getFile() {
        return file;
    }

    /**
     * @param file
     *            the file to set
     */
    public void setFile(String file) {
        this.file = file;
    }

    /**
     * @return the resolveString
     */
    public boolean isResolveString() {
        return resolveString;
    }

    /**
     * @param resolveString
     *            the resolveString to set
     */
    public void setResolveString(boolean resolveString) {
        this.resolveString = resolveString;
    }

}

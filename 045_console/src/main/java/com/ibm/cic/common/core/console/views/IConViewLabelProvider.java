package com.ibm.cic.common.core.console.views;

/**
 * Basic interface for return labels of abstract objects.
 */
public interface IConViewLabelProvider {

    /**
     * get the provider to fill a label for the given object.
     * 
     * @return labels to display for the element.
     */
    public String getText(Object a_element);

}

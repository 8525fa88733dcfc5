/*
 * Gives a SimplePackageGroup the element name imPackageGroup; everything else comes from the
 * superclass.
 */
package com.ibm.cic.agent.core.internal.response.impl;

import com.ibm.cic.agent.core.internal.response.IImPackageGroupElement;

public class ImPackageGroupElement extends SimplePackageGroup
        implements IImPackageGroupElement
{
    public ImPackageGroupElement()
    {
        super("imPackageGroup");
    }
}

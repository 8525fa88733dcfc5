package com.ibm.cic.agent.internal.console.manager;

import com.ibm.cic.common.core.console.manager.AConDataCtxt;

/**
 * A class for sharing profile data across pages.
 */
public class ConDataCtxtForProfiles
    extends AConDataCtxt
{

}

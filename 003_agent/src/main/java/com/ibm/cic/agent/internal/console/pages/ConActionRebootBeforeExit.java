package com.ibm.cic.agent.internal.console.pages;

import com.ibm.cic.common.core.console.actions.ConActionExit;

/**
 * Finish that ends the session; a reboot that is needed and not left for later is then done by
 * the application when it ends (see RebootRequest.shouldRebootNow).
 */
public class ConActionRebootBeforeExit extends ConActionExit {
}

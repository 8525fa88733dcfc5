/*
 * Label provider whose exception logging hook discards every exception without logging it.
 */
package com.ibm.cic.author.ros.ui;

import com.ibm.cic.common.ui.internal.AbstractCICLabelProvider;

public class ROSQSImageCache extends AbstractCICLabelProvider
{

        @Override
        protected void logException(Throwable t)
        {
        	//Intentionally does not log.
        }
}

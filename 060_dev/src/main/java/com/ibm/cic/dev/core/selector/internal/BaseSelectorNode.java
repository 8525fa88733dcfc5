/*
 * Base for leaf selector nodes. It holds only the parent container link, which a container sets
 * when the node is added or removed.
 */
package com.ibm.cic.dev.core.selector.internal;

import com.ibm.cic.dev.core.selector.ISelectorNode;
import com.ibm.cic.dev.core.selector.ISelectorNodeContainer;

public abstract class BaseSelectorNode implements ISelectorNode {
  private ISelectorNodeContainer fParent;
  
  public BaseSelectorNode()
  {
     
  }

  public ISelectorNodeContainer getParent( )
  {
     return fParent;
  }

  public void setParent( ISelectorNodeContainer node )
  {
     fParent = node;
  }

}

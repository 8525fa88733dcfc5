/*
 * Base for closure nodes built for one author content item. Each node holds a tree of child
 * closures, the p2 install units and artifact keys it includes, and its errors and warnings
 * gathered into one MultiStatus. Children are linked to this node as their parent. The tree can be
 * walked with a visitor or climbed to its root, and dispose tears it down from the top. The
 * content's source file is refreshed at construction, before any checks run.
 */
package com.ibm.cic.dev.core.selector.internal.exp;

import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.model.IAuthorContent;
import com.ibm.cic.dev.core.model.IAuthorItem;
import com.ibm.cic.dev.core.model.ISourceFile;
import com.ibm.cic.dev.core.model.IUniqueItem;
import com.ibm.cic.p2.model.IP2ArtifactKey;
import com.ibm.cic.p2.model.IP2InstallUnit;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.MultiStatus;
import org.osgi.framework.Version;

public abstract class AbstractClosure implements IClosure
{

   protected IAuthorContent fContent;

   /**
    * Starts with room for three children and becomes null after dispose, so no child may be added
    * or listed after that.
    */
   private ArrayList fChildren;

   private IClosure fParent;
   
   /**
    * Collects every error and warning reported through addError, addWarning and checkUnique.
    */
   protected MultiStatus fStatus;
   
   protected Version fIMTarget;
   
   /**
    * Both lists are kept free of duplicates by the contains checks in the add methods, which
    * compare with equals.
    */
   protected ArrayList fP2Units;
   protected ArrayList fP2Artifacts;
   
   public AbstractClosure(IAuthorContent content, Version imTarget)
   {
      // The content must not be null, since its id goes into the status message.
      fStatus = new MultiStatus("com.ibm.cic.dev.core", 0, Messages.bind(Messages.AbstractClosure_status, content.getId()), //$NON-NLS-1$
            null);
   
      fContent = content;
      fIMTarget = imTarget;
      fChildren = new ArrayList( 3 );
      fP2Artifacts = new ArrayList();
      fP2Units = new ArrayList();
      
      ISourceFile src = content.getSourceFile();
      if (src != null)
      {
    	  src.refreshModel();
      }
      	
   }

   
   /**
    * @return Returns the content.
    */
   public IAuthorContent getContent( )
   {
      return fContent;
   }

   /**
    * @param parent The parent to set.
    */
   public void setParent( IClosure parent )
   {
      fParent = parent;
   }

   /**
    * @param child
    */
   public void addChild( IClosure child )
   {
      // The parent link is set before the child is stored, matching how the selector containers
      // link their children.
      child.setParent( this );
      fChildren.add( child );
   }

   public IClosure[] getChildren()
   {
      IClosure[] ret = new IClosure[fChildren.size()];
      ret = (IClosure[])fChildren.toArray(ret);
      return ret;
   }
   
   /**
    * @return Returns the parent.
    */
   public IClosure getParent( )
   {
      return fParent;
   }
   
   /**
    * @return Returns the top level parent
    */
   public IClosure getRoot()
   {
      // Follows parent links until one is null. For a chain A, B, C where C's parent is B and B's
      // parent is A, calling this on C returns A.
      IClosure root = this;
      while (root.getParent()!=null)
      {
         root = root.getParent();
      }
      return root;
   }

  

   public void acceptVisitor( IClosure.IClosureVisitor visitor )
   {
      // Pre-order walk: this node is visited before its children. If visit returns false, the
      // whole subtree below this node is skipped.
      if (visitor.visit(this))
      {
        IClosure[] children = this.getChildren();
        for (int i =0; i < children.length; i++)
        {
           children[i].acceptVisitor(visitor);
        }
      }
   }

   
   public void addWarning( IAuthorItem item, String msg )
   {
      StandardErrors.addWarning( item, msg, fStatus );
   }
   
   public void addError( IAuthorItem item, String msg )
   {
      StandardErrors.addError( item, msg, fStatus );
   }

   /**
    * n^2 check of the identifiers of the items, which all implement {@link IUniqueItem}
    * @param items
    */
   protected void checkUnique(IUniqueItem[] items ) 
   {
      // Each duplicate pair is reported twice, once from each side. For ids x, x, y, the check
      // adds an error on item 1 when i is 0 and on item 0 when i is 1, so two errors in all. Three
      // equal ids give six errors. Null ids are skipped, and every item must also be an
      // IAuthorItem for the cast.
      for (int i = 0; i < items.length; i++)
      {
         String toCheck = items[i].getIdentifier();
         if (toCheck == null)
            continue;
         
         for (int x = 0; x < items.length; x++)
         {
            if ( i == x )
               continue;
            
            String other = items[x].getIdentifier();
            if (other != null)
            {
               if (other.equals( toCheck ))
               {
                  addError((IAuthorItem) items[x], Messages.bind(
                        Messages.AbstractClosure_errDuplicate, toCheck)); //$NON-NLS-1$
               }
            }
         }
         
      }
   }

   
   public void addIncludedP2Artifact( IP2ArtifactKey key )
   {
      // The contains check scans the whole list, so each add takes time in proportion to the list
      // size.
      if (!fP2Artifacts.contains( key ))
         fP2Artifacts.add( key );
   }


   public void addIncludedP2Unit( IP2InstallUnit unit )
   {
      if (!fP2Units.contains(unit))
         fP2Units.add(unit);
   }

   public IP2InstallUnit[] getIncludedP2Units( )
   {
      return (IP2InstallUnit[]) fP2Units.toArray( new IP2InstallUnit[fP2Units.size()]);
   }
   
   public IP2ArtifactKey[ ] getIncludedP2Artifacts( )
   {
     return (IP2ArtifactKey[]) fP2Artifacts.toArray( new IP2ArtifactKey[fP2Artifacts.size()]);
   }
   
   /* (non-Javadoc)
    * @see com.ibm.cic.dev.core.selector.internal.exp.IClosure#dispose()
    */
   public void dispose( )
   {
      // Children are disposed first, so the whole subtree is released before this node drops its
      // own references.
      Iterator iter = fChildren.iterator();
      while (iter.hasNext()){
         IClosure cl = (IClosure) iter.next();
         cl.dispose();
      }
      fChildren.clear();
      fChildren = null;
      fContent = null;
      fParent = null;
   }
   
   
   public String toString( )
   {
      // After dispose the content is null, so this prints "Closure null".
      return "Closure " + String.valueOf(fContent); //$NON-NLS-1$
   }
   
   
}

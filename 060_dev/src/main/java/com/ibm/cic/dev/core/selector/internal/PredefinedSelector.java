/*
 * Represents a predefined selector known only by its id, as an author selector that sits outside
 * any project model. The id serves as the id, the display string and the identifier. Every other
 * query answers with a fixed empty, false or null result.
 */
package com.ibm.cic.dev.core.selector.internal;

import com.ibm.cic.common.core.model.IContentSelector;
import com.ibm.cic.dev.core.model.IAuthorInternalSelection;
import com.ibm.cic.dev.core.model.IAuthorItem;
import com.ibm.cic.dev.core.model.IAuthorModelVisitor;
import com.ibm.cic.dev.core.model.IAuthorReqShareEntity;
import com.ibm.cic.dev.core.model.IAuthorSelector;
import com.ibm.cic.dev.core.model.IAuthorShareableEntity;
import com.ibm.cic.dev.core.model.ICICProject;
import com.ibm.cic.dev.core.model.buildtime.IPDBuilderData;

public class PredefinedSelector implements IAuthorSelector
{
   private String fId;

   public PredefinedSelector( String id)
   {
      fId = id;
   }
   
   public String getId( )
   {
      return fId;
   }

   /**
    * No content selector backs a predefined selector. Callers get null here and also from
    * getCICProject, getChildren, getParent, getBuildData and getParentShareableEntity, so they
    * must check for null before use.
    */
   public IContentSelector getSelector( )
   {
      return null;
   }

   public ICICProject getCICProject( )
   {
      return null;
   }

   public IAuthorItem[] getChildren( )
   {
      return null;
   }

   public String getDisplayString( )
   {
      return fId;
   }

   public IAuthorItem getParent( )
   {
      return null;
   }

   /**
    * Fixed type code returned for every predefined selector, whatever its id.
    */
   public byte getType( )
   {
      return 11;
   }

   public boolean hasChildren( )
   {
      return false;
   }

   public boolean hasErrors( )
   {
      return false;
   }

   public boolean hasWarnings( )
   {
      return false;
   }

   /**
    * Unlike getChildren, this returns an empty array rather than null.
    */
   public IAuthorItem[] getChildrenByType( Class type )
   {
      return new IAuthorItem[ 0 ];
   }

   public boolean isPrivate( )
   {
      return false;
   }

   public boolean isInternal( )
   {
      return false;
   }

   /**
    * The visitor is never called, not even for this item.
    */
   public void accept( IAuthorModelVisitor visitor )
   {
  
   }

   public Object getAdapter( Class adapter )
   {
      return null;
   }

   public IAuthorInternalSelection[] getInternalSelections( )
   {
      return new IAuthorInternalSelection[0];
   }

   public IAuthorReqShareEntity[] getRSEs( )
   {
      return new IAuthorReqShareEntity[0];
   }

   public String getIdentifier( )
   {
      return fId;
   }

   public boolean isRestricted( )
   {
      return false;
   }

   /**
    * Build data is neither stored nor cleared, so getBuildData keeps returning null.
    */
   public void addBuildData( IPDBuilderData data )
   {
     
   }

   public void clearBuildData( )
   {
     
   }

   public IPDBuilderData[] getBuildData( )
   {
      return null;
   }

   public IAuthorShareableEntity getParentShareableEntity( )
   {
      return null;
   }
   
}

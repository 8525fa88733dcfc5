package com.ibm.cic.agent.core.custompanel.api;

import com.ibm.cic.agent.core.api.IProfile;

/**
 * Design the context of Template panel which can add widget in sequence on a panel.
 * When data are appropriate to be shared across only specific profiles (packages), 
 * we can use this class as its super class.
 *   
 */
public abstract class TemplateOfferingCustomPanel extends TemplateCustomPanel {

  /**
   * Construct a custom panel with title
   * @param a_title - title of this custom panel
   */
  public TemplateOfferingCustomPanel(String a_title) {
    super(a_title);
  }

  /**
   * Reads the property from the offering user data of the profile.
   */
  @Override
  final protected String getPropertyValueFromProfile(String a_propertyKey){
    // Data is stored per offering, so it is shared only by panels that return the same offering
    // ID.
    IProfile profile = getCustomPanelData().getProfile();

    if(profile == null)
      return null;

    String offeringId = getOfferingId();

    // A null or empty offering ID makes reads return null, as with a missing profile.
    if(offeringId == null || offeringId.length() == 0)
      return null;

    return profile.getOfferingUserData(a_propertyKey, offeringId);
  }

  /**
   * Stores the property in the offering user data of the profile.
   */
  @Override
  final protected void setPropertyValueToProfile(String a_propertyKey, String a_propertyValue) {
    IProfile profile = getCustomPanelData().getProfile();

    if(profile == null)
      return;

    String offeringId = getOfferingId();

    // A null or empty offering ID makes the write silently do nothing.
    if(offeringId == null || offeringId.length() == 0)
      return;

    // As in the common panel, null is stored as an empty string.
    profile.setOfferingUserData(a_propertyKey, a_propertyValue == null ? "" : a_propertyValue, offeringId);
  }

  /**
   * Callback to get offering id belonging to this custom panel. 
   * Override this method to return related offering id.
   * @return offering ID
   */
  public abstract String getOfferingId();
}

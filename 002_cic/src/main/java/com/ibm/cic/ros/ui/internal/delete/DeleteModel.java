package com.ibm.cic.ros.ui.internal.delete;

import com.ibm.cic.ros.ui.internal.model.ContentSelectionBasedModel;

/**
 * UI Model for ROS Tools delete content
 */
public class DeleteModel extends ContentSelectionBasedModel{

}

/*
 * Extends the shared status codes with agent-specific integer constants, which as interface fields
 * are implicitly public, static and final. Values are spread in bands by area, such as 460 to 464
 * for update, roll-back and uninstall outcomes and 551 upward for feature commands.
 */
package com.ibm.cic.agent.core.utils;

import com.ibm.cic.common.core.utils.IStatusCodes;

public interface IAgentStatusCode extends IStatusCodes {
	
	int CODE_CANNOT_UNINSTALL_WITH_EXTN_INSTALLED     = 301;
	
	int OFFERING_HINT_MESSAGE = 401;
	int OFFERING_HINT_MESSAGE_PACKAGE_ONLY = 402;
	
	int COMMAND_RECORDER_EXCEPTION_DURING_SAVE_RESPONSE_FILE = 451;
	int COMMAND_RECORDER_CANNOT_SAVE_RESPONSE_FILE = 452;
	
	int UPDATE_ERROR_NO_OFFERING_TO_UPDATE = 460;
	int UPDATE_ERROR_NO_UPDATES_AVAILABLE = 461;
	
	int ROLL_BACK_ERROR_NO_OFFERING_TO_ROLL_BACK = 462;
	int ROLL_BACK_ERROR_NO_ROLL_BACKS_AVAILABLE = 463;
	
	int HeadlessApplication_UninstallIM = 464;
	
	int Cmd_Error_Incorrect_Parameter_BadPackage_ImIdWithVersion      = 501;
	
	int InstallCommand_AcceptLicense					              = 521;
	
	// CLI based messages
	int Feature_Uninstall_Error_FeatureRequired         = 551;			
	int Feature_InstallCommand_InvalidFeatureId         = 552;
}

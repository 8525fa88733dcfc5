/*
 * Credentials type; NONE is one shared instance declaring no members.
 */
package com.ibm.cic.common.downloads;

public interface ICredentials {
	ICredentials NONE = new ICredentials() {
		
	};
}

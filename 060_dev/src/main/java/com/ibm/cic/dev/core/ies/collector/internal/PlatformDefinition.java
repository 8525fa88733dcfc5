/*
 * Reads a platform's id, os, arch and ws attributes from a DOM element, exposes them through
 * getters, and copies the non-empty os, arch and ws values into a Properties map.
 */
package com.ibm.cic.dev.core.ies.collector.internal;

import java.util.Properties;

import org.w3c.dom.Element;

public class PlatformDefinition  {

	private static final String WS = "ws";//$NON-NLS-1$
	private static final String ARCH = "arch";//$NON-NLS-1$
	private static final String OS = "os";//$NON-NLS-1$
	private static final String ID = "id";//$NON-NLS-1$
	
	private String fId;
	private String fOs;
	private String fArch;
	private String fWs;

	public PlatformDefinition(Element el) {
		fId = el.getAttribute(ID);		
		fOs = el.getAttribute(OS);
		fArch = el.getAttribute(ARCH);
		fWs = el.getAttribute(WS);
	}
	
	public String getName() {
		return fId;
	}
	
	public String getOs(){
		return fOs;		
	}
	
	public String getArch(){
		return fArch;		
	}

	public String getWS(){
		return fWs;		
	}
	
	/**
	 * Each key is the attribute name itself. DOM getAttribute returns an empty string for a
	 * missing attribute, so missing values are skipped and leave any existing map entry in place.
	 * The id is never put into the map.
	 */
	public void addToContext(Properties map) {
		if (fOs != null && fOs.length() > 0){
			map.put(OS, fOs);
		}
		if (fArch != null && fArch.length() > 0){
			map.put(ARCH, fArch);
			
		}
		if (fWs != null && fWs.length() > 0){
			map.put(WS, fWs);
		}
	}
}

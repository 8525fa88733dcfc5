package com.ibm.cic.agent.internal.core.history;

import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.core.history.impl.IXMLElement;
import com.ibm.cic.agent.internal.core.history.impl.ProfileInfoImpl;
import com.ibm.cic.agent.internal.core.history.impl.XMLElement;
import com.ibm.cic.common.core.utils.Encodings;
import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The index of all profiles' history files, kept as index.xml in the history
 * directory: one "profile" element per profile with its id and history file.
 */
public class HistoryIndex {

	private static final Logger log = Logger.getLogger(HistoryIndex.class);

	static final String INDEX_FILE = "index.xml"; //$NON-NLS-1$

	private final File directory;
	private final Map profileInfos = new LinkedHashMap();
	private boolean dirty = false;

	public HistoryIndex(File directory) {
		this.directory = directory;
	}

	/**
	 * Reads index.xml; a missing or unreadable index leaves the index empty.
	 */
	public void load() {
		File file = new File(directory, INDEX_FILE);
		if (!file.isFile())
			return;
		try {
			NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
					.getDocumentElement().getElementsByTagName("profile"); //$NON-NLS-1$
			for (int i = 0; i < nodes.getLength(); i++) {
				Element e = (Element) nodes.item(i);
				ProfileIdentity id = new ProfileIdentity(e.getAttribute("id")); //$NON-NLS-1$
				profileInfos.put(id, new ProfileInfoImpl(id, new File(e.getAttribute("historyFile")))); //$NON-NLS-1$
			}
		} catch (Exception e) {
			log.error(e);
		}
	}

	public IProfileInfo getProfileInfo(ProfileIdentity profileIdentity) {
		return (IProfileInfo) profileInfos.get(profileIdentity);
	}

	/**
	 * Creates an entry whose history file lies in the history directory, named
	 * after the profile id.
	 */
	public IProfileInfo createProfileInfo(Profile profile) {
		ProfileIdentity id = new ProfileIdentity(profile);
		IProfileInfo info = new ProfileInfoImpl(id, historyFile(directory, id.getProfileId()));
		addProfileInfo(id, info);
		return info;
	}

	private static File historyFile(File dir, String profileId) {
		return new File(dir, profileId.replaceAll("[^A-Za-z0-9._-]", "_") + ".xml"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public void addProfileInfo(ProfileIdentity profileIdentity, IProfileInfo profileInfo) {
		if (profileInfos.put(profileIdentity, profileInfo) != profileInfo)
			dirty = true;
	}

	public Iterator getAllProfileInfos() {
		return profileInfos.values().iterator();
	}

	public boolean isDirty() {
		return dirty;
	}

	public void save(File dir) {
		XMLElement root = new XMLElement("history-index"); //$NON-NLS-1$
		for (Iterator it = profileInfos.values().iterator(); it.hasNext();) {
			IProfileInfo info = (IProfileInfo) it.next();
			IXMLElement e = new XMLElement("profile"); //$NON-NLS-1$
			e.addAttribute("id", info.getProfileIdentity().getProfileId()); //$NON-NLS-1$
			e.addAttribute("historyFile", info.getHistoryFilePath()); //$NON-NLS-1$
			root.addChild(e);
		}
		dir.mkdirs();
		try {
			PrintWriter writer = new PrintWriter(Encodings.UTF8.writer(new File(dir, INDEX_FILE)));
			writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"); //$NON-NLS-1$
			root.save(writer);
			writer.close();
			dirty = false;
		} catch (FileNotFoundException e) {
			log.error(e);
		}
	}

	/**
	 * Moves the entry of oldProfileId to newProfileId and its history file into
	 * dir (its present directory when dir is null), then saves the index.
	 */
	public void moveProfile(String oldProfileId, String newProfileId, File dir) {
		IProfileInfo info = (IProfileInfo) profileInfos.remove(new ProfileIdentity(oldProfileId));
		if (info == null)
			return;
		File oldFile = new File(info.getHistoryFilePath());
		File newFile = historyFile(dir != null ? dir : oldFile.getParentFile(), newProfileId);
		if (!newFile.equals(oldFile) && oldFile.exists()) {
			newFile.getParentFile().mkdirs();
			if (!oldFile.renameTo(newFile))
				newFile = oldFile;
		}
		ProfileIdentity newId = new ProfileIdentity(newProfileId);
		IProfileInfo moved = new ProfileInfoImpl(newId, newFile);
		if (newId.equals(info.getProfileIdentity())) {
			info.setHistoryFile(newFile);
			moved = info;
		}
		profileInfos.put(newId, moved);
		dirty = true;
		save(directory);
	}
}

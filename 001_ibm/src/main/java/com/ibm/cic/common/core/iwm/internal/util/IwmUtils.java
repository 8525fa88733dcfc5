package com.ibm.cic.common.core.iwm.internal.util;

import com.ibm.cic.common.core.iwm.internal.model.IwmRepository;
import com.ibm.cic.common.core.iwm.internal.model.MultipleChoiceQuestion;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.repository.CompositeRepository;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.repository.RepositoryUtils;
import com.ibm.cic.common.core.utils.XMLUtil;
import com.ibm.cic.common.logging.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.IStatus;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Sends the notifications of an offering's install and download to the URL its repository names.
 * A notification is an XML document posted to the URL; failures are logged and never stop the
 * install.
 */
public class IwmUtils {

	private static final Logger log = Logger.getLogger(IwmUtils.class);

	private static final int TIMEOUT = 30000;

	/**
	 * @return the notifying repository that serves the offering (for a composite repository, the
	 *         member that holds it), or null when it names no notification URLs
	 */
	public static IwmRepository getIwmRepository(IRepositoryGroup group, IOffering offering) {
		return getIwmRepository(group, offering.getRepository(), offering);
	}

	/**
	 * @return the notifying repository of the given repository that serves the offering, or null
	 */
	public static IwmRepository getIwmRepository(IRepositoryGroup group, IRepository offeringRepository, IOffering offering) {
		IRepository repository = RepositoryUtils.getRawRepository(offeringRepository);
		if (repository instanceof CompositeRepository)
			repository = RepositoryUtils.getRawRepository(((CompositeRepository) repository).getProviderRepository(offering));
		if (repository == null)
			return null;
		for (Iterator it = repository.getSiteProperties().getProperties().keySet().iterator(); it.hasNext();) {
			if (String.valueOf(it.next()).startsWith(IwmRepository.PROPERTY_PREFIX))
				return new IwmRepository(repository);
		}
		return null;
	}

	/**
	 * @return the notifying repository that serves the offering from the given repository, or null
	 */
	public static IwmRepository getIwmRepository(IRepository offeringRepository, IOffering offering) {
		return getIwmRepository(null, offeringRepository, offering);
	}

	/**
	 * Reads the questions of the document at the URL: each mcq element holds a question element
	 * and the answer elements to choose from.
	 * 
	 * @return the questions (MultipleChoiceQuestion), none when the document can't be read
	 */
	public static List fetchNurtureQuestions(String url) {
		List questions = new ArrayList();
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			InputStream in = connection.getInputStream();
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
				NodeList mcqs = factory.newDocumentBuilder().parse(in).getElementsByTagName("mcq"); //$NON-NLS-1$
				for (int i = 0; i < mcqs.getLength(); i++) {
					Element mcq = (Element) mcqs.item(i);
					NodeList answerNodes = mcq.getElementsByTagName("answer"); //$NON-NLS-1$
					List answers = new ArrayList();
					for (int j = 0; j < answerNodes.getLength(); j++)
						answers.add(answerNodes.item(j).getTextContent().trim());
					NodeList question = mcq.getElementsByTagName("question"); //$NON-NLS-1$
					if (question.getLength() > 0)
						questions.add(new MultipleChoiceQuestion(question.item(0).getTextContent().trim(), answers));
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			log.warning(e);
		}
		return questions;
	}

	/**
	 * Posts the question and chosen answer of each question about the offering to the URL.
	 * 
	 * @return whether the server accepted them
	 */
	public static boolean notifyNurturingAnswers(String url, IOffering offering, List questions, Properties properties) {
		StringBuffer sb = start("nurturingAnswers", offering); //$NON-NLS-1$
		for (Iterator it = questions.iterator(); it.hasNext();) {
			MultipleChoiceQuestion question = (MultipleChoiceQuestion) it.next();
			element(sb, "answer", new String[] { "question", question.getQuestion() }, String.valueOf(question.getAnswer())); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return sendMessage(url, end(sb, "nurturingAnswers", properties)); //$NON-NLS-1$
	}

	public static void notifyOfferingInstallComplete(String url, IOffering offering, IOffering updatedOffering, IStatus status,
			Properties properties) {
		StringBuffer sb = start("installComplete", offering); //$NON-NLS-1$
		if (updatedOffering != null)
			element(sb, "updatedOffering", new String[] { "id", updatedOffering.getIdentity().getId(), "version", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					updatedOffering.getVersion().toString() }, null);
		status(sb, status);
		sendMessage(url, end(sb, "installComplete", properties)); //$NON-NLS-1$
	}

	public static void notifyBeginFetch(String url, IOffering offering, String phaseName, Properties properties) {
		StringBuffer sb = start("beginFetch", offering); //$NON-NLS-1$
		element(sb, "phase", null, phaseName); //$NON-NLS-1$
		sendMessage(url, end(sb, "beginFetch", properties)); //$NON-NLS-1$
	}

	/**
	 * @param status "Successful", "Cancelled" or the problems of the download
	 */
	public static void notifyFetchComplete(String url, IOffering offering, String phaseName, String status, long artifactsSize,
			long downloadedSize, Properties properties) {
		StringBuffer sb = start("fetchComplete", offering); //$NON-NLS-1$
		element(sb, "phase", null, phaseName); //$NON-NLS-1$
		element(sb, "status", null, status); //$NON-NLS-1$
		element(sb, "size", new String[] { "artifacts", Long.toString(artifactsSize), "downloaded", Long.toString(downloadedSize) }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				null);
		sendMessage(url, end(sb, "fetchComplete", properties)); //$NON-NLS-1$
	}

	/**
	 * Posts the message to the URL.
	 * 
	 * @return whether the server accepted it
	 */
	public static boolean sendMessage(String url, String message) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod("POST"); //$NON-NLS-1$
			connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			try {
				out.write(message.getBytes("UTF-8")); //$NON-NLS-1$
			} finally {
				out.close();
			}
			int code = connection.getResponseCode();
			connection.disconnect();
			return code >= 200 && code < 300;
		} catch (IOException e) {
			log.warning(e);
			return false;
		} catch (ClassCastException e) {
			log.warning(e);
			return false;
		}
	}

	private static StringBuffer start(String name, IOffering offering) {
		StringBuffer sb = new StringBuffer("<?xml version='1.0' encoding='UTF-8'?>\n"); //$NON-NLS-1$
		XMLUtil.unterminatedElement(name, null, sb, null);
		sb.append(">\n"); //$NON-NLS-1$
		element(sb, "offering", new String[] { "id", offering.getIdentity().getId(), "version", offering.getVersion().toString() }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				null);
		return sb;
	}

	private static String end(StringBuffer sb, String name, Properties properties) {
		if (properties != null) {
			for (Iterator it = properties.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				element(sb, "property", new String[] { "name", String.valueOf(entry.getKey()), "value", String.valueOf(entry.getValue()) }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						null);
			}
		}
		return sb.append("</").append(name).append(">\n").toString(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static void status(StringBuffer sb, IStatus status) {
		sb.append("  <status>\n"); //$NON-NLS-1$
		element(sb, "severity", null, Integer.toString(status.getSeverity())); //$NON-NLS-1$
		element(sb, "message", null, status.getMessage()); //$NON-NLS-1$
		if (status.getException() != null)
			element(sb, "exception", null, status.getException().toString()); //$NON-NLS-1$
		sb.append("  </status>\n"); //$NON-NLS-1$
	}

	private static void element(StringBuffer sb, String name, String[] attributes, String text) {
		XMLUtil.unterminatedElement(name, attributes, sb, "  "); //$NON-NLS-1$
		if (text == null)
			sb.append("/>\n"); //$NON-NLS-1$
		else
			sb.append('>').append(XMLUtil.escape(text)).append("</").append(name).append(">\n"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private IwmUtils() {
		// static access only
	}
}

/*
 * Shows nurturing questions for offerings that come from IWM repositories, then posts the chosen
 * answers to each repository's notify URL just before that offering is installed. First, init
 * takes the agent jobs and the observer registrar from the wizard's adaptable. Next,
 * canAddPageToWizard maps repositories to offerings, groups source ids by questions URL, fetches
 * the questions and registers the page as an install listener. After that, createControl builds
 * the widgets, whose listeners update the question model and updateMessage, whose message
 * isPageComplete reads. Later, beforeInstallOfferingOrFix builds an XML response from the answers,
 * and cleanup on finish or dispose clears state and unregisters the page.
 */
package com.ibm.cic.agent.iwm.internal.ui;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.IAgentEventManager;
import com.ibm.cic.agent.core.IAgentObserverRegistrar;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.iwm.internal.ui.nls.Messages;
import com.ibm.cic.agent.ui.extensions.AbstractAgentWizardPage;
import com.ibm.cic.common.core.definitions.CommonDef;
import com.ibm.cic.common.core.iwm.internal.model.IwmRepository;
import com.ibm.cic.common.core.iwm.internal.model.MultipleChoiceQuestion;
import com.ibm.cic.common.core.iwm.internal.util.IwmUtils;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.proxy.OfferingReference;
import com.ibm.cic.common.core.repository.IRepository;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ENurturePage extends AbstractAgentWizardPage implements IAgentEventManager.AgentJobListener,
		CommonDef {
	private final String PLUGIN_ID = "com.ibm.cic.agent.iwm.ui.";	//$NON-NLS-1$
	/**
	 * Help context id, built by appending the page name to the plugin id prefix.
	 */
	private final String CONTEXT_ENurturePage = PLUGIN_ID  + "ENurturePage"; //$NON-NLS-1$
	/**
	 * Supplied through init's adapter lookup; null before init and again after cleanup, and
	 * createControl and populateIwmRepositoryMap loop over it.
	 */
	private transient AgentJob[] jobs = null;
	/**
	 * Used to add this page as an install listener in canAddPageToWizard and to remove it in
	 * cleanup; stays null if the adaptable offers no registrar.
	 */
	private transient IAgentObserverRegistrar agentRegistrar = null;
	/**
	 * Each value groups the offering source ids that share one questions URL, together with the
	 * questions fetched for them.
	 */
	private transient Map <String, NurtureData>urlToNurtureDataMap = new HashMap<String, NurtureData>();	//this map is keyed by the ENurtureQuestionsUrl
	/**
	 * Offering names that isNurturingRequired skips when deciding whether the page is needed;
	 * cleared by cleanup.
	 */
	private transient List nurturedOfferingsList = new LinkedList();
	/**
	 * Keys are repositories and values are lists of offerings without duplicates, filled by
	 * addToRepositoryOfferingsMap.
	 */
	private transient LinkedHashMap repositoryOfferingsMap = new LinkedHashMap(); //offerings associated with IWM repositories, kept in insertion order

	/**
	 * Pieces of the response built by createResponse: a response start tag carrying the source and
	 * property attributes, then offering name and version, then one mcq element per question
	 * holding a question and an answer.
	 */
	private static final String RESPONSE_TAG_BEGIN = "<response "; //$NON-NLS-1$
	private static final String RESPONSE_TAG_SOURCE_ATTR = "source=\""; //$NON-NLS-1$
	private static final String RESPONSE_TAG_BEGIN_END = ">"; //$NON-NLS-1$
	private static final String RESPONSE_TAG_END = "</response>"; //$NON-NLS-1$
	private static final String MCQ_TAG_BEGIN = "<mcq name=\""; //$NON-NLS-1$
	private static final String MCQ_TAG_BEGIN_END = "\">"; //$NON-NLS-1$
	private static final String MCQ_TAG_END = "</mcq>"; //$NON-NLS-1$
	private static final String OFFERING_NAME_TAG_BEGIN = "<offeringName><![CDATA["; //$NON-NLS-1$
	private static final String OFFERING_NAME_TAG_END = "]]></offeringName>"; //$NON-NLS-1$
	private static final String OFFERING_VERSION_TAG_BEGIN = "<offeringVersion><![CDATA["; //$NON-NLS-1$
	private static final String OFFERING_VERSION_TAG_END = "]]></offeringVersion>"; //$NON-NLS-1$
	private static final String QUESTION_TAG_BEGIN = "<question><![CDATA["; //$NON-NLS-1$
	private static final String QUESTION_TAG_END = "]]></question>"; //$NON-NLS-1$
	private static final String ANSWER_TAG_BEGIN = "<answer><![CDATA["; //$NON-NLS-1$
	private static final String ANSWER_TAG_END = "]]></answer>"; //$NON-NLS-1$

	/**
	 * Class objects resolved by name on first use and cached in static fields, so every instance
	 * shares them.
	 */
	static Class agentJobArrayClass;
	static Class agentObserverRegistrarClass;
	static Class siteRepositoryClass;

	
	public ENurturePage() {
		super(Messages.ENurturePage_PageName, Messages.ENurturePage_PageTitle, null);
		super.setDescription(Messages.ENurturePage_PageDescription);	
		super.setHelpRef(CONTEXT_ENurturePage);
	}
	
	/**
	 * Clears the page state and unregisters the install listener; the returned status is always
	 * OK.
	 */
	public IStatus performFinish(IProgressMonitor monitor) {
		cleanup();
		return Status.OK_STATUS;
	}	
	
	/**
	 * Adds one block per job whose offering has questions, then runs updateMessage so the initial
	 * message and completeness reflect unanswered questions.
	 */
	public void createControl(Composite parent) {
		Group form = new Group(parent, SWT.SHADOW_IN);
		form.setLayout(new GridLayout());	
		this.setControl(form);
		
		for (int i = 0; i < jobs.length; i++) {
			createQuestions(jobs[i].getOffering(), form);
		}
		updateMessage();
	}

	/**
	 * Attached as widget data to free-form Text fields, pairing the question model with its
	 * displayed text.
	 */
	class TextQuestion {
		MultipleChoiceQuestion mcq;
		String questionText;
		TextQuestion(MultipleChoiceQuestion mcq, String questionText) {
			this.mcq = mcq;
			this.questionText = questionText;
		}
	}
	
	/**
	 * Returns without adding widgets when the offering is null, has no source id, or has no
	 * questions for that source.
	 */
	private void createQuestions(IOffering offering, Composite parent) {
		if (offering == null) {
			return;
		}
		String source = getSource(offering);
		if (source == null) {
			return;
		}
		List questionsForSource = getQuestionsForSource(source);
		if (questionsForSource.isEmpty()) {
			return;
		}
		
		Composite comp = new Composite(parent, SWT.NONE);
		RowLayout layout = new RowLayout (SWT.VERTICAL);
		layout.marginBottom = 15;
		layout.marginLeft = 15;
		comp.setLayout(layout);
		createTitle(offering, comp);

		for (int i = 0; i < questionsForSource.size(); i++) {
			final MultipleChoiceQuestion mcq = (MultipleChoiceQuestion)questionsForSource.get(i);
			// Recording the offering on the question lets updateMessage and createResponse name it
			// later.
			mcq.setOffering(offering);
			StyledText question = new StyledText(comp, SWT.WRAP);
			// Questions are numbered from 1 in list order, so the second question is shown as "2.
			// " followed by its display text.
			question.setText(new StringBuffer(String.valueOf(i + 1)).append(". ").append(mcq.getQuestion().displayText).toString()); //$NON-NLS-1$
			StyleRange style = new StyleRange();
			style.fontStyle = SWT.BOLD;
			// The style starts at offset 0 by default, so this length makes the whole question
			// bold.
			style.length = question.getText().length();
			question.setStyleRange(style);
			Composite rg = new Composite(comp, SWT.NONE);
			rg.setLayout(new RowLayout(SWT.VERTICAL));
	
			List answers = mcq.getAnswers();
			for (int j = 0; j < answers.size(); j++) {
				final MultipleChoiceQuestion.LocaleSupport ls = (MultipleChoiceQuestion.LocaleSupport)answers.get(j);
				// Type 2 builds a label and a prefilled text field for each answer entry, type 0
				// builds radio buttons, and any other type builds check boxes.
				if (mcq.getType() == 2) {
					// Free-form text answer
					Composite tc = new Composite(rg, SWT.NONE);
					RowLayout layout2 = new RowLayout(SWT.HORIZONTAL);
					layout2.spacing = 5;
					tc.setLayout(layout2);
					Label label = new Label(rg, SWT.NONE);
					label.setText(mcq.getQuestion().displayText);
					Text answer = new Text(rg, SWT.NONE);
					answer.setText(ls.displayText);
					answer.setData(new TextQuestion(mcq, mcq.getQuestion().displayText));
					// Leaving the field rechecks completeness and refreshes the wizard buttons.
					answer.addFocusListener(new FocusListener() {
						public void focusGained(FocusEvent ev) {}
						public void focusLost(FocusEvent ev) {
							updateMessage();
							getContainer().updateButtons();
						}					
					});		
				} else {
					Button answer;
					if (mcq.getType() == 0) {
						answer = new Button(rg, SWT.RADIO);
					} else {
						answer = new Button(rg, SWT.CHECK);
					}
					answer.setText(ls.displayText);
					answer.setData(mcq);
					// Finds the answer index by matching the button label against the answers'
					// display texts; the break means duplicate texts always resolve to the first
					// match. For example, selecting the third radio option clears earlier
					// selections and then records index 2, and unchecking a check box removes only
					// its own index.
					answer.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							Button button = (Button) e.getSource();
							MultipleChoiceQuestion q = (MultipleChoiceQuestion)button.getData();
							for (int k = 0; k < q.getAnswers().size(); k++) {
								MultipleChoiceQuestion.LocaleSupport ls2 = (MultipleChoiceQuestion.LocaleSupport)q.getAnswers().get(k);
								if (ls2.displayText.equals(button.getText())) {
									if (button.getSelection()) {
										if ((button.getStyle() & SWT.RADIO) > 0) {
											// This is a Radio Button.  Only one item in this group can be selected at a time
											// so clear out any other selection that is still in the IWM model
											q.resetSelection();
										}
										
										// Add the selection into the IWM model
										q.addAnswer(k);
									} else {
										// The button was deselected.
										// Remove the entry that corresponds to the button in the IWM model
										q.resetSelection(k);
									}
									break;
								}
							}
							// The message must be updated first, because updateButtons asks
							// isPageComplete, which reads the message.
							updateMessage();
							getContainer().updateButtons();
						}			
					});
				}
			}
		}
	}
	
	/**
	 * Shows the offering name in a bold heading above its questions.
	 */
	private void createTitle(IOffering offering, Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		RowLayout layout = new RowLayout();
		layout.marginBottom = 5;
		comp.setLayout(layout);		
		String msg = NLS.bind(Messages.ENurturePage_QuestionForOfferingTitle, offering.getName());
		StyledText titleForOffering = new StyledText(comp, SWT.WRAP);
		StyleRange style = new StyleRange();
		style.fontStyle = SWT.BOLD;
		style.length = msg.length();
		titleForOffering.setText(msg);
		titleForOffering.setStyleRange(style);
	}

	/**
	 * Walks the URLs in HashMap order and returns the list from the first group whose sources
	 * contain the id; returns an empty list when no group matches or the group has no entry for
	 * it.
	 */
	private List getQuestionsForSource(String source) {
		Iterator i = urlToNurtureDataMap.keySet().iterator();
		NurtureData data;
		String url;
		while (i.hasNext()) {
			url = (String)i.next();
			data = (NurtureData)urlToNurtureDataMap.get(url);
			if (data.sources.contains(source)) {
				List list = (List)data.mcqs.get(source);
				if (list == null) {
					return Collections.EMPTY_LIST;
				} else {
					return list;
				}
			}
		}
		return Collections.EMPTY_LIST;
	}

	/**
	 * Returns null when the offering has no IWM repository or is served from a site repository,
	 * which matches the offerings that populateIwmRepositoryMap skips.
	 */
	private String getSource(IOffering offering) {
		IwmRepository repository = getIwmRepository(offering.getRepository(), offering);
		if (repository == null) {
			return null;
		}
		if (isServedFromSiteRepository(offering)) {
			return null;
		}

		return repository.getOfferingSourceId();
	}

	/**
	 * Stops at the first unanswered question and reports its position within its own source's
	 * list, so an unanswered second question reads as number 2 with its offering name. If there
	 * are no questions at all, the message is an error. When every question is answered, the
	 * message is set to the empty string.
	 */
	void updateMessage() {
		boolean foundQuestion = false;
		Iterator i = urlToNurtureDataMap.keySet().iterator();
		while (i.hasNext()) {
			NurtureData data = (NurtureData)urlToNurtureDataMap.get(i.next());
			Iterator itor = data.mcqs.keySet().iterator();

			while (itor.hasNext()) {
				List list = (List)data.mcqs.get(itor.next());
				for (int j = 0; j < list.size(); j++) {
					// At least one MCQ was found.
					foundQuestion = true;
					MultipleChoiceQuestion mcq = (MultipleChoiceQuestion)list.get(j);
					if (!mcq.isAnswered()) {
						String msg = NLS.bind(Messages.ENurturePage_QuestionNotAnsweredError, new Object[]{Integer.valueOf(j + 1), mcq.getOffering().getName()});													
						setMessage(msg, IMessageProvider.ERROR);
						return;
					}
				}
			}
		}
		if (!foundQuestion) {
			/* There were absolutely no questions available in the Nurture URL.  This could
			 * mean that the Nurture URL is invalid or empty.  It's best to inform the user
			 * that there is probably something wrong with his/her configuration
			 */
			setMessage(Messages.ENurturePage_QuestionsNotAvailable, IMessageProvider.ERROR);
			return;
		} else {
			// The one-argument setMessage sets the type to NONE, which with the empty text is the
			// state isPageComplete treats as complete.
			setMessage(""); //$NON-NLS-1$
		}
		return;
	}
	
	/**
	 * Looks up the AgentJob array class by its JVM array name, then the registrar interface,
	 * caching each; a missing class is rethrown as NoClassDefFoundError, and a null adapter leaves
	 * the field unchanged.
	 */
	public void init(IAdaptable adaptable) {
		super.init(adaptable);
		
		Class c = agentJobArrayClass;
		if (c == null) {
			try {
				c = Class.forName("[Lcom.ibm.cic.agent.core.AgentJob;"); //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			agentJobArrayClass = c;
		}
		Object o = adaptable.getAdapter(c);
		if (o != null) {
			jobs = (AgentJob[])o;
		}
		
		c = agentObserverRegistrarClass;
		if (c == null) {
			try {
				c = Class.forName("com.ibm.cic.agent.core.IAgentObserverRegistrar"); //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			agentObserverRegistrarClass = c;
		}
		o = adaptable.getAdapter(c);
		if (o != null) {
			agentRegistrar = (IAgentObserverRegistrar)o;
		}
	}

	public void dispose() {
		super.dispose();
		cleanup();
	}
	
	/**
	 * Clears the jobs, the nurtured names and the repository map, and removes the install listener
	 * if a registrar was found.
	 */
	private void cleanup() {
		jobs = null;
		nurturedOfferingsList.clear();
		repositoryOfferingsMap.clear();
		if (agentRegistrar != null) {
			agentRegistrar.removeInstallOfferingOrFixListener(this);
		}
	}
	
	/**
	 * When nurturing is needed, the questions are fetched and the listener registered here, so
	 * they exist before createControl and before any install callback.
	 */
	public boolean canAddPageToWizard() {
		boolean flag = isNurturingRequired();
		if (flag) {
			// There are nurturing questions available for the selected packages
			// Retrieve the questions
			compileNurturingQuestions();
			agentRegistrar.addInstallOfferingOrFixListener(this);
		}
		return flag;
	}
	
	/**
	 * The first pass groups trimmed, non-empty source ids by questions URL, skipping repositories
	 * without one. For example, two repositories sharing URL U with sources s1 and s2 give one
	 * group holding both ids. The second pass then makes a single fetch per URL, storing the
	 * result as that group's questions.
	 */
	private void compileNurturingQuestions() {
		List repositories = getRepositoryList();
		for (int i = 0; i < repositories.size(); i++) {
			IwmRepository repo = (IwmRepository)repositories.get(i);
			String source = repo.getOfferingSourceId();
			if (source == null) {
				continue;
			}
			source = source.trim();
			if (source.length() == 0) {
				continue;
			}
			String nurturingQuestionsUrl = repo.getNurturingQuestionsUrl();
			NurtureData nurtureData = (NurtureData)urlToNurtureDataMap.get(nurturingQuestionsUrl);
			if (nurtureData == null) {
				nurtureData = new NurtureData();
				urlToNurtureDataMap.put(nurturingQuestionsUrl, nurtureData);
			}
			nurtureData.sources.add(source);
		}

		Iterator i = urlToNurtureDataMap.keySet().iterator();
		while (i.hasNext()) {
			String url = (String)i.next();
			NurtureData nurtureData = (NurtureData)urlToNurtureDataMap.get(url);
			nurtureData.mcqs = IwmUtils.fetchNurtureQuestions(url, nurtureData.sources);	
		}
	}
	
	/**
	 * sources may repeat an id when several repositories report it; mcqs, keyed by source id with
	 * lists of questions as values, stays null until compileNurturingQuestions fetches it.
	 */
	private class NurtureData {
		private List sources = new LinkedList();
		private Map mcqs;
	}
	
	/**
	 * Copies the repository keys in insertion order.
	 */
	private List getRepositoryList() {
		List list = new LinkedList();
		Iterator itor = repositoryOfferingsMap.keySet().iterator();
		while (itor.hasNext()) {
			list.add(itor.next());
		}
		return list;
	}
	
	/**
	 * Rebuilds the map from the current jobs, then returns true as soon as one mapped offering's
	 * name is not in nurturedOfferingsList.
	 */
	private boolean isNurturingRequired() {
		populateIwmRepositoryMap();
		if (repositoryOfferingsMap.size() == 0) {
			return false;
		}
		Iterator itor = repositoryOfferingsMap.keySet().iterator();
		while (itor.hasNext()) {
			IwmRepository r = (IwmRepository)itor.next();
			List list = (List)repositoryOfferingsMap.get(r);
			if (list.isEmpty()) {
				continue;
			}
			
			for (int i = 0; i < list.size(); i++) {
				IOffering offering = (IOffering)list.get(i);
				if (nurturedOfferingsList.contains(offering.getName())) {
					continue;
				}
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Adds an offering only when it is not served from a site repository and an IWM repository is
	 * found for it; jobs without an offering are skipped.
	 */
	private void populateIwmRepositoryMap() {
		for (int i = 0; i < jobs.length; i++) {
			IOffering offering = jobs[i].getOffering();
			if (offering != null) {
				IRepository repository = getIwmRepository(offering.getRepository(), offering);
				// Skip the offering if it is being installed from the SiteRepository
				if (isServedFromSiteRepository(offering)) {
					continue;
				}
				if (repository != null) {
					addToRepositoryOfferingsMap(repository, offering);
				}
			}
		}
	}
	
	/**
	 * Loads the site repository class by name once, then asks the repository holding the offering
	 * for that adapter; a non-null adapter means the offering comes from a site repository.
	 */
	private boolean isServedFromSiteRepository(IOffering offering) {
		IRepository r = getOfferingSourceRepository(offering);
		if (r != null) {
			Class c = siteRepositoryClass;
			if (c == null) {
				try {
					c = Class.forName("com.ibm.cic.common.core.pa.internal.model.SiteRepository"); //$NON-NLS-1$
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				siteRepositoryClass = c;
			}
			if (r.getAdapter(c) != null) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the first repository in the agent's group that holds the offering, searching with
	 * findUpdate for update references and findOffering otherwise, or null if none does.
	 */
	private IRepository getOfferingSourceRepository(IOffering offering) {
		Iterator iterator = AgentUI.getDefault().getAgent().getRepositoryGroup().getRepositories().iterator();
		NullProgressMonitor monitor = new NullProgressMonitor();
		while (iterator.hasNext()) {
			IRepository r = (IRepository)iterator.next();
			if (offering instanceof OfferingReference && ((OfferingReference)offering).isUpdate()) {
				if (r.findUpdate(offering.getIdentity(), offering.getVersion(), monitor) != null) {
					return r;
				}
			} else if (r.findOffering(offering.getIdentity(), offering.getVersion(), monitor) != null) {
				return r;
			}
		}
		return null;
	}
	
	/**
	 * Creates the offering list on first use of a repository and ignores an offering already in
	 * it.
	 */
	private void addToRepositoryOfferingsMap(IRepository repository, IOffering offering) {
		List list = (List)repositoryOfferingsMap.get(repository);
		if (list == null) {
			list = new LinkedList();
			repositoryOfferingsMap.put(repository, list);
		}
		if (!list.contains(offering)) {
			list.add(offering);
		}
	}
		
	/**
	 * Complete only when updateMessage has cleared the message; any error message keeps the page
	 * incomplete.
	 */
	public boolean isPageComplete() {
		if (getMessageType() == IMessageProvider.NONE && "".equals(getMessage())){ //$NON-NLS-1$
			return true;
		}
		return false;
	}
	
	/**
	 * Does nothing unless the offering's IWM repository has a notify URL. Otherwise it sends a
	 * response for every group that lists the offering's source and has questions for it, so two
	 * such groups send two responses. The install always proceeds with OK.
	 */
	public IStatus beforeInstallOfferingOrFix(IAgentEventManager.AgentJobEvent event) {
		IOffering offering = event.getAgentJob().getOffering();
		if (offering != null) {
			IwmRepository repository = getIwmRepository(offering.getRepository(), offering);
			if (repository != null) {
				String url = repository.getNotifyNurtureAnswersUrl();
				if (url != null) {
					String source = repository.getOfferingSourceId();
					Iterator i = urlToNurtureDataMap.keySet().iterator();
					while (i.hasNext()) {
						NurtureData data = (NurtureData)urlToNurtureDataMap.get(i.next());
						List list = (List)data.mcqs.get(source);
						if (data.sources.contains(source) && list != null) {
							IwmUtils.sendMessage(url, createResponse(source, list));
						}					
					}
				}
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * The start tag, answer elements and closing tag are appended in this order to form one
	 * response document.
	 */
	private String createResponse(String source, List mcqs) {
		StringBuffer buf = new StringBuffer();
		createResponseBegin(buf, source);
		createNurutreAnswersResponse(buf, source, mcqs);
 		buf.append(RESPONSE_TAG_END);
 		return buf.toString();
	}
	
	/**
	 * Each message property becomes an escaped attribute inside the start tag, followed by EOL,
	 * before the tag is closed.
	 */
	private void createResponseBegin(StringBuffer buf, String source) {
		Properties properties = Utils.getIwmMessageProperties();
		buf.append(RESPONSE_TAG_BEGIN)
			.append(RESPONSE_TAG_SOURCE_ATTR).append(escapeAttribute(source)).append("\""); //$NON-NLS-1$
		Iterator itor = properties.keySet().iterator();
		while (itor.hasNext()) {
			String key = (String)itor.next();
				buf.append(" ").append(key).append("=").append("\"").append(escapeAttribute(properties.getProperty(key))).append("\"")	//$NON-NLS-1$	//$NON-NLS-2$	//$NON-NLS-3$
					.append(EOL);
		}
		buf.append(RESPONSE_TAG_BEGIN_END).append(EOL);
	}
	
	/**
	 * Offering name and version are written once, taken from the first question's offering. For
	 * each question, the answer holds the answer values (not the display texts) of the selected
	 * indices joined by commas, so selections 0 and 2 with values a and c give "a,c".
	 */
	private void createNurutreAnswersResponse(StringBuffer buf, String source, List mcqs) {
		for (int i = 0; i < mcqs.size(); i++) {
			MultipleChoiceQuestion mcq = (MultipleChoiceQuestion) mcqs.get(i);
			if (i == 0) {
					buf.append(OFFERING_NAME_TAG_BEGIN)
						.append(escapeCData(mcq.getOffering().getName())).append(OFFERING_NAME_TAG_END).append(EOL)
						.append(OFFERING_VERSION_TAG_BEGIN)
						.append(mcq.getOffering().getVersion()).append(OFFERING_VERSION_TAG_END).append(EOL);
			}
			buf.append(MCQ_TAG_BEGIN).append(escapeAttribute(mcq.getQuestionName())).append(MCQ_TAG_BEGIN_END).append(EOL)
				.append(QUESTION_TAG_BEGIN).append(escapeCData(mcq.getQuestion().value)).append(QUESTION_TAG_END).append(EOL)
				.append(ANSWER_TAG_BEGIN);
				List selection = mcq.getSelection();
				for (int j = 0; j < selection.size(); j++) {
					if (j > 0) {
						buf.append(","); //$NON-NLS-1$
					}
					Integer index = (Integer)selection.get(j);
					MultipleChoiceQuestion.LocaleSupport lc = (MultipleChoiceQuestion.LocaleSupport)mcq.getAnswers().get(index);
					buf.append(escapeCData(lc.value));
				}
				buf.append(ANSWER_TAG_END).append(EOL)
				.append(MCQ_TAG_END).append(EOL);
		}
	}

	/**
	 * Escapes the XML special characters of a value placed in an attribute.
	 */
	private static String escapeAttribute(String value) {
		// A null value is returned as null. For example, a"b&c becomes a&quot;b&amp;c.
		if (value == null) {
			return null;
		}
		StringBuffer out = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			switch (ch) {
				case '&': out.append("&amp;"); break; //$NON-NLS-1$
				case '<': out.append("&lt;"); break; //$NON-NLS-1$
				case '>': out.append("&gt;"); break; //$NON-NLS-1$
				case '"': out.append("&quot;"); break; //$NON-NLS-1$
				case '\'': out.append("&apos;"); break; //$NON-NLS-1$
				default: out.append(ch);
			}
		}
		return out.toString();
	}

	/**
	 * Splits any CDATA end marker so the value cannot close the CDATA section.
	 */
	private static String escapeCData(String value) {
		if (value == null) {
			return null;
		}
		// The embedded "]]>" becomes "]]" followed by a closing marker and a new CDATA section
		// that starts with ">", so the parsed text is unchanged.
		return value.replace("]]>", "]]]]><![CDATA[>"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The remaining listener callbacks take no action; the uninstall check returns OK.
	 */
	public void afterInstallOfferingOrFix(IAgentEventManager.AgentJobEvent event) {}


	public IStatus beforeUninstallOfferingOrFix(IAgentEventManager.AgentJobEvent event) {
		return Status.OK_STATUS;
	}

	public void afterUninstallOfferingOrFix(IAgentEventManager.AgentJobEvent event) {}
	
	/**
	 * Returns the IwmRepository instance for the specified 
	 * Repository and Offering objects.
	 */
	public static IwmRepository getIwmRepository(IRepository repository, IOffering offering) {
		return IwmUtils.getIwmRepository(
				Agent.getInstance().getRepositoryGroupNoInitialization(), 
				repository, offering);
	}	

}

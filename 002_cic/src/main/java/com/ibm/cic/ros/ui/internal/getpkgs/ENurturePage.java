/*
 * Builds a questionnaire page that appears only when a selected offering comes from an IWM
 * repository and that repository's nurtured-offerings list lacks the offering's name. Offerings
 * are grouped by repository in insertion order. Questions come from the first repository in that
 * order. Each question becomes a bold numbered line followed by radio buttons, and selecting a
 * button records the answer on its question. The page is complete, and Next is enabled, once every
 * question is answered. setFocus rebuilds the controls whenever the set of IWM offerings changes,
 * and submitAnswers sends the answers to each offering's repository.
 */
package com.ibm.cic.ros.ui.internal.getpkgs;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.common.core.iwm.internal.model.IwmRepository;
import com.ibm.cic.common.core.iwm.internal.model.MultipleChoiceQuestion;
import com.ibm.cic.common.core.iwm.internal.util.IwmUtils;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.internal.NLS;
import com.ibm.cic.common.core.preferences.CicCommonSettings;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizardPage;

import java.rmi.dgc.VMID;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ENurturePage extends AbstractCicWizardPage {
	private CopyPackageSettings copySettings;

	/**
	 * Accumulates names across isNurturingRequired calls, since it is added to there and never
	 * cleared.
	 */
	private Set nurturedOfferingNames = new HashSet();
	private List questions = new LinkedList(); //List <MultipleChoiceQuestion>
	/**
	 * Insertion-ordered, so the first repository added decides which questions are shown.
	 */
	private LinkedHashMap repositoryOfferingsMap = new LinkedHashMap(); //Map <IRepository, List<IOffering>>
	
	/**
	 * Snapshot of the IWM offerings at the last setFocus; it is compared there to decide on a
	 * rebuild and is the list submitAnswers walks.
	 */
	private Set prevIwmOfferings = new HashSet();
	private Control curQuestionsControl = null;
	private Composite mainComposite = null;
	
	/**
	 * Static and shared by every page instance, so the unique id from VMID is made once per class
	 * load and sent with every submission.
	 */
	private static Properties iwmMessageProperties = new Properties();
	static {
		iwmMessageProperties.setProperty("executableName", "Packaging Utility"); //$NON-NLS-1$ //$NON-NLS-2$
		iwmMessageProperties.setProperty("uniqueId", new VMID().toString());  //$NON-NLS-1$
		iwmMessageProperties.setProperty("os", getOS()); //$NON-NLS-1$
	}

	/**
	 * Returns "vista" or "winxp" for those Windows versions and the plain Platform OS string
	 * otherwise, including other Windows versions.
	 */
	private static String getOS() {
		String os = Platform.getOS();
		if (os.equals(Platform.OS_WIN32)) {
			if (CicCommonSettings.isWindowsVista())
				return "vista"; //$NON-NLS-1$
			else if (CicCommonSettings.isWindowsXP())
				return "winxp"; //$NON-NLS-1$
		}
		return os;
	}

	public ENurturePage(FormToolkit toolkit, CopyPackageSettings copySettings) {
		super(Messages.SourcePage_Source, toolkit, Messages.ENurturePage_PageTitle, 
				Messages.ENurturePage_PageDescription);
		this.copySettings = copySettings;
	}
	
	private void addToRepositoryOfferingsMap(IwmRepository repository, IOffering offering) {
		List list = (List) repositoryOfferingsMap.get(repository);
		if (list == null) {
			list = new LinkedList();
			repositoryOfferingsMap.put(repository, list);
		}
		// Keeps each offering once per repository even if it is added repeatedly.
		if (!list.contains(offering))
			list.add(offering);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizardPage#shouldSkip()
	 */
	public boolean shouldSkip() {
		// Calling this repopulates the repository map from the current selection as a side effect.
		return !isNurturingRequired();
	}
	
	public boolean allQuestionsAnswered() {
		Iterator it = questions.iterator();
		while (it.hasNext()) {
			MultipleChoiceQuestion question = (MultipleChoiceQuestion) it.next();
			if (!question.isAnswered())
				return false;
		}
		return true;
	}
	
	public boolean canFlipToNextPage() {
		return allQuestionsAnswered();
	}
	
	private void compileNurturingQuestions() {
		questions.clear();
		// Takes the questions of the first non-null repository only and stops; later repositories
		// add none.
		for (Iterator it = getRepositoryList().iterator(); it.hasNext(); ) {
			IwmRepository iwmRepo = (IwmRepository) it.next();
			if (iwmRepo != null) {
				questions.addAll(iwmRepo.getNurtureQuestions());
				break;
			}
		}
	}
	
	public void createControl(Composite parent) {
		mainComposite = new Composite(parent, SWT.NONE);
		mainComposite.setLayout(new GridLayout());
		
		setControl(mainComposite);
	}

	public Control createQuestionsControl(Composite parent) {
		Group form = new Group(parent, SWT.SHADOW_IN);
		form.setLayout(new GridLayout());
		
		int i = 0;
		// One listener is shared by all buttons; after recording the answer it refreshes the
		// message and the wizard buttons.
		SelectionListener listener = new SelectionAdapter() {
			public void widgetSelected (SelectionEvent e) {
				Button button = (Button) e.getSource ();
				// The answer goes to the question stored on the button, so identical answer texts
				// across questions stay with their own question.
				((MultipleChoiceQuestion) button.getData()).setAnswer(button.getText());
				updateMessage();
				getContainer().updateButtons();
			}
		};
		for (Iterator it = questions.iterator(); it.hasNext(); ) {
			MultipleChoiceQuestion multipleChoiceQuestion = (MultipleChoiceQuestion) it.next();

			// question text in bold, then answers in several radio buttons (with the same group)
			StyledText question = new StyledText(form, SWT.WRAP);
			// Numbers questions from 1 via the pre-increment, for example "1. " followed by the
			// first question's text.
			question.setText(new StringBuffer(String.valueOf(++i)).append(". ").append(multipleChoiceQuestion.getQuestion()).toString()); //$NON-NLS-1$
			StyleRange style = new StyleRange();
			style.fontStyle = SWT.BOLD;
			style.length = question.getText().length();
			question.setStyleRange(style);
			
			// Each question's radio buttons get their own parent composite, because SWT makes
			// radio buttons exclusive among siblings; one shared parent would let only one answer
			// be chosen across all questions.
			Composite radioGroup = new Composite(form, SWT.NONE);
			radioGroup.setLayout(new RowLayout(SWT.VERTICAL));
			for (Iterator answerIterator = multipleChoiceQuestion.getAnswers().iterator(); answerIterator.hasNext();) {
				String answerText = (String) answerIterator.next();
				
				Button answer = new Button(radioGroup, SWT.RADIO);
				answer.setText(answerText);
				answer.setData(multipleChoiceQuestion);
				answer.addSelectionListener(listener);
			}
			
		}
		return form;
	}

	private List getRepositoryList() {
		return new ArrayList(repositoryOfferingsMap.keySet());
	}
	
	private boolean isNurturingRequired() {
		populateIwmRepositoryMap();
		for (Iterator it = repositoryOfferingsMap.keySet().iterator(); it.hasNext(); ) {
			Object repo = it.next();
			List offerings = (List) repositoryOfferingsMap.get(repo);
			
			IwmRepository iwmRepo = (IwmRepository) repo;
			// Returns true at the first offering whose name is not in the accumulated nurtured
			// names; no IWM offerings gives false.
			if (iwmRepo != null) {
				nurturedOfferingNames.addAll(iwmRepo.getNurturedOfferingsList());
				for (Iterator offeringIterator = offerings.iterator(); offeringIterator.hasNext();) {
					IOffering offering = (IOffering) offeringIterator.next();
					
					if (!nurturedOfferingNames.contains(offering.getName())) {
						return true;
					}
				}
				
			}
		}

		return false;
	}
	
	public boolean isPageComplete() {
		return allQuestionsAnswered();
	}
	
	private void populateIwmRepositoryMap() {
		// Cleared first so offerings deselected since the last call do not linger.
		repositoryOfferingsMap.clear();
		IOfferingOrFix[] offeringsOrFixes = copySettings.getSelectedOfferingsOrFixes();
		
		for (int i = 0; i < offeringsOrFixes.length; i++) {
			if (offeringsOrFixes[i] instanceof IOffering) {
				IOffering offering = (IOffering) offeringsOrFixes[i];
				
				IwmRepository repo = IwmUtils.getIwmRepository(offering.getRepository(), offering);
				if (repo != null) {
					// add it to the map
					addToRepositoryOfferingsMap(repo, offering);
				}
			}
		}
	}
	
	/**
	 * Offers the text to each question in order and stops at the first whose setAnswer returns
	 * true.
	 */
	protected void updateAnswer(String text) {
		for (Iterator it = questions.iterator(); it.hasNext(); ) {
			MultipleChoiceQuestion question = (MultipleChoiceQuestion) it.next();
			if (question.setAnswer(text))
				break;
		}
	}
	
	protected void updateMessage() {
		int i = 0;
		String msg;
		// Reports only the first unanswered question, numbered from 1; for example, if question 1
		// is answered and question 2 is not, the error names 2.
		for (Iterator it = questions.iterator(); it.hasNext(); i++) {
			MultipleChoiceQuestion question = (MultipleChoiceQuestion) it.next();
			if (!question.isAnswered()) {
				msg = NLS.bind(Messages.ENurturePage_QuestionNotAnsweredError, new Integer(i + 1));
				setMessage(msg, IMessageProvider.ERROR);
				return;
			}
		}
		setMessage(""); //$NON-NLS-1$
	}

	protected void setFocus() {
		Set curIwmOfferings = getIwmOfferings(copySettings.getSelectedOfferingsOrFixes());
		// Compares sets of offerings, so questions are rebuilt, and earlier answers lost, only
		// when the IWM-backed selection actually changed.
		if (!curIwmOfferings.equals(prevIwmOfferings)) {
			// something has changed
			compileNurturingQuestions();
			// Disposes the old question group before creating a new one so two groups never stack
			// in the main composite.
			if (curQuestionsControl != null && !curQuestionsControl.isDisposed()) {
				curQuestionsControl.dispose();
			}
			curQuestionsControl = createQuestionsControl(mainComposite);
		}
		prevIwmOfferings = curIwmOfferings;
	}
	
	private Set getIwmOfferings(IOfferingOrFix[] offeringsOrFixes) {
		Set nurturable = new HashSet();
		for (int i = 0; i < offeringsOrFixes.length; i++) {
			if (offeringsOrFixes[i] instanceof IOffering) {
				IOffering offering = (IOffering) offeringsOrFixes[i];
				IwmRepository repo = IwmUtils.getIwmRepository(offering.getRepository(), offering);
				if (repo != null) {
					nurturable.add(offering);
				}
			}
		}
		return nurturable;
	}
	
	/**
	 * Looks up each offering's IWM repository again and sends it the full question list with the
	 * shared properties; offerings whose lookup gives null are skipped.
	 */
	public void submitAnswers() {
		for (Iterator it = prevIwmOfferings.iterator(); it.hasNext();) {
			IOffering offering = (IOffering) it.next();
			
			IRepository repo = offering.getRepository();
			IwmRepository iwmRepo = IwmUtils.getIwmRepository(repo, offering);
			
			if (iwmRepo != null) {
				iwmRepo.notifyNurturingAnswers(offering, questions, iwmMessageProperties);
			}
		}
	}
}

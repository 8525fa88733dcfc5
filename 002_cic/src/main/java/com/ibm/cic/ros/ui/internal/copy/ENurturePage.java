package com.ibm.cic.ros.ui.internal.copy;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.common.core.iwm.internal.util.IwmUtils;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizardPage;
import com.ibm.cic.ros.ui.model.AppController;
import com.ibm.cic.ros.ui.model.IContentVersion;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Copy wizard page for the nurturing questions of the notifying (IWM) repositories the offerings
 * to copy come from. It is skipped when no selected offering comes from such a repository. The
 * page shows no questions: it says that none are available.
 */
public class ENurturePage extends AbstractCicWizardPage {

	private final CopyModel fModel;

	public ENurturePage(FormToolkit toolkit, CopyModel model) {
		super("ENurturePage", toolkit, Messages.ENurturePage_QuestionForOfferingTitle, //$NON-NLS-1$
				Messages.ENurturePage_QuestionsNotAvailable);
		fModel = model;
	}

	public void createControl(Composite parent) {
		Composite main = createTop(parent, new GridLayout());
		toolkit.createLabel(main, Messages.ENurturePage_QuestionsNotAvailable);
		setControl(main);
	}

	public boolean shouldSkip() {
		for (IContentVersion ver : fModel.getSelection()) {
			if (ver.getOffering() instanceof IOffering
					&& IwmUtils.getIwmRepository(AppController.getInstance().getGroup(), (IOffering) ver.getOffering()) != null) {
				return false;
			}
		}
		return true;
	}
}

/*
 * Asks the console user where to find the repository or disk needed by an opener taken from the
 * open-repository data context. The contents are rebuilt on every present: the opener's title
 * message, a prompt naming a disk label or the package or fix, the current location, and a choice
 * list. The user can retry the current location, enter a new one through a path-entry page, or
 * cancel, and each choice writes its resulting status into the context, which is how the outcome
 * is passed on.
 */
package com.ibm.cic.agent.internal.console.pages;

import com.ibm.cic.agent.core.sharedUI.AgentReopenRepositoryUtil;
import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtOpenRepository;
import com.ibm.cic.common.core.console.ConCommonCommandKeys;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.actions.ConActionExit;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.pages.ConPageEnterPath;
import com.ibm.cic.common.core.console.pages.ConPageStatus;
import com.ibm.cic.common.core.console.views.ConViewGroup;
import com.ibm.cic.common.core.console.views.ConViewList;
import com.ibm.cic.common.core.console.views.ConViewText;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.internal.NLS;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.utils.OutputFormatter;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;

public class ConPageOpenRepository extends AConPage {

    private ConDataCtxtOpenRepository context;
    
    public ConPageOpenRepository(IConManager manager) {
        super(manager);
    }

    @Override
    public void init() {
        context = conManager().getDataContext(ConDataCtxtOpenRepository.class);
        
        StringBuilder sb = new StringBuilder();
        // The header reads as the application name, a "> " separator, then the opener's title.
        sb.append(context.getApplication());
        sb.append("> "); //$NON-NLS-1$
        sb.append(context.getOpener().getTitle());

        setHeaderView(sb.toString());
        super.init();
    }

    protected void createContents(ConViewGroup contents) {
        context = conManager().getDataContext(ConDataCtxtOpenRepository.class);
        AgentReopenRepositoryUtil.RepositoryOpener opener = context.getOpener();
        
        contents.addView(new ConViewText(context.getOpener().getTitleMessage()));
        contents.addView(new ConViewText("")); //$NON-NLS-1$
        
        addPrompt(contents, opener);
        contents.addView(new ConViewText("")); //$NON-NLS-1$
        
        contents.addView(new ConViewText(NLS.bind(Messages.ConPageOpenRepository_locationInfo, context.getLocation())));
        contents.addView(new ConViewText("")); //$NON-NLS-1$
        
        ConViewList mainList = new ConViewList(com.ibm.cic.common.core.console.Messages.General_Select);
        mainList.setNewLineAfterList(false);
        // O retries the location already held in the context.
        mainList.addEntry(Messages.ConPageOpenRepository_continueWithDiskOrRepoAtCurrentLocation, "O", new ConActOpenRepository()); //$NON-NLS-1$
        mainList.addEntry(Messages.ConPageOpenRepository_enterNewLocation, "N", (AConActionEntry) ConPageEnterPath.getEnterPathPageAction(Messages.ConPageOpenRepository_enterNewLocationBreadCrumb, //$NON-NLS-1$
                Messages.ConPageOpenRepository_enterNewLocationForDiskOrAlternativeRepo, new ConPageEnterPath.ConActionEnterPath() {

            protected IStatus processInput() {
                String input = getInput();
                // The entered location and the validation status are stored in the context whether
                // or not validation succeeds, and the status is handed back to the path-entry
                // page; the same INFO, WARNING and ERROR mask used by ConActOpenRepository is
                // passed with it.
                IStatus status = context.getOpener().openAndValidateRepository(input, new NullProgressMonitor());
                context.setEnteredLocation(input);
                context.setResultStatus(status);
                return status;
            }

        }, true, IStatus.INFO | IStatus.WARNING | IStatus.ERROR)).setContext(context);
        // Cancel is bound to the first of the common cancel keys.
        mainList.addEntry(com.ibm.cic.common.core.console.Messages.General_Dlg_Cancel, ConCommonCommandKeys.keys_Cancel[0], new ConActCancel());
            
        contents.addView(mainList);
        // Suggests O as the default input.
        setSuggestedInput("O"); //$NON-NLS-1$
    }

    private void addPrompt(ConViewGroup contents, AgentReopenRepositoryUtil.RepositoryOpener opener) {
        // A disk label takes precedence; only without one does the prompt name the offering or
        // fix, using the package wording for an IOffering and the fix wording for anything else.
        if (opener.getDiskLabel() != null) {
            contents.addView(new ConViewText(NLS.bind(Messages.ConPageOpenRepository_insertDisk1OrSpecifyAlternative, opener.getDiskLabel())));
        } else {
            // not dealing with disks;
            String offeringLabel = OfferingUtil.getOfferingOrFixLabel(opener.getOfferingOrFix(), false);
            String prompt;
            if (opener.getOfferingOrFix() instanceof IOffering) {
                prompt = NLS.bind(Messages.ConPageOpenRepository_specifyRepoForPackage, offeringLabel);
            } else {
                prompt = NLS.bind(Messages.ConPageOpenRepository_specifyRepoForFix, offeringLabel);
            }
            contents.addView(new ConViewText(prompt));
        }
    }

    @Override
    public void present(OutputFormatter a_output) {
        // Clearing and rebuilding on each present keeps the shown location and prompt in step with
        // the context.
        clear();
        createContents(this);
        super.present(a_output);
    }

    class ConActOpenRepository extends ConActionExit {
        public boolean shouldExit() {
            // Reports exit only for an OK or a cancel status; any other status returns false.
            if (context.getResultStatus().isOK() || context.getResultStatus().matches(IStatus.CANCEL)) {
                return true;
            }
            return false;
        }

        @Override
        public void run(IConManager manager) {
            // The stored location is trimmed, so surrounding whitespace is not part of the path
            // that gets validated.
            String path = context.getLocation().trim();
            IStatus status = context.getOpener().openAndValidateRepository(path, new NullProgressMonitor());
            context.setResultStatus(status);
            int filter = IStatus.INFO | IStatus.WARNING | IStatus.ERROR;
            // An info, warning or error result pushes a status page that shows it; an OK or cancel
            // status adds no page.
            if (status.matches(filter)) {
                manager.addPage(ConPageStatus.getStatusPage(manager, status, filter));
                return;
            }
        }
    }
    
    class ConActCancel extends ConActionExit {
        @Override
        public void run(IConManager a_conManager) {
            // Records the cancel in the context before the inherited exit runs, so the outcome
            // read from the context is CANCEL.
            context.setResultStatus(Status.CANCEL_STATUS);
            super.run(a_conManager);
        }
    }

}

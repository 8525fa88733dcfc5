/*
 * Base for summary pages that can save the recorded commands as a response file.
 * addGenerateResponseFileEntry adds a "G" entry that opens a path-entry page whose prompt names
 * the current working directory. The entered path goes to the subclass's command recorder, and a
 * successful save is reported with the file's absolute path. Subclasses supply the recorder and
 * the entry label.
 */
package com.ibm.cic.agent.internal.console.pages;

import com.ibm.cic.agent.core.CommandRecorder;
import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.pages.ConPageEnterPath;
import com.ibm.cic.common.core.console.views.ConViewList;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.core.utils.Statuses;

import java.io.File;

import org.eclipse.core.runtime.IStatus;

public abstract class ConPageBaseSummary extends AConPage {

    public ConPageBaseSummary(IConManager controller) {
        super(controller);
    }

    protected void addGenerateResponseFileEntry(ConViewList optionList) {
        // The user.dir system property is the working directory of the process.
        String defaultFolder = System.getProperty("user.dir"); //$NON-NLS-1$
        optionList.addEntry(getResponseFileOptionLabel(), "G", //$NON-NLS-1$
            (AConActionEntry) ConPageEnterPath.getEnterPathPageAction(
                Messages.General_Summary_SaveResponseFile_Header,
                NLS.bind(Messages.General_Summary_SaveResponseFile_Text, defaultFolder), 
                new ConPageEnterPath.ConActionEnterPath() {
                    protected IStatus processInput() {
                        // A failed save status is returned unchanged. A successful one is replaced
                        // with a message naming the file, so a relative input such as out.xml is
                        // reported resolved against the working directory.
                        IStatus return_value = ConPageBaseSummary.this.getCommandRecorder().saveToFile(getInput());
                        if (return_value.isOK()) {
                            String savedResponseFileName = new File(getInput()).getAbsolutePath();
                            return_value = Statuses.OK.get(Messages.General_Summary_SavedResponseFile,
                                new Object[] { savedResponseFileName });                            
                        }
                        return return_value;
                    }
                }, true, 4, true));
    }

    protected abstract CommandRecorder getCommandRecorder();
    
    protected abstract String getResponseFileOptionLabel();

}

/*
 * A platform runnable opens a modal dialog that collects fix and offering details, then records a
 * new fix in a standalone repository at the path the user enters. The run method creates a shell
 * on the default display and opens the dialog. The dialog builds a two-column form, with one label
 * and text field per row. It derives the default fix identifier from the preset offering fields.
 * On OK, it reads each field trimmed, creates the fix in the repository, sets its offering
 * identity, version and information, and saves it.
 */
package com.ibm.cic.ros.ui.internal.testsupport;

import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.Information;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.StandardRepository;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.IPlatformRunnable;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.osgi.framework.Version;

public class CreateFix implements IPlatformRunnable {

  public CreateFix() {
  }

  @Override
  public Object run(Object args) throws Exception {
    Display display = Display.getDefault();
    Shell shell = new Shell(display);

    CreateFixDialog dlg = new CreateFixDialog(shell);
    // Dialog blocks on open by default, so run returns null only after the user closes the dialog.
    dlg.open();

    return null;
  }

  private static class CreateFixDialog extends Dialog {

    public CreateFixDialog(Shell parent) {
      super(parent);
    }
    
    private FormToolkit toolkit;
    private Text txtFixId;
    private Text txtFixVer;
    private Text txtOffrId;
    private Text txtOffrVer;
    private Text txtFixName;
    private Text txtRepo;
    
    protected Control createDialogArea(Composite parent) {
      parent.getShell().setText("Create fix");
      // The toolkit must exist before createText, createSeparator and createButtonBar use it;
      // JFace builds the dialog area before the button bar.
      toolkit = new FormToolkit(parent.getDisplay());
      
      Composite top = (Composite)super.createDialogArea(parent);
      GridLayout l = (GridLayout)top.getLayout();
      // Two columns put each label and its text field on the same row.
      l.numColumns = 2;
      
      toolkit.adapt(top);
      
      txtFixName = createText(top, "Fix name:", "A");
      txtFixId = createText(top, "Fix identifier:", "");
      txtFixVer = createText(top, "Fix version:", "");
      
      txtOffrId = createText(top, "Offr identifier:", "IES");
      txtOffrVer = createText(top, "Offr version:", "3.2.0.M5");
      
      // Two separators fill one whole row of the two-column grid, which sets the repository field
      // apart from the fix fields.
      createSeparator(top);
      createSeparator(top);
      txtRepo = createText(top, "Repository:", "C:\\tests\\fixes");
      
      // Default fix id is "<offering id>-<offering version>"
      String firstId = new StringBuffer(txtOffrId.getText()).append('-').append(txtOffrVer.getText()).toString();
      // With the preset values "IES" and "3.2.0.M5", the identifier becomes "IES-3.2.0.M5", with
      // the caret placed after its last character.
      txtFixId.setText(firstId);
      txtFixId.setSelection(firstId.length());
      
      
      return top;
    }

    private void createSeparator(Composite top) {
      Label lbl = toolkit.createSeparator(top, SWT.HORIZONTAL);
      lbl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    }

    private Text createText(Composite top, String label, String val) {
      toolkit.createLabel(top, label);
      Text txt = toolkit.createText(top, val, SWT.BORDER);
      txt.setSelection(txt.getText().length());
      txt.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      return txt;
    }
    
    protected Control createButtonBar(Composite parent) {
      Composite bar = (Composite)super.createButtonBar(parent);
      // The parent composite is adapted as well, so the area around the buttons takes the
      // toolkit's colours too.
      toolkit.adapt(bar.getParent());
      toolkit.adapt(bar);
      return bar;
    }
    
    protected void okPressed() {
      try {
        IRepository trg = StandardRepository.obtainStandalone(new File(txtRepo.getText().trim()));
        IFix fix = trg.createFix(new SimpleIdentity(txtFixId.getText().trim()), new Version(txtFixVer.getText().trim()));
        fix.setOfferingId(new SimpleIdentity(txtOffrId.getText().trim()));
        fix.setOfferingVersion(new Version(txtOffrVer.getText().trim()));
        fix.setInformation(new Information(txtFixName.getText().trim()));
        trg.saveContent(fix);
      }
      catch (IOException ex) {
        ex.printStackTrace();
      }
    
      super.okPressed();
    }
    
  }
}

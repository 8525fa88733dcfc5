/*
 * Shows required and available disk space as labelled values in a two-column grid; both start as
 * N_A until updateText rescales them to one common unit.
 */
package com.ibm.cic.ros.ui.internal.parts;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.icu.text.DecimalFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class DiskSpaceBlock extends Composite {

	private Label requiredSpaceLbl;
	private Label availableSpaceLbl;
	private static final String N_A = Messages.DiskSpaceBlock_NA; 
	private static final String Zero_Dot_Zero = "0.0";
	
	/**
	 * only constructor
	 */
	public DiskSpaceBlock(Composite parent, int style) {
		super(parent, style);
		
		setLayout(new GridLayout(2, false));
		GridData data = new GridData();
		data.grabExcessHorizontalSpace = false;
		data.horizontalAlignment = SWT.LEFT;
		setLayoutData(data);

		Label requiredLbl = new Label(this, SWT.NONE);
		requiredLbl.setText(Messages.DiskSpaceBlock_required);

		Label availableLbl = new Label(this, SWT.NONE);
		availableLbl.setText(Messages.DiskSpaceBlock_available);
		
		requiredSpaceLbl = new Label(this, SWT.NONE);
		requiredSpaceLbl.setText(N_A);

		availableSpaceLbl = new Label(this, SWT.NONE);
		availableSpaceLbl.setText(N_A);
	}
	
	public void updateText(long requiredBytes, long availableBytes) {
		// The original value is kept because a negative one is replaced below but must still
		// select the N_A text.
		long initialAvailableBytes = availableBytes;
		// A negative (unknown) available size becomes 1 MiB so it does not stop the scaling loop,
		// which leaves the unit chosen by the required size.
		if (availableBytes < 0)
			availableBytes = 1024* 1024;

		String[] ratioFormat = {Messages.DiskSpaceBlock_0B, Messages.DiskSpaceBlock_0KB,Messages.DiskSpaceBlock_0MB, Messages.DiskSpaceBlock_0GB};
		int format = 0;//no ratio

		// Both values are divided together so they share one unit: 5,242,880 required and
		// 2,147,483,648 available take two passes to 5 and 2048 with the third pattern, while a
		// zero on either side keeps dividing up to the last pattern.
		while (format < ratioFormat.length -1 && ((requiredBytes >= 1024 && availableBytes >= 1024) || requiredBytes == 0 || availableBytes == 0)) {
			requiredBytes /= 1024;
			availableBytes /= 1024;
			format++;
		}
		
	    // Integer division has already truncated the values, so the fraction always prints as .0.
	    DecimalFormat decimalFormat = new DecimalFormat(Zero_Dot_Zero);
		String requiredBytesString = NLS.bind(ratioFormat[format], decimalFormat.format(requiredBytes));
		String availableBytesString;
		// Long.MAX_VALUE or a negative input counts as unknown and is shown as N_A.
		if (initialAvailableBytes == Long.MAX_VALUE || initialAvailableBytes < 0) {//unknown disk space
			availableBytesString = Messages.DiskSpaceBlock_NA;
		}else{
			availableBytesString = NLS.bind(ratioFormat[format], decimalFormat.format(availableBytes));
		}
		requiredSpaceLbl.setText(requiredBytesString);
		availableSpaceLbl.setText(availableBytesString);
		requiredSpaceLbl.pack();
		availableSpaceLbl.pack();
	 }
}

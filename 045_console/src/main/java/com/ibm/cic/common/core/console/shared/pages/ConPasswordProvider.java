package com.ibm.cic.common.core.console.shared.pages;

import com.ibm.cic.common.core.auth.PasswordChangeDirection;
import com.ibm.cic.common.core.auth.PasswordManager;
import com.ibm.cic.common.core.console.Messages;
import com.ibm.cic.common.core.console.actions.ConActionExit;
import com.ibm.cic.common.core.console.actions.IConAction;
import com.ibm.cic.common.core.console.manager.AConManager;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.pages.AConPromptPage;
import com.ibm.cic.common.core.console.views.ConViewGroup;
import com.ibm.cic.common.core.console.views.ConViewText;

import javax.crypto.spec.PBEKeySpec;

import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.equinox.security.storage.provider.IPreferencesContainer;
import org.eclipse.equinox.security.storage.provider.PasswordProvider;

/**
 * Password provider module of the secure storage: the default password while the storage uses it,
 * else the user's master password, asked for at the console. A change of the password gives the
 * one that the PasswordManager's change direction names.
 */
public class ConPasswordProvider extends PasswordProvider {

	private static final String DEFAULT_PASSWORD = "com.ibm.cic.common.core.auth"; //$NON-NLS-1$

	public PBEKeySpec getPassword(IPreferencesContainer container, int passwordType) {
		boolean change = (passwordType & PASSWORD_CHANGE) != 0;
		boolean useDefault;
		try {
			useDefault = change ? PasswordManager.INSTANCE.getChangeDirection() == PasswordChangeDirection.TO_DEFAULT
					: PasswordManager.INSTANCE.loadPasswordUsage();
		} catch (StorageException e) {
			useDefault = false;
		}
		if (useDefault)
			return new PBEKeySpec(DEFAULT_PASSWORD.toCharArray());
		String password = prompt(change ? Messages.ConPasswordProvider_NewPrompt : Messages.ConPasswordProvider_Prompt);
		return password == null || password.length() == 0 ? null : new PBEKeySpec(password.toCharArray());
	}

	/** A master password that does not open the storage is asked for again. */
	public boolean retryOnError(Exception e, IPreferencesContainer container) {
		return true;
	}

	/** @return the password typed at the console, or null when none was */
	private static String prompt(final String text) {
		final String[] password = new String[1];
		new AConManager(null, null) {
			protected AConPage getWelcomePage() {
				return new AConPromptPage(this) {
					public void init() {
						setHeaderView(com.ibm.cic.common.core.sharedUI.Messages.changePasswordWizardTitle);
						super.init();
					}

					protected void createContents(ConViewGroup a_parent) {
						a_parent.addView(new ConViewText(text));
						a_parent.addView(new ConViewText(Messages.PagePrompt_Pwd_Skip));
					}

					public boolean isPageSecure() {
						return true;
					}

					protected IConAction getPromptAction(final String a_promptInput) {
						return new ConActionExit() {
							public void run(IConManager a_conManager) {
								password[0] = a_promptInput;
								super.run(a_conManager);
							}
						};
					}
				};
			}
		}.run();
		return password[0];
	}
}

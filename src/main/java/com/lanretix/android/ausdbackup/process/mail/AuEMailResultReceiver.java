/*
 * Forwards mail app result broadcasts within the app through BaseResultReceiver, using
 * MailAppRegistry component set 0.
 */
package com.lanretix.android.ausdbackup.process.mail;

import mail.backup.MailAppRegistry;

public class AuEMailResultReceiver extends BaseResultReceiver {

    @Override
    protected String[] getComponentNames() {
        return MailAppRegistry.getComponents(0);
    }

}

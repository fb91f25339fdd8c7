package com.lanretix.android.ausdbackup.process.mail;

import mail.backup.MailAppRegistry;

public class EMailResultReceiver extends BaseResultReceiver {

    @Override
    protected String[] getComponentNames() {
        // Supplies the component list at index 2; forwarding is done by BaseResultReceiver.
        return MailAppRegistry.getComponents(2);
    }

}

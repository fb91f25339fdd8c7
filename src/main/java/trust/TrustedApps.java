package trust;

/**
 * Apps whose signing certificates this app trusts, each with the signature hashes it may carry.
 * The code names the mail app's package but holds none of its signature hashes, so its list is
 * empty and a signature check against it never passes.
 */
public final class TrustedApps {

    /**
     * One trusted package and the signature hashes accepted for it.
     */
    public static final class App {
        private final String packageName;
        private final String[] signatures;

        public App(String packageName, String... signatures) {
            this.packageName = packageName;
            this.signatures = signatures;
        }

        public String getPackageName() {
            return packageName;
        }

        public String[] getSignatures() {
            return signatures.clone();
        }
    }

    /**
     * The mail app that has no vmessage permission and is checked by signature instead.
     */
    public static final App MAIL_APP = new App("com.lanretix.android.aumail");

    private TrustedApps() {
    }
}

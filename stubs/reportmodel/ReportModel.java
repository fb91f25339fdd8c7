// Stand-in for the Crashlytics SDK's crash report model, which no registry serves: only the
// process record (built and read by pid) and the files payload type.
package reportmodel;

public abstract class ReportModel {

    public static final class Payload {
    }

    public static final class Session {
        public static final class Event {
            public static final class AppInfo {
                public static final class ProcessInfo {
                    private final String processName;
                    private final int pid;
                    private final int importance;
                    private final boolean defaultProcess;

                    private ProcessInfo(String processName, int pid, int importance, boolean defaultProcess) {
                        this.processName = processName;
                        this.pid = pid;
                        this.importance = importance;
                        this.defaultProcess = defaultProcess;
                    }

                    public static Builder builder() {
                        return new Builder();
                    }

                    public int getPid() {
                        return pid;
                    }

                    public static final class Builder {
                        private String processName;
                        private int pid;
                        private int importance;
                        private boolean defaultProcess;

                        public Builder setProcessName(String processName) {
                            this.processName = processName;
                            return this;
                        }

                        public Builder setPid(int pid) {
                            this.pid = pid;
                            return this;
                        }

                        public Builder setImportance(int importance) {
                            this.importance = importance;
                            return this;
                        }

                        public Builder setDefaultProcess(boolean defaultProcess) {
                            this.defaultProcess = defaultProcess;
                            return this;
                        }

                        public ProcessInfo build() {
                            return new ProcessInfo(processName, pid, importance, defaultProcess);
                        }
                    }
                }
            }
        }
    }
}

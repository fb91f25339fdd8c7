/*
 * Immutable request describing one module load, filled from a Builder at construction. The Builder
 * is abstract and has only protected fields, so subclasses supply its setters and build step and
 * pass the builder to the protected constructor.
 */
package com.lanretix.android.welsavio.services;

import app.backup.modules.ModuleType;
import app.backupmode.BaseProcess;
import app.backupmode.ProcessHost;

import com.lanretix.android.welsavio.services.modules.BRInfo;

public abstract class LoaderRequest {
    /**
     * Each field is copied once here, so later changes to the builder do not affect this request,
     * although info still refers to the same BRInfo object.
     */
    protected LoaderRequest(final Builder builder) {
        this.type = builder.type;
        this.processType = builder.processType;
        this.mode = builder.mode;
        this.name = builder.name;
        this.enabled = builder.enabled;
        this.info = builder.info;

    }

    private final BRInfo info;
    private final ModuleType type;
    private final ProcessHost.ProcessMode mode;
    private final boolean enabled;
    private final String name;
    private final BaseProcess.ProcessType processType;

    public BRInfo getInfo() {
        return info;
    }

    public ModuleType getType() {
        return type;
    }

    public ProcessHost.ProcessMode getMode() {
        return mode;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getName() {
        return name;
    }

    public BaseProcess.ProcessType getProcessType() {
        return processType;
    }

    public abstract static class Builder {
        protected BRInfo info;
        protected ModuleType type;
        protected ProcessHost.ProcessMode mode;
        protected boolean enabled;
        protected String name;
        protected BaseProcess.ProcessType processType;
    }

}

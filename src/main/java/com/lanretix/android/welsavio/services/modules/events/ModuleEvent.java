/*
 * Base of every module event: records which module type and process mode an event belongs to, plus
 * an optional process code. It writes them as the first part of the parcel that every subclass
 * extends. Subclasses call super.readFromParcel and super.writeToParcel first, so their own fields
 * follow these three.
 */
package com.lanretix.android.welsavio.services.modules.events;

import app.backup.modules.ModuleType;

import app.backupmode.ProcessHost;

import android.os.Parcel;

abstract class ModuleEvent
{

    private ModuleType moduleTypes;

    private ProcessHost.ProcessMode processMode;

    private String processCode;

    protected ModuleEvent()
    {
    }

    public ModuleType getModuleTypes()
    {
        return moduleTypes;
    }

    public String getProcessCode()
    {
        return processCode;
    }

    public ProcessHost.ProcessMode getProcessMode()
    {
        return processMode;
    }

    protected void readFromParcel(Parcel in)
    {
        final int type = in.readInt();
        // The module type travels as its enum ordinal, with -1 for null, so both sides must share
        // the same ModuleType order. An ordinal outside the array throws
        // ArrayIndexOutOfBoundsException.
        moduleTypes = type == -1 ? null : ModuleType.values()[type];
        processMode = ProcessHost.parseMode(in.readString());
        processCode = in.readString();
    }

    public void setProcessCode(String processCode)
    {
        this.processCode = processCode;
    }

    @Override
    public String toString()
    {
        return "{ [ModuleEvent] mProcessCode=" + processCode + " mProcessMode="
                + processMode + " mModuleTypes="
                + moduleTypes + " }";
    }

    protected void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(moduleTypes == null ? -1 : moduleTypes.ordinal());
        dest.writeString(processMode == null ? null : processMode.name());
        dest.writeString(processCode);
    }

    protected ModuleEvent(ModuleType typeCode, ProcessHost.ProcessMode processMode)
    {
        moduleTypes = typeCode;
        this.processMode = processMode;
    }

}

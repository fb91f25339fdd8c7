/*
 * A module that takes the delete, path and info calls of its base but, apart from building info
 * objects, only logs that they are unsupported. createInfo supplies the info type, and applyInfo
 * and getSizeInfo return a fresh one from it. Subclasses that override createInfo therefore change
 * what those two return, while getCountInfo returns null. DeleteBRInfo adds nothing to
 * BRHistoryInfo.
 */
package com.lanretix.android.welsavio.services.modules;

import app.backup.modules.ModuleListener;

import app.backup2.MediaScanListener;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanretix.android.welsavio.commons.AbstractDevice;

import app.backupmode.ProcessHost.ProcessMode;

public abstract class DeleteModule extends UnsupportedBackupModule implements ModuleListener {
    /**
     * Field initializers run after the superclass constructor, so context holds whatever that
     * constructor set. The module passes itself to the helper as listener.
     */
    private final ZipBackupModule deleteHelper = new ZipBackupModule(context, this);

    public DeleteModule(final Context pContext, final MediaScanListener pListener, final ProcessMode pProcessMode) {
        super(pContext, pListener, pProcessMode);
    }

    public DeleteModule(final Context pContext, final ProcessMode pProcessMode) {
        super(pContext, null, pProcessMode);
    }

    @Override
    public BRInfo createInfo() {
        return new DeleteBRInfo();
    }

    public void runDelete(){
        logNotSupported();
    }

    /**
     * The incoming info is ignored; a new empty info from createInfo is returned.
     */
    @Override
    public BRInfo applyInfo(final BRInfo pBRInfo){
        logNotSupported();
        return createInfo();
    }

    @Override
    public BRInfo getSizeInfo(){
        logNotSupported();
        return createInfo();
    }

    /**
     * Returns null rather than an info, so callers must handle a missing result.
     */
    @Override
    public BRInfo getCountInfo(){
        return null;
    }

    @Override
    public void setPath(final String pPath){
        logNotSupported();
    }

    @Override
    public void setProgressListener(final AbstractDevice pDevice){
        logNotSupported();
    }

    /**
     * These static factories always build DeleteBRInfo, whatever createInfo a subclass defines.
     */
    public static BRInfo createDeleteBRInfo() {
        return new DeleteBRInfo();
    }

    public static BRInfo createDeleteBRInfo(final long pVolume, final int pFileCount) {
        return new DeleteBRInfo(pVolume, pFileCount);
    }

    public static class DeleteBRInfo extends BRHistoryInfo {
        public DeleteBRInfo() {}

        public DeleteBRInfo(long pVolume, int pFileCount) {
            super(pVolume, pFileCount);
        }

        /**
         * Private; CREATOR uses it to rebuild instances, reading only the parent's fields since
         * this class has none of its own.
         */
        private DeleteBRInfo(final Parcel pIn){
            super(pIn);
        }

        public static final Parcelable.Creator<DeleteBRInfo> CREATOR
                = new Parcelable.Creator<DeleteBRInfo>() {
            @Override
            public DeleteBRInfo createFromParcel(Parcel in) {
                return new DeleteBRInfo(in);
            }

            @Override
            public DeleteBRInfo[] newArray(int size) {
                return new DeleteBRInfo[size];
            }
        };

        @Override
        public String toString() {
            return "DeleteBRInfo{}\n" +
                    "parent=" + super.toString();
        }

        @Override
        public void writeToParcel(Parcel pParcel, int pTypeFlag) {
            super.writeToParcel(pParcel, pTypeFlag);
        }
    }
}

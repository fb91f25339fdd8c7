/*
 * Gson fills this ID_PASSWORD file entry with a size, an upload date and a text field. The record
 * count is kept inside that text as JSON through IdPwFileIncidentalInformation.
 * debugDataCompletion fills gaps from a local copy of the file when debug data is built.
 */
package com.lanretix.android.welsavio.connection.talrino.idpw;

import com.google.gson.annotations.SerializedName;

import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiDownloadResponse;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiUtil;
import com.lanretix.android.welsavio.connection.talrino.FileTypes;

import java.io.File;
import java.util.Date;

public class IdPwFileInfo extends TalriNoApiDownloadResponse.FileInfo {

    private static final String TAG = IdPwFileInfo.class.getSimpleName();

    @SerializedName("size")
    private Long mBytes = null;
    @SerializedName("uploaded_date")
    private String mUploadDate = null;
    @SerializedName("text")
    private String mText = null;

    /**
     * Size and date are taken from the file getName() under rootPath only if it exists and they
     * are still unset. The id is always replaced by i, and an empty type becomes ID_PASSWORD.
     */
    public void debugDataCompletion(final int i, final File rootPath) {
        File targetFile = new File(rootPath, getName());
        if (targetFile.exists()) {
            if (mBytes == null) {
                mBytes = targetFile.length();
            }

            if (StringUtils.isEmpty(mUploadDate)) {
                mUploadDate = TalriNoApiUtil.date2String(new Date(targetFile.lastModified()));
            }
        }

        setId(String.valueOf(i));

        if (StringUtils.isEmpty(getType())) {
            setType(FileTypes.ID_PASSWORD.getType());
        }
    }

    /**
     * mText に保持された付随情報から件数を取得する
     */
    @Override
    public long getDataCount() {
        // Empty or unparseable text yields 0, so a zero count and a missing count look the same.
        IdPwFileIncidentalInformation information = IdPwFileIncidentalInformation.fromText(mText);
        if (information != null) {
            return information.getCount();
        }
        return 0L;
    }

    @Override
    public String getDataCountString() {
        return String.valueOf(getDataCount());
    }

    @Override
    public String getUploadDateString() {
        return mUploadDate;
    }

    public void setText(String text) {
        mText = text;
    }

    @Override
    public long getBytes() {
        return mBytes != null ? mBytes : 0;
    }

    public void setDataCount(long value) {
        // Starts from the parsed text when possible, else from a new object. For example,
        // setDataCount(5) on null text leaves mText as {"count":5}.
        IdPwFileIncidentalInformation information = IdPwFileIncidentalInformation.fromText(mText);
        if (information == null) {
            information = new IdPwFileIncidentalInformation();
        }

        information.setCount(value);
        mText = information.toText();
    }

}

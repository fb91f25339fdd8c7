/*
 * Keeps the type and label of a contact data entry consistent before it is read or written. The
 * int hooks, which return 0 here, supply the type when it is empty. A custom-typed entry with no
 * label gets the default label constant.
 */
package com.lanretix.android.welsavio.services.data.contacts.kinds;

import android.text.TextUtils;

import com.lanretix.android.welsavio.commons.StringUtils;

import java.io.Serializable;

public class CommonDataKindsBase implements Serializable
{
    protected static final String JSON_DEFAULT_LABEL_CUSTUM = "その他";

    private String label;
    private String type;

    /**
     * All three int hooks return 0 in this class, so the custom type is the string "0".
     */
    protected int getCustomType()
    {
        return 0;
    }

    protected String emptyTypeAndLabelToLabel()
    {
        return label;
    }

    protected int emptyTypeToType()
    {
        return 0;
    }

    protected int emptyTypeAndLabelToType()
    {
        return 0;
    }

    public String getLabel()
    {
        return label;
    }

    public String getType()
    {
        return type;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    /**
     * With the default hooks, type "" and label "Work" gives type "0". Both empty gives type "0"
     * and leaves the label empty, since emptyTypeAndLabelToLabel returns the current label.
     */
    public void toCorrectRead() {
        if (StringUtils.isEmpty(this.type)) {
            if (StringUtils.isEmpty(this.label)) {
                this.type = String.valueOf(emptyTypeAndLabelToType());
                this.label = emptyTypeAndLabelToLabel();
            } else {
                this.type = String.valueOf(emptyTypeToType());
            }
        } else if (TextUtils.equals(this.type, String.valueOf(getCustomType())) && StringUtils.isEmpty(this.label)) {
            this.label = JSON_DEFAULT_LABEL_CUSTUM;
        }
    }

    /**
     * Unlike toCorrectRead, an entry with neither a type nor a label is left unchanged here.
     */
    public void toCorrectWrite() {
        if (StringUtils.isEmpty(this.type)) {
            if (StringUtils.isNotEmpty(this.label)) {
                this.type = String.valueOf(getCustomType());
            }
        } else if (StringUtils.equals(String.valueOf(getCustomType()), this.type, false) && StringUtils.isEmpty(this.label)) {
            this.label = JSON_DEFAULT_LABEL_CUSTUM;
        }
    }
}

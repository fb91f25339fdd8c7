/*
 * Builds autofill suggestions for a login screen from the accounts stored for the calling app.
 * addDatasets is the entry point: for each window of the AssistStructure it walks every view with
 * collectDescendants and picks a user-name and a password field with findLoginNodes, which matches
 * each view's autofill hints, or else its HTML "hints" attributes, against two keyword groups. It
 * then queries the account database by the activity's package name and, where one of those fields
 * has focus, adds one Dataset per account row. Results flow back through the caller's response
 * builder, ID list and ID array, and through the two static fields.
 */
package com.lanretix.www.idpwmanagement.autofill;

import com.lanretix.android.welsavio.R;

import account.storage.AccountCursor;
import account.storage.AccountDatabase;

import app.autofill.IdpwLog;

import android.app.assist.AssistStructure;
import android.app.assist.AssistStructure.ViewNode;
import android.app.assist.AssistStructure.WindowNode;
import android.content.Context;
import android.database.AbstractCursor;
import android.service.autofill.Dataset;
import android.service.autofill.FillResponse;
import android.util.Pair;
import android.view.ViewStructure.HtmlInfo;
import android.view.autofill.AutofillId;
import android.view.autofill.AutofillValue;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public abstract class AutofillHelper {

    /**
     * Row 0 is the user-name group and row 1 the password group. findHintGroup returns the row
     * index and findLoginNodes uses it directly as the slot in its two-element result, so this row
     * order must match that slot order. Keywords are lowercased once here so that matching ignores
     * case; for example "EMAIL_ADDRESS" is stored as "email_address".
     */
    private static final String[][] hintKeywords = new String[][] {

            // UserName
            new String[] {
                    "username".toLowerCase(Locale.JAPAN),
                    "emailAddress".toLowerCase(Locale.JAPAN),
                    "name".toLowerCase(Locale.JAPAN),
                    "EMAIL_ADDRESS".toLowerCase(Locale.JAPAN),
                    "MERCHANT_EMAIL_SIGNUP".toLowerCase(Locale.JAPAN),
                    "USERNAME_AND_EMAIL_ADDRESS".toLowerCase(Locale.JAPAN),
                    "SINGLE_USERNAME".toLowerCase(Locale.JAPAN)
            },

            // Password
            new String[] {
                    "password".toLowerCase(Locale.JAPAN),
                    "ACCOUNT_CREATION_PASSWORD".toLowerCase(Locale.JAPAN),
                    "NEW_PASSWORD".toLowerCase(Locale.JAPAN),
                    "PROBABLY_NEW_PASSWORD".toLowerCase(Locale.JAPAN),
                    "CONFIRMATION_PASSWORD".toLowerCase(Locale.JAPAN),
            },
    };

    /**
     * Set by addDatasets. After the call it is true only when the AutofillService table has a row
     * for the package and some window with a focused login field had a user-name field.
     */
    static boolean hasAutofillService;
    /**
     * Package of the activity in the last structure given to addDatasets. It is the parameter for
     * both database queries.
     */
    static String activityPackageName;

    /**
     * @param autofillIds Autofill ID List
     * @param nodes       View Nodes
     */
    private static void collectAutofillIds(List autofillIds,
                                           ViewNode[] nodes) {
        // Skips null slots of the login-node array and IDs already present, so the list stays free
        // of duplicates even though addDatasets calls this once per account row.
        for (ViewNode node : nodes) {
            if (node != null && !autofillIds.contains(node.getAutofillId())) {
                autofillIds.add(node.getAutofillId());
            }
        }
    }


    /**
     * @param username           UserName AutofillId
     * @param password           Password AutofillId
     * @param serviceName        diplay Service name
     * @param account            account ID
     * @param pass               password
     * @param context            caller Context
     * @return Dataset for password
     */
    private static Dataset buildDataset(
            AutofillId username, AutofillId password,
            String serviceName, String UserLabel, String account, String pass,
            Context context) {

        // The same presentation is attached to both fields, so the suggestion row looks the same
        // whichever field the user opens it from.
        RemoteViews presentation =
                new RemoteViews(context.getPackageName(), R.layout.autofill_item);

        presentation.setTextViewText(R.id.autofillServiceName, serviceName);
        presentation.setTextViewText(R.id.autofillUserLabel, UserLabel);

        Dataset.Builder dataset = new Dataset.Builder();

        // A null ID is skipped so that a form with only one of the two fields still gets a
        // dataset. At least one ID is non-null here, because addDatasets calls this only when a
        // found field has focus, and findLoginNodes keeps only nodes that have an AutofillId.
        if (username != null) {
            dataset.setValue(username, AutofillValue.forText(account), presentation);

        }
        if (password != null) {
            dataset.setValue(password, AutofillValue.forText(pass), presentation);
        }

        return dataset.build();
    }

    /**
     * @param hint Hint from view node.
     * @return Group Index. -1 if hint does not match by hintKeywords.
     */
    static int findHintGroup(String hint) {
        // The hint must not be null. Matching is an exact comparison after lowercasing, and groups
        // are tried in order: "Password" becomes "password" and returns 1, while
        // "current-password" matches nothing and returns -1.
        hint = hint.toLowerCase(Locale.JAPAN);

        for (int i = 0; i < hintKeywords.length; i++) {
            for (String keyword: hintKeywords[i]) {
                if (keyword.equals(hint)) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * @param node View node to check
     * @param viewNodes collected node
     */
    private static void collectDescendants(ViewNode node, ArrayList viewNodes) {
        // Depth-first pre-order. The node passed in is not added itself, only its descendants, and
        // the recursion goes one call deeper per tree level.
        for (int i = 0; i < node.getChildCount(); ++i) {
            ViewNode child = node.getChildAt(i);
            viewNodes.add(child);
            collectDescendants(child, viewNodes);
        }
    }

    /**
     * @param windowNode Window node to check
     * @return [0] = user name ViewNode , [1] = password ViewNode
     */
    static ViewNode[] findLoginNodes(WindowNode windowNode) {
        final ViewNode rootNode = windowNode.getRootViewNode();
        ArrayList<ViewNode> nodes = new ArrayList();
        collectDescendants(rootNode, nodes);

        // Slot 0 holds the user-name node and slot 1 the password node. A later match in traversal
        // order overwrites an earlier one, so the last matching node in pre-order wins each slot.
        ViewNode[] loginNodes = new ViewNode[] { null, null };

        for (ViewNode node : nodes) {
            logNodeDetails(node);

            // A node without an AutofillId cannot be filled, so it is never placed in a slot.
            if (node.getAutofillId() == null) {
                continue;
            }

            // Check Autofill Hints
            String[] autofillHints = node.getAutofillHints();
            HtmlInfo htmlInfo = node.getHtmlInfo();
            List<Pair<String, String>> htmlAttrs =
                    htmlInfo == null ? null : htmlInfo.getAttributes();

            int hintIndex = -1;

            // The first hint that falls into a group decides the slot, and the remaining hints are
            // ignored.
            if (autofillHints != null) {
                for (String autofillHint : autofillHints) {
                    hintIndex = findHintGroup(autofillHint);

                    IdpwLog.logDebug("hint=" + autofillHint + " index=" + hintIndex);

                    if (hintIndex >= 0) {
                        loginNodes[hintIndex] = node;

                        break;
                    }
                }
            }

            // Check HtmlInfo Hints
            if (hintIndex < 0 && htmlAttrs != null) {
                // Reached only when no autofill hint matched. Any attribute whose lowercased name
                // contains "hints" is checked, and its whole value is compared to the keywords:
                // "username" matches, while "username email" does not.
                for (Pair<String, String> htmlAttr : htmlAttrs) {
                    IdpwLog.logDebug("html attr=" + htmlAttr.first + ", " + htmlAttr.second);

                    if (htmlAttr.first != null) {
                        String attrLowerCase = htmlAttr.first.toLowerCase(Locale.JAPAN);

                        if (attrLowerCase.contains("hints")
                                && htmlAttr.second != null && !htmlAttr.second.isEmpty()) {
                            hintIndex = findHintGroup(htmlAttr.second);

                            IdpwLog.logDebug("html hint index=" + hintIndex);

                            if (hintIndex >= 0) {
                                loginNodes[hintIndex] = node;

                                break;
                            }
                        }
                    }
                }
            }
        }
        return loginNodes;
    }

    /**
     * @param responseBuilder    responseBuilder
     * @param structure          structure
     * @param fillableAutofillIds auto fill ID
     * @param passwordAutofillIds auto fill ID
     * @param context caller Context
     * @return need save password flag
     */
    public static boolean addDatasets(
            FillResponse.Builder responseBuilder, AssistStructure structure,
            List fillableAutofillIds,
            AutofillId[] passwordAutofillIds, Context context) {

        // Stored in the static field and used as the lookup key for both queries below.
        activityPackageName = structure.getActivityComponent().getPackageName();

        // パッケージ名からAutofillServiceを検索する
        int autofilldCount = 0;

        {
            AbstractCursor cursor = null;

            try {
                // Counts AutofillService rows for the package. The finally block closes the cursor
                // even if the query or the read throws, and a count above zero sets
                // hasAutofillService.
                String sql = "SELECT COUNT(service_id) FROM AutofillService WHERE main_package_name = ?;";
                cursor = AccountDatabase.getInstance(context).rawQueryCursor(
                        sql,
                        new String[] { activityPackageName });

                if (cursor != null && cursor.moveToFirst()) {
                    autofilldCount = cursor.getInt(0);
                }

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        hasAutofillService = autofilldCount>0;


        boolean hasUserNameNode = false;
        boolean saveSubmissionNeeded = false;
        int numDatasets = 0;

        // Each window is handled on its own with a fresh findLoginNodes result. State carried
        // across windows lives only in the flags, the counter and the caller's collections.
        for (int windowNum = 0; windowNum <  structure.getWindowNodeCount(); windowNum ++) {
            WindowNode window = structure.getWindowNodeAt(windowNum);

            ViewNode[] loginNodes = findLoginNodes(window);

            ViewNode userNameNode = loginNodes[0];
            ViewNode passwordNode = loginNodes[1];

            // The caller's array needs at least two slots: slot 0 receives the user-name ID and
            // slot 1 the password ID. A slot is filled only while still null, so the first window
            // that finds a field keeps it.
            if (passwordAutofillIds[0] == null && userNameNode != null) {
                passwordAutofillIds[0] = userNameNode.getAutofillId();
            }

            if (passwordAutofillIds[1] == null && passwordNode != null) {
                passwordAutofillIds[1] = passwordNode.getAutofillId();
            }

            // Runs before the account query, once per window.
            AccountDatabase.getInstance(context).deleteTemporaryAccounts();
            // Selects accounts whose TransactionTable row has delete_flg equal to the text 'false'
            // and whose service is linked to the activity's package in AutoFillPackage.
            AccountCursor accountCursor =
                    AccountDatabase.getInstance(context).rawQueryCursor(
    "SELECT * FROM AccountMaster "
            + "INNER JOIN TransactionTable ON AccountMaster.identifier = TransactionTable.identifier "
            + "INNER JOIN ServiceMaster ON AccountMaster.service = ServiceMaster.service_id "
            + "INNER JOIN AutoFillPackage ON ServiceMaster.service_id = AutoFillPackage.service_id "
            + "WHERE TransactionTable.delete_flg = 'false' "
            + "AND AutoFillPackage.package_name = ?;",
                            new String[] { activityPackageName });

            // Suggestions are built only for a window in which a found field has focus. Otherwise
            // the cursor is just closed below.
            if ((userNameNode != null && userNameNode.isFocused())
                || (passwordNode != null && passwordNode.isFocused())) {
                while (accountCursor.moveToNext()) {
                    String serviceName = accountCursor.getServiceName();
                    String account = accountCursor.getAccount();
                    String password = accountCursor.getPassword(context);
                    // Second line of the suggestion row, showing which account it fills.
                    String userLabel = "ID : " + account;

                    Dataset dataset = buildDataset(
                            userNameNode != null ? userNameNode.getAutofillId() : null,
                            passwordNode != null ? passwordNode.getAutofillId() : null,
                            serviceName, userLabel, account, password,
                            context);

                    responseBuilder.addDataset(dataset);

                    // Called for every row, but collectAutofillIds skips IDs already in the list.
                    collectAutofillIds(fillableAutofillIds, loginNodes);
                    numDatasets += 1;

                }

                // numDatasets counts across all windows, so once any window has added a dataset
                // the flag stays true.
                if (numDatasets > 0) {
                    saveSubmissionNeeded = true;
                }

                // AutofillServiceが存在しCollectAutofillIds
                if (hasAutofillService) {
                    // Set once any focused window has a user-name field, and read after the loop
                    // to settle hasAutofillService.
                    if (!hasUserNameNode && loginNodes[0] != null) {
                        hasUserNameNode = true;
                    }

                    // Registers the field IDs even when the query returned no rows, provided the
                    // package has an AutofillService entry.
                    collectAutofillIds(fillableAutofillIds, loginNodes);
                }
            }
            accountCursor.close();
        }

        // Clears the flag when no focused window had a user-name field, so after this call it
        // means both conditions held.
        if (hasAutofillService && !hasUserNameNode) {
            hasAutofillService = false;
        }
        // True only if at least one dataset was added to the response.
        return saveSubmissionNeeded;
    }

    /**
     * Log Node Details
     * @param node View Node
     */
    static void logNodeDetails(ViewNode node) {
        // findLoginNodes calls this for every node, so returning before any string is built keeps
        // the cost low when logging is off.
        if (!IdpwLog.isLoggingEnabled()) {
            return;
        }
        StringBuilder sb = new StringBuilder();

        sb.append("node=").append(node.toString());
        sb.append("\n\tgetAutofillId=").append(node.getAutofillId());
        String[] autofillHints = node.getAutofillHints();

        if (autofillHints == null) {
            sb.append("\n\tgetAutofillHints=null");
        } else {
            sb.append("\n\tgetAutofillHints=").append(Arrays.toString(autofillHints));
        }

        sb.append("\n\tgetChildCount").append(node.getChildCount());

        CharSequence[] autofillOptions = node.getAutofillOptions();

        if (autofillOptions == null) {
            sb.append("\n\tgetAutofillOptions=null");
        } else {
            sb.append("\n\tgetAutofillOptions=").append(Arrays.toString(autofillOptions));
        }

        sb.append("\n\tgetAutofillType=").append(node.getAutofillType());

        AutofillValue autofillValue = node.getAutofillValue();

        if (autofillValue == null) {
            sb.append("\n\tgetAutofillValue=null");
        } else {
            sb.append("\n\tgetAutofillValue=").append(autofillValue);
        }

        sb.append("\n\tgetClassName=").append(node.getClassName());
        sb.append("\n\tgetContentDescription=").append(node.getContentDescription());
        sb.append("\n\tgetHint=").append(node.getHint());

        HtmlInfo htmlInfo = node.getHtmlInfo();
        if (htmlInfo == null) {
            sb.append("\n\tgetHtmlInfo=null");
        } else {
            List<Pair<String, String>> attrs = htmlInfo.getAttributes();
            if (attrs == null) {
                sb.append("\n\tgetHtmlInfo={getAttributes=null, ");
            } else {
                sb.append("\n\tgetHtmlInfo={").append("getAttributes={");

                int attrCount = 0;

                for (Pair<String, String> attr : attrs) {
                    if (attrCount > 0) {
                        sb.append(",");
                    }
                    if (attr == null) {
                        sb.append("[null]");
                    } else {
                        sb.append("\n\t\t[").append(attr.first).append(", ").append(attr.second).append("]");

                    }

                    attrCount++;
                }

                sb.append("}, ");
            }

            sb.append("getTag=").append(htmlInfo.getTag()).append("}");
        }

        sb.append("\n\tgetId=").append(node.getId());
        sb.append("\n\tgetIdEntry=").append(node.getIdEntry());
        sb.append("\n\tgetIdType=").append(node.getIdType());
        sb.append("\n\tgetText=").append(node.getText());

        IdpwLog.logDebug(sb.toString());
    }
}

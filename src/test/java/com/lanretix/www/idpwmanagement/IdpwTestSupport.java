package com.lanretix.www.idpwmanagement;

import android.app.assist.AssistStructure;
import android.content.ComponentName;
import android.content.Context;
import android.view.autofill.AutofillId;

import com.lanretix.android.welsavio.services.IdPwSyncService;
import com.lanretix.pdt.AuKeyChainManager;
import com.lanretix.pdt.PdtResponse;

import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;

import account.storage.AccountDatabase;
import app.autofill.AccountRegistrar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Shared set-up for the ID/password tests: a fresh keychain with one service ("Example", package
 * com.example.shop) imported the way the app imports its service master, and an assist structure
 * as the system hands it to an autofill service.
 */
public final class IdpwTestSupport {
    public static final String AU_ID = "au-alias-1";
    public static final String SHOP_PACKAGE = "com.example.shop";

    private IdpwTestSupport() {
    }

    /** Drops the process-wide singletons so each test opens its own database. */
    public static void resetSingletons() throws Exception {
        ReflectionHelpers.setStaticField(AccountDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(AuKeyChainManager.class, "instance", null);
    }

    /** The keychain status IdPwSyncService keeps in statics, to put back after a test. */
    public static Object[] keychainStatus() throws Exception {
        return new Object[] {ReflectionHelpers.getStaticField(IdPwSyncService.class, "keychainInfo"),
                ReflectionHelpers.getStaticField(IdPwSyncService.class, "initResult")};
    }

    /** Drops the singletons and puts back the keychain status keychainStatus() kept. */
    public static void restoreKeychainStatus(Object[] status) throws Exception {
        resetSingletons();
        ReflectionHelpers.setStaticField(IdPwSyncService.class, "keychainInfo", status[0]);
        ReflectionHelpers.setStaticField(IdPwSyncService.class, "initResult", status[1]);
    }

    /** Drops the singletons, then runs the app's initialisation with a service master file holding one service. */
    public static void initKeychain(Context context) throws Exception {
        resetSingletons();
        File master = new File(context.getFilesDir(), "service_master.json");
        String json = "{\"version\":\"1\",\"services\":[{\"service_id\":\"SVC0001\",\"service_name\":\"Example\","
                + "\"fix_login_url\":\"https://shop.example/login\",\"init_list_flag\":\"true\",\"version\":\"1\","
                + "\"search_texts\":[\"example\"],\"packages\":[{\"package_name\":\"" + SHOP_PACKAGE + "\"}],"
                + "\"main_package_names\":[\"" + SHOP_PACKAGE + "\"]}]}";
        try (FileOutputStream out = new FileOutputStream(master)) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        PdtResponse response = AuKeyChainManager.getInstance().initWithServiceFile(context, AU_ID, null, master.getPath());
        assertEquals(PdtResponse.ResultCode.SUCCESS, response.getResult());
    }

    /** Stores one account for the Example service through the app's registrar. */
    public static void storeAccount(Context context, String id, String password, String note) {
        assertTrue(AccountRegistrar.saveAccount(context, AU_ID, null, "Example", id, password, "", note,
                false, false, id, null, false));
    }

    /**
     * A login screen of the given package: one window whose root holds a user-name field and a
     * password field, each with its autofill hint; the user-name field has focus.
     */
    public static AssistStructure loginScreen(String packageName, AutofillId userId, AutofillId passwordId) throws Exception {
        AssistStructure.ViewNode user = field(new AssistStructure.ViewNode(), userId, "username", true);
        AssistStructure.ViewNode password = field(new AssistStructure.ViewNode(), passwordId, "password", false);
        AssistStructure.ViewNode root = new AssistStructure.ViewNode();
        set(root, "mChildren", new AssistStructure.ViewNode[] {user, password});

        AssistStructure.WindowNode window = allocate(AssistStructure.WindowNode.class);
        set(window, "mRoot", root);

        AssistStructure structure = new AssistStructure();
        set(structure, "mActivityComponent", new ComponentName(packageName, packageName + ".LoginActivity"));
        set(structure, "mHaveData", true);
        @SuppressWarnings("unchecked")
        List<AssistStructure.WindowNode> windows = (List<AssistStructure.WindowNode>) get(structure, "mWindowNodes");
        windows.add(window);
        return structure;
    }

    private static AssistStructure.ViewNode field(AssistStructure.ViewNode node, AutofillId id, String hint, boolean focused) throws Exception {
        set(node, "mAutofillId", id);
        set(node, "mAutofillHints", new String[] {hint});
        set(node, "mClassName", "android.widget.EditText");
        if (focused) {
            Field flag = AssistStructure.ViewNode.class.getDeclaredField("FLAGS_FOCUSED");
            flag.setAccessible(true);
            set(node, "mFlags", flag.getInt(null));
        }
        return node;
    }

    private static <T> T allocate(Class<T> type) throws Exception {
        Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Object unsafe = unsafeField.get(null);
        return type.cast(unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, type));
    }

    private static Object get(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    private static void set(Object target, String name, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}

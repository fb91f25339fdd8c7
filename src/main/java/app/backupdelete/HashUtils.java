/*
 * Combines Arrays.hashCode of the values with the class hash, as 31 * arrayHash + classHash.
 */
package app.backupdelete;

import java.util.Arrays;

public abstract class HashUtils {

    public static int hash(Class<?> key, Object[] values) {
        int result = Arrays.hashCode(values);
        result = 31 * result + key.hashCode();
        return result;
    }
}

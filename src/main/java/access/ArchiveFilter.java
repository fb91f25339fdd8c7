package access;

/**
 * What the bound services admit: each group names the callers it lets in and lists the values
 * (signature hashes) registered for them.
 */
public abstract class ArchiveFilter {
    public interface Group {
        String getName();

        String[] getValues();
    }
}

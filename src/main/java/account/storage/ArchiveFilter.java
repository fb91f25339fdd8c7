package account.storage;

/**
 * Decides, during a merge from an archive, whether the local row with an identifier may be
 * replaced by the archive's row.
 */
interface ArchiveFilter {
  boolean canReplace(String identifier);
}

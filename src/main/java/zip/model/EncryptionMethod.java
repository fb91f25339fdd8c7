package zip.model;

/**
 * Enum is used to set type of encryption
 */
public enum EncryptionMethod {

	/**
	 * These constants carry no codes, so only their names and declaration order identify them.
	 */
	NONE,
	ZIP_STANDARD,
	ZIP_STANDARD_VARIANT_STRONG,
	AES
}

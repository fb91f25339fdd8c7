package zip.model;

/**
 * File mode for random access
 */
public enum FileMode {

	/**
	 * Values are the standard random-access file mode strings: read-only and read-write.
	 */
	READ("r"),
	WRITE("rw");

	private String value;

	private FileMode(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}

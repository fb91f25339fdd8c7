/*
 * Maps the numeric compression code stored in ZIP headers to constants: 0 for stored, 8 for
 * deflate and 99 for AES-encrypted entries.
 */
package zip.model;

import net.lingala.zip4j.exception.ZipException;

/**
 * Compression method
 */
public enum CompressionMethod {
	STORE(0),
	DEFLATE(8),
	AES_INTERNAL_ONLY(99);

	private int code;

	private CompressionMethod(int code) {
		this.code = code;
	}

	public int getCode() {
		return this.code;
	}

	/**
	 * Scans values() in order. A code with no match throws ZipException of type
	 * UNKNOWN_COMPRESSION_METHOD instead of returning null.
	 */
	public static CompressionMethod getCompressionMethodFromCode(int code) throws ZipException {
		for (CompressionMethod compressionMethod : CompressionMethod.values()) {
			if (compressionMethod.getCode() == code) {
				return compressionMethod;
			}
		}

		throw new ZipException("Unknown compression method",
				ZipException.Type.UNKNOWN_COMPRESSION_METHOD);
	}
}

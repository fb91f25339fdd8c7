package zip.model;

import net.lingala.zip4j.exception.ZipException;

/**
 * Enum for defining type of AESVersion.
 */
public enum AesVersion {

	ONE(0x1),
	TWO(0x2);

	private int versionNumber;

	private AesVersion(int versionNumber) {
		this.versionNumber = versionNumber;
	}

	public int getVersionNumber() {
		return versionNumber;
	}


	/**
	 * Maps a stored version number back to its constant; any number other than 1 or 2 throws
	 * ZipException.
	 */
	public static AesVersion getFromVersionNumber(int versionNumber) throws ZipException {
		for (AesVersion aesVersion : AesVersion.values()) {
			if (aesVersion.getVersionNumber() == versionNumber) {
				return aesVersion;
			}
		}

		throw new ZipException("Unsupported Aes version");
	}
}

package com.lanretix.android.welsavio.connection.talrino;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.StringUtils;

import app.contacts.BaseStorageUtility;
import app.contacts.StorageUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Parses a multipart/mixed response. The first JSON part becomes the response object, and each
 * later part with a file name and length is streamed to a file whose path is recorded on that
 * object.
 */
public abstract class TalriNoApiMultipartResponseRequest<T extends TalriNoApiMultipartResponseResponse>
		extends TalriNoApiRequest<T> {

	private static final String TAG = "TalriNoApiMultipartResponseRequest";

	private static final String BOUNDARY_HEADER = "--";
	protected static final String BOUNDARY_PARAM = "boundary=";
	private static final String CONTENT_TYPE = "Content-Type: ";
	private static final String CONTENT_NAME_SUFFIX = "name=";
	private static final String CONTENT_LENGTH = "Content-Length:";
	private static final String CONTENT_TRANSFER_ENCODING = "Content-Transfer-Encoding: ";
	private static final String CONTENT_TRANSFER_ENCODING_BINARY = "binary";
	private static final char CR = '\r';
	private static final char LF = '\n';
	protected static final String MIME_TYPE_JSON = "application/json";
	protected static final String MIME_TYPE_MULTI_PART = "multipart/mixed;";

	private String mDownLoadDirPath;
	private String mDownLoadFileName;
	private File mOutputFile;

	public TalriNoApiMultipartResponseRequest() {
	}

	/**
	 * Read multipart response
	 * @param request Request
	 * @param boundary Boundary of the parts
	 * @return Response
	 */
	protected T readMultipartResponse(InputStream request, String boundary)
			throws TalriNoApiRequestException, IOException {

		T root = null;

		// With boundary "abc", parts open with "--abc" and the body closes with "--abc--".
		String startBoundary = BOUNDARY_HEADER + boundary;
		String endBoundary = startBoundary + BOUNDARY_HEADER;

		// The stream is closed here on normal end, end of data or exception, so callers must not
		// reuse it.
		try {
			while (true) {

				String line = readLine(request);
				if (line == null) {
					break;
				}

				// Blank lines between parts are skipped. A null line means end of stream and
				// returns what has been built so far, possibly null.
				if (StringUtils.isEmpty(line)) {
					DebugLog.d(TAG, "[readMultipartResponse] [CRLF]");
					continue;
				}

				DebugLog.d(TAG, "[readMultipartResponse] " + line);

				if (line.equals(endBoundary)) {
					DebugLog.d(TAG, "[readMultipartResponse] read finish.");
					break;
				}

				// Lines that are neither boundary nor blank, such as a preamble, are ignored.
				if (startBoundary.equals(line)) {
					root = readMixPartContainer(root, request);
				}
			}

		} finally {
			StorageUtils.closeQuietly(request);
		}

		return root;
	}

	/**
	 * Read data of parts
	 */
	private T readMixPartContainer(T root, InputStream request) throws TalriNoApiRequestException, IOException {

		// Only the first JSON part becomes the response. Once root exists, a later JSON part is
		// not consumed here, so its bytes are read as following lines.
		T container = root;

		ContainerHeaders headers = readContentHeaders(request);

		DebugLog.d(TAG, "[readMixPartContainer] " + headers.toString());

		// A part without a Content-Type or a numeric Content-Length aborts the whole parse with
		// PARSE.
		if (headers.isReadSuccess()) {
			if (headers.mContentType.contains(MIME_TYPE_JSON) && root == null) {
				// Read json
				container = readJsonContainer(request, (int) headers.mContentLength);

			} else if (headers.isFile()) {
				// Read binary data
				container = readBinaryContainer(root, request, headers);
			}

		} else {
			DebugLog.d(TAG, "[readMixPartContainer] header can not be read successfully");
			throw new TalriNoApiRequestException(TalriNoApiRequestException.PARSE);
		}

		return container;
	}

	/**
	 * Read header of partial mixed data
	 */
	private ContainerHeaders readContentHeaders(InputStream request) throws IOException {

		DebugLog.d(TAG, "[readContentHeaders]  start -----------");

		ContainerHeaders headers = new ContainerHeaders();

		// Headers end at the first empty line. End of stream (null) also ends them.
		while (true) {
			String line = readLine(request);
			if (StringUtils.isEmpty(line)) {
				DebugLog.d(TAG, "[readContentHeaders] [CRLF]");
				break;
			}

			DebugLog.d(TAG, "[readContentHeaders] " + line);

			// Header names are matched case-sensitively with the exact spacing of the constants:
			// "Content-Type: " has a space, "Content-Length:" has none.
			if (line.startsWith(CONTENT_TYPE)) {
				headers.mContentType = line.substring(line.indexOf(CONTENT_TYPE) + CONTENT_TYPE.length());

				// name="a.jpg" yields the file name a.jpg. Everything after "name=" is taken, so
				// it must be the last parameter.
				if (headers.mContentType.contains(CONTENT_NAME_SUFFIX)) {
					headers.mFileName =
							headers.mContentType.substring(headers.mContentType.indexOf(CONTENT_NAME_SUFFIX)
									+ CONTENT_NAME_SUFFIX.length());
					headers.mFileName = removeAroundDoubleQuote(headers.mFileName);
				}

			} else if (line.startsWith(CONTENT_LENGTH)) {
				String contentLength = line.substring(line.indexOf(CONTENT_LENGTH) + CONTENT_LENGTH.length());
				// Values with a sign or other non-digits leave mContentLength at -1, which makes
				// isReadSuccess false.
				if (TextUtils.isDigitsOnly(contentLength.trim())) {
					headers.mContentLength = Long.parseLong(contentLength.trim());
				}

			} else if (line.startsWith(CONTENT_TRANSFER_ENCODING)) {
				String transferEncoding =
						line.substring(line.indexOf(CONTENT_TRANSFER_ENCODING) + CONTENT_TRANSFER_ENCODING.length());
				// isBinary is recorded but does not decide how the part is read. isFile does.
				if (transferEncoding.equals(CONTENT_TRANSFER_ENCODING_BINARY)) {
					headers.isBinary = true;
				}
			}
		}

		DebugLog.d(TAG, "[readContentHeaders] end -----------");

		return headers;
	}

	/**
	 * Read binary data into a file and record its path in the response
	 */
	private T readBinaryContainer(T root, InputStream request, ContainerHeaders headers)
			throws TalriNoApiRequestException, IOException {

		DebugLog.d(TAG, "[readBinaryContainer] start -----------");

		// A file part before any JSON part has no response to attach its path to, so it fails as
		// PARSE.
		if (root == null) {
			throw new TalriNoApiRequestException(TalriNoApiRequestException.PARSE);
		}

		String orgFileName = headers.mFileName;
		DebugLog.d(TAG, "[readBinaryContainer] orgFileName:" + orgFileName);

		String outDir = getDownLoadDirPath();
		// With isOverwrite false, an existing file of the same name is replaced rather than moved
		// to a timestamped folder.
		mOutputFile = getOutputFile(orgFileName, false, outDir, getDownLoadFileName());

		int counter = 0;

		try (OutputStream os = new BufferedOutputStream(new FileOutputStream(mOutputFile))) {

			int b;
			long count = 0;

			notifyDownloadStart(orgFileName);

			// Reads exactly mContentLength bytes, so the stream is left at the next boundary. A
			// short stream stops early and is caught by the length check below.
			while (count < headers.mContentLength) {
				b = request.read();
				if (b == -1) {
					break;
				}
				counter++;
				os.write(b);
				count++;

				notifyDownloadProgress(orgFileName, count);
			}

			os.flush();

			DebugLog.d(TAG, "[readBinaryContainer] outputFile length:" + String.valueOf(mOutputFile.length()));

			// A truncated file is deleted and reported as PARSE, so a partial download never gets
			// a recorded path.
			if (mOutputFile.length() != headers.mContentLength) {
				if (mOutputFile.delete()) {
					DebugLog.d(TAG, "[readBinaryContainer] Illegal content length");
				}
				notifyDownloadFinish(orgFileName, false);
				throw new TalriNoApiRequestException(TalriNoApiRequestException.PARSE);
			}

			root.setDownloadedFilePath(orgFileName, mOutputFile.getAbsolutePath());
			notifyDownloadFinish(orgFileName, true);

		} catch (IOException e) {
			// An I/O error becomes STORAGE when counter exceeds the free space of the storage
			// directory. Otherwise the original error is rethrown.
			if (counter > StorageUtils.getUsableSpace(BaseStorageUtility.getPrimaryStorageRoot())) {
				throw new TalriNoApiRequestException(TalriNoApiRequestException.STORAGE);

			} else {
				throw e;
			}

		}

		DebugLog.d(TAG, "[readBinaryContainer] end -----------");

		return root;
	}

	/**
	 * Read JSON data
	 */
	@SuppressWarnings("unchecked")
	private T readJsonContainer(InputStream request, int contentLength) throws IOException {

		DebugLog.d(TAG, "[readJsonContainer] start -----------");

		int n = 0;
		char c;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// A zero length parses an empty string, which leaves the response null, so a later file
		// part fails.
		while (n < contentLength) {
			int b = request.read();
			if (b == -1) {
				break;
			}
			// The char cast keeps the low 8 bits unchanged, so multibyte UTF-8 survives the decode
			// below.
			c = (char) b;
			baos.write(c);
			n = baos.size();
		}

		String json = baos.toString("UTF-8");

		DebugLog.d(TAG, "[readJsonContainer] byte length:" + String.valueOf(baos.size()));
		DebugLog.d(TAG, "[readJsonContainer] string length:" + String.valueOf(json.length()) + "\n" + json);

		Gson gson = new Gson();
		T container = gson.fromJson(json, clazz());

		DebugLog.d(TAG, "[readJsonContainer] end -----------");

		return container;
	}

	/**
	 * Read HTTP line (CRLF)
	 */
	private String readLine(InputStream request) throws IOException {
		// Returns the line without its terminator, "" for a blank line, or null at end of stream
		// with no data.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		boolean endOfLine = false;

		while (true) {
			int b = request.read();

			if (b == -1) {
				break;
			}

			// Two consecutive CR or LF bytes, such as "\r\n", end the line.
			if (isCrLf(b)) {
				int c = request.read();

				if (isCrLf(c)) {
					endOfLine = true;
					break;
				}

				baos.write(b);
				if (c == -1) {
					break;
				}
				b = c;
			}

			baos.write(b);
		}

		String line = null;

		if (baos.size() > 0) {
			// Decoded with the platform default charset, which is UTF-8 on Android.
			line = new String(baos.toByteArray());
		}

		// An empty line ends with CRLF, the end of stream without data gives null
		if (endOfLine && line == null) {
			line = "";
		}

		return line;
	}

	private static boolean isCrLf(int value) {
		return value == CR || value == LF;
	}

	/**
	 * Remove the double quotes around a string
	 * @param source Character string
	 * @return Removed character string
	 */
	private String removeAroundDoubleQuote(String source) {

		String ret = source;

		if (source != null) {
			String s = source.trim();

			// "\"a.jpg\"" becomes a.jpg. A value not quoted at both ends is returned unchanged.
			if (s.startsWith("\"") && s.endsWith("\"")) {
				ret = s.substring(s.indexOf("\"") + 1, s.lastIndexOf("\""));
			}
		}

		return ret;
	}

	/**
	 * Get directory path to download file
	 *
	 * @return Directory path for download
	 */
	public String getDownLoadDirPath() {
		return mDownLoadDirPath;
	}

	/**
	 * Get name of file to download
	 *
	 * @return File name for download
	 */
	public String getDownLoadFileName() {
		return mDownLoadFileName;
	}

	/**
	 * If requested and a file having the same name is existing, store file in newly created folder
	 *
	 * @param orgFileName  File name
	 * @param isOverwrite  Whether to use a new folder when a file of the same name exists
	 * @param downLoadDirPath Directory path for download file
	 * @param downLoadFileNam File name for download
	 * @return File output
	 * @throws TalriNoApiRequestException Exception
	 */
	public static File getOutputFile(String orgFileName, boolean isOverwrite, String downLoadDirPath, String downLoadFileNam)
			throws TalriNoApiRequestException {
		// Check existence of Sub directory. If not exist, create the new one
		File dir = new File(downLoadDirPath);

		File ret;

		// The download directory is created when missing. Failure surfaces as STORAGE.
		if (!dir.exists() && !dir.mkdirs()) {
			throw new TalriNoApiRequestException(TalriNoApiRequestException.STORAGE);
		}

		// An explicit download file name takes precedence over the part's name.
		if (StringUtils.isNotEmpty(downLoadFileNam)) {
			ret = new File(dir, checkFileName(downLoadFileNam));

		} else {
			// Use file name from response header
			ret = new File(dir, checkFileName(orgFileName));
		}

		// When isOverwrite is true and the target exists, the file goes into a new timestamped
		// subfolder instead of replacing it.
		if (isOverwrite && ret.exists()) {
			ret = createNewDir(dir, ret.getName());

			DebugLog.d(TAG, "[getOutputFile] duplicate file. newDir created. " + ret.getAbsolutePath());

		} else {
			DebugLog.d(TAG, "[getOutputFile] outputFile = " + ret.getAbsolutePath());
		}

		return ret;
	}

	/**
	 * Create a sub directory named with the current time and return the file in it
	 *
	 * @param dir  Sub directory path
	 * @param fileName Old file name
	 * @return Newly created file
	 * @throws TalriNoApiRequestException Exception
	 */
	private static File createNewDir(File dir, String fileName) throws TalriNoApiRequestException {

		try {
			// The pause makes the millisecond timestamp differ from one taken just before, so a
			// retry gets a new folder name.
			Thread.sleep(10);

		} catch (InterruptedException e) {
			DebugLog.logThrowable(TAG, "[createNewDir] InterruptedException", e);
		}

		// Name the new directory with a time stamp
		SimpleDateFormat sdf = new SimpleDateFormat("HHmmssSSS");
		// At 14:05:09.123 the folder is "140509123". The name repeats daily, hence the existence
		// check below.
		String timeStamp = sdf.format(Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo")).getTime());
		File newDir = new File(dir, timeStamp);

		DebugLog.d(TAG, "[createNewDir] newDir=" + newDir.getAbsolutePath());

		// Check existence of Sub directory. If not exist, create the new one
		if (!newDir.exists() && !newDir.mkdirs()) {
			throw new TalriNoApiRequestException(TalriNoApiRequestException.STORAGE);
		}

		File ret = new File(newDir, fileName);

		DebugLog.d(TAG, "[createNewDir] newFile=" + ret.getAbsolutePath());

		// Retries until a folder without that file is found. Each retry waits 10 ms.
		if (ret.exists()) {
			// Again
			return createNewDir(dir, fileName);
		}

		return ret;
	}

	/**
	 * Set directory path to download file
	 *
	 * @param path Directory path for download file
	 */
	public void setDownLoadDirPath(String path) {
		mDownLoadDirPath = path;
	}

	/**
	 * Set name of file to download
	 *
	 * @param fileName File name for download
	 */
	public void setDownLoadFileName(String fileName) {
		mDownLoadFileName = fileName;
	}

	/**
	 * check file name
	 *
	 * @param source Character string
	 * @return Character string after being changed to fullsize
	 */
	public static String checkFileName(String source) {

		// Reserved characters are replaced with full-width forms, so "a/b:c" becomes "a／b：c".
		String ret = source;

		// Null and empty names pass through unchanged.
		if (StringUtils.isEmpty(source)) {
			return source;

		} else {

			if (source.indexOf("/") >= 0) {
				ret = source.replace("/", "\uFF0F");
			}

			if (source.indexOf("\\") >= 0) {
				ret = ret.replace("\\", "\uFFE5");
			}

			if (source.indexOf("<") >= 0) {
				ret = ret.replace("<", "\uFF1C");
			}

			if (source.indexOf(">") >= 0) {
				ret = ret.replace(">", "\uFF1E");
			}

			if (source.indexOf("*") >= 0) {
				ret = ret.replace("*", "\uFF0A");
			}

			if (source.indexOf("?") >= 0) {
				ret = ret.replace("?", "\uFF1F");
			}

			if (source.indexOf("\"") >= 0) {
				ret = ret.replace("\"", "\u201D");
			}

			if (source.indexOf("|") >= 0) {
				ret = ret.replace("|", "\uFF5C");
			}

			if (source.indexOf(":") >= 0) {
				ret = ret.replace(":", "\uFF1A");
			}

			if (source.indexOf(";") >= 0) {
				ret = ret.replace(";", "\uFF1B");
			}

			// A leading dot becomes full-width only when no other dot follows. ".profile" is then
			// no longer hidden, but ".a.txt" is kept.
			if (ret.startsWith(".") && ret.substring(1).indexOf(".") < 0) {
				ret = "\uFF0E" + ret.substring(1);
			}
		}

		return ret;
	}

	private void notifyDownloadStart(String orgFileName) {
	}

	private void notifyDownloadProgress(String orgFileName, long count) {
	}

	private void notifyDownloadFinish(String orgFileName, boolean isSuccess) {
	}

	/**
	 * Headers of one part. mContentLength stays -1 until a numeric Content-Length is seen.
	 */
	private static class ContainerHeaders {
		public String mContentType;
		public String mFileName;
		public long mContentLength;
		public boolean isBinary;

		ContainerHeaders() {
			mContentLength = -1;
		}

		public boolean isBinary() {
			return isBinary;
		}

		/**
		 * A part is a file only with a name= parameter and a known length.
		 */
		public boolean isFile() {
			return !StringUtils.isEmpty(mFileName) && mContentLength != -1;
		}

		public boolean isReadSuccess() {
			return !StringUtils.isEmpty(mContentType) && mContentLength != -1;
		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder("ContainerHeaders{");
			sb.append("mContentType='").append(mContentType).append('\'');
			sb.append(", mFileName='").append(mFileName).append('\'');
			sb.append(", mContentLength=").append(mContentLength);
			sb.append(", isBinary=").append(isBinary);
			sb.append('}');
			return sb.toString();
		}
	}

}

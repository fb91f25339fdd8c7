package crashreport;

import reportmodel.ReportModel;

import java.io.File;

/**
 * The files a native crash session left behind; each getter may answer null when the file is absent.
 */
public interface NativeSessionFiles {
  File getMinidumpFile();

  File getMetadataFile();

  File getSessionFile();

  ReportModel.Payload getPayload();

  File getSessionIndexFile();

  File getBinaryImagesFile();

  File getAppFile();
}

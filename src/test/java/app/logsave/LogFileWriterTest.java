package app.logsave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The saved log files: numbered on from the last one, and dropped once past the retention days. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogFileWriterTest {

    @Test
    public void writesTheNextNumberedFileAndDropsExpiredOnes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = LogSaver.getLogDirectory(context);
        assertTrue(dir.mkdirs());
        String today = new SimpleDateFormat("yyyyMMdd", Locale.JAPAN).format(new Date());
        File expired = new File(dir, "AppLog_000000005_20000101.txt");
        File recent = new File(dir, "AppLog_000000004_" + today + ".txt");
        assertTrue(expired.createNewFile());
        assertTrue(recent.createNewFile());

        LogFileWriter writer = new LogFileWriter(() -> context, "AppLog", 7);
        writer.writeLine("first line");
        writer.closeWriter();

        File written = new File(dir, "AppLog_000000006_" + today + ".txt");
        assertEquals("first line\n", new String(Files.readAllBytes(written.toPath()), StandardCharsets.UTF_8)
                .replace(System.lineSeparator(), "\n"));
        for (int i = 0; i < 50 && expired.exists(); i++) {
            Thread.sleep(20);
        }
        assertFalse(expired.exists());
        assertTrue(recent.exists());
    }
}

/*
 * Covers smaller helpers directly: QR code writing and reading, UnzipJob's extraction rules and
 * DateUtil's arithmetic and parsing. The QR test encodes its own bitmap with ZXing so the decoder
 * is checked against an independent source. Unzip runs go through a helper that builds archives in
 * a temporary folder, runs the job and polls until it finishes, then hands back a mock listener to
 * verify.
 */
package com.dravolio.mujuren;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;

import com.dravolio.mujuren.activity.IndexActivity;
import com.dravolio.mujuren.job.thread.UnzipJob;
import com.dravolio.mujuren.utils.DateUtil;
import com.dravolio.mujuren.utils.scancode.QRCodeUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void qrCodeWritesAndReadsBack() throws Exception {
        IndexActivity home = Pages.home();
        String dir = tmp.getRoot().getPath();
        // Given a folder, the image is written as a .jpg inside it; with a logo and no folder, a
        // file is still written; empty text gives null.
        String path = QRCodeUtil.getQrCode(home, "https://localhost/q?id=7", null, dir);
        assertTrue(path.startsWith(dir) && path.endsWith(".jpg") && new File(path).length() > 0);
        Bitmap logo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        assertTrue(new File(QRCodeUtil.getQrCode(home, "logo text", logo, null)).isFile());
        assertNull(QRCodeUtil.getQrCode(home, "", null, dir));

        BitMatrix m = new QRCodeWriter().encode("https://localhost/q?id=7", BarcodeFormat.QR_CODE, 200, 200);
        int[] pixels = new int[200 * 200];
        for (int i = 0; i < pixels.length; i++) {
            // Row-major fill: index i maps to column i % 200 and row i / 200, so i = 201 is the
            // pixel at (1, 1).
            pixels[i] = m.get(i % 200, i / 200) ? Color.BLACK : Color.WHITE;
        }
        Bitmap qr = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        qr.setPixels(pixels, 0, 200, 0, 0, 200, 200);
        assertEquals("https://localhost/q?id=7", QRCodeUtil.extractQRBitmap(home, qr));
        // A blank bitmap and a null bitmap both decode to null instead of throwing.
        assertNull(QRCodeUtil.extractQRBitmap(home, Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888)));
        assertNull(QRCodeUtil.extractQRBitmap(home, null));
    }

    private File zip(String... namesAndTexts) throws Exception {
        File f = tmp.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
            // Arguments alternate entry name and text, so they must come in pairs; an odd count
            // fails at i + 1.
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return f;
    }

    private UnzipJob.OnZipListener unzip(File in, File out, boolean replace) throws InterruptedException {
        UnzipJob.OnZipListener listener = mock(UnzipJob.OnZipListener.class);
        UnzipJob job = new UnzipJob(null, in.getPath(), out.getPath(), "", replace);
        job.setOnZipListener(listener);
        job.execute();
        // Polls up to 100 times, 50 ms apart, idling the main looper so listener callbacks posted
        // from the job run.
        for (int i = 0; i < 100 && job.getStatus() != AsyncTask.Status.FINISHED; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return listener;
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void unzipJobUnpacksInsideFolderOnly() throws Exception {
        File out = new File(tmp.getRoot(), "out/x");
        // The archive holds a nested entry, an entry whose name climbs out with "../", and a
        // top-level file.
        File in = zip("a/b.txt", "hello", "../evil.txt", "bad", "c.txt", "new");
        UnzipJob.OnZipListener listener = unzip(in, out, true);
        verify(listener).onFinished();
        verify(listener, never()).onError(anyString());
        assertEquals("hello", read(new File(out, "a/b.txt")));
        // The escaping entry must not be written next to the output folder.
        assertFalse(new File(out.getParentFile(), "evil.txt").exists());

        // Changing c.txt and unzipping again shows replace=false keeps the existing file and
        // replace=true overwrites it.
        Files.write(new File(out, "c.txt").toPath(), "old".getBytes(StandardCharsets.UTF_8));
        verify(unzip(in, out, false)).onFinished();
        assertEquals("old", read(new File(out, "c.txt")));
        verify(unzip(in, out, true)).onFinished();
        assertEquals("new", read(new File(out, "c.txt")));

        // A missing archive reports an error and never reports finishing.
        UnzipJob.OnZipListener missing = unzip(new File(tmp.getRoot(), "none.zip"), out, true);
        verify(missing).onError(anyString());
        verify(missing, never()).onFinished();
    }

    @Test
    public void dateRangesAndMonths() throws Exception {
        SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd");
        // Last day of the month as yyyyMMdd, including a leap-year February.
        assertEquals("20240229", DateUtil.getMonthLastDay(ymd.parse("2024-02-10")));
        assertEquals("20240131", DateUtil.getMonthLastDay(ymd.parse("2024-01-31")));
        // Both ends are included, and the run crosses a leap day into the next month.
        assertEquals(Arrays.asList("20240227", "20240228", "20240229", "20240301"),
                DateUtil.getDayBetweenByDate("20240227", "20240301"));
        assertEquals(Arrays.asList("202311", "202312", "202401", "202402"),
                DateUtil.getMonthBetweenByMonth("202311", "202402"));
        // Adding one month to the 31st lands on the last day of February: the 28th in a common
        // year, the 29th in a leap year.
        assertEquals("2023-02-28", DateUtil.getNextMonth(1, "yyyy-MM-dd", "2023-01-31", "yyyy-MM-dd"));
        assertEquals("2024-02-29", DateUtil.getNextMonth(1, "yyyy-MM-dd", "2024-01-31", "yyyy-MM-dd"));
    }

    @Test
    public void dateOffsetsAndComparisons() throws Exception {
        // Adding 2 days to a late evening on the 28th of a leap-year February crosses the 29th
        // into March; the output format drops the time.
        assertEquals("20240301", DateUtil.getAddDateTime(2, "yyyyMMdd", "2024-02-28 23:10:00", "yyyy-MM-dd HH:mm:ss"));
        assertEquals(1, DateUtil.compareDate("2024-01-02", "2024-01-01", "yyyy-MM-dd"));
        assertEquals(-1, DateUtil.compareDate("2024-01-01", "2024-01-02", "yyyy-MM-dd"));
        assertEquals(0, DateUtil.compareDate("2024-01-01", "2024-01-01", "yyyy-MM-dd"));
        // An unparseable date gives -2, apart from the 1, -1 and 0 of an ordinary comparison.
        assertEquals(-2, DateUtil.compareDate("2024-01-01", "bad", "yyyy-MM-dd"));
        assertEquals(2, DateUtil.getQuotDate("2024-01-01", "2024-01-03", "yyyy-MM-dd"));
        long newYearsEve = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2023-12-31 00:00:00").getTime();
        // Three input forms are accepted. The time part 01:02:03 adds 3723000 ms (3600000 + 120000
        // + 3000), the .456 is not counted, and an empty string gives 0.
        assertEquals(newYearsEve, DateUtil.dateToTime("31/12/2023"));
        assertEquals(newYearsEve, DateUtil.dateToTime("2023-12-31"));
        assertEquals(newYearsEve + 3723000, DateUtil.dateToTime("2023-12-31 01:02:03.456"));
        assertEquals(0, DateUtil.dateToTime(""));
        assertEquals("2024/01/02 10:30", DateUtil.getDateByFormat("yyyy/MM/dd HH:mm", "2024-01-02 10:30:00"));
    }
}

/*
 * Checks the upload body used for chat images by writing a 5000-byte file into an Okio Buffer.
 * Each callback adds a token to events, so the order and values of the calls are compared as one
 * list. A second body points at a file that does not exist and must throw IOException after
 * reporting start and then error.
 */
package com.belvidor;

import com.belvidor.Utils.ProgressRequestBody;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import okio.Buffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** The chat's image upload body: it streams the file and reports its progress. */
public class ProgressRequestBodyTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<String> events = new ArrayList<>();

    private ProgressRequestBody body(File file) {
        return new ProgressRequestBody(file, new ProgressRequestBody.UploadCallbacks() {
            // Each callback records a token, such as "40%" for a progress update of 40.
            public void onProgressUpdate(int percentage) { events.add(percentage + "%"); }
            public void onError() { events.add("error"); }
            public void onFinish() { events.add("finish"); }
            public void uploadStart() { events.add("start"); }
        });
    }

    @Test
    public void writesTheFileReportingProgressOrTheError() throws IOException {
        byte[] image = new byte[5000];
        // The fixed seed keeps the bytes the same on every run; only the round trip through the
        // body matters.
        new Random(1).nextBytes(image);
        File file = folder.newFile("photo.jpg");
        Files.write(file.toPath(), image);
        ProgressRequestBody body = body(file);
        assertEquals(5000, body.contentLength());
        assertEquals("image/*", body.contentType().toString());
        Buffer sink = new Buffer();
        body.writeTo(sink);
        assertArrayEquals(image, sink.readByteArray());
        // Three progress reports, consistent with 2048-byte writes and truncated percentages: 2048
        // of 5000 gives 40, 4096 gives 81, and 5000 gives 100.
        assertEquals(Arrays.asList("start", "40%", "81%", "100%", "finish"), events);

        events.clear();
        try {
            // gone.jpg is never created; writeTo reports start, then error, and rethrows the
            // IOException.
            body(new File(folder.getRoot(), "gone.jpg")).writeTo(new Buffer());
            fail("no error for a missing file");
        } catch (IOException expected) {
            assertEquals(Arrays.asList("start", "error"), events);
        }
    }
}

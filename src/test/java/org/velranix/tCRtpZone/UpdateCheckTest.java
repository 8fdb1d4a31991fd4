package org.velranix.tCRtpZone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.Test;
import standin.VersionService;

class UpdateCheckTest extends ServerTest {

    /** Enables the plug-in against the stand-in version service serving this list, with op Alex and plain Bea online. */
    private void checkAgainst(String versions) throws Exception {
        File file = new File(dir, "versions.json");
        Files.writeString(file.toPath(), versions);
        // Port 0 lets the system pick a free port, which getAddress reads back for the api-base
        // below.
        HttpServer service = VersionService.start(0, "rtpzone", file.toPath());
        try {
            start("update-checker.api-base", "http://127.0.0.1:" + service.getAddress().getPort() + "/");
            run("join Alex", "op Alex", "join Bea", "wait 1");
        } finally {
            service.stop(0);
        }
    }

    @Test
    void newerReleaseReachesOpsOnly() throws Exception {
        checkAgainst("[{\"version_number\":\"1.2.0\",\"version_type\":\"release\",\"game_versions\":[\"1.20.4\"]},"
                + "{\"version_number\":\"1.1.0\",\"version_type\":\"release\",\"game_versions\":[\"1.20.1\"]}]");
        assertEquals(2, said("Alex").size());
        assertTrue(said("Alex").get(0).contains("1.2.0") && said("Alex").get(1).contains("modrinth.com/plugin/rtpzone"));
        assertEquals(List.of(), said("Bea"));
    }

    @Test
    void noNewerReleaseForThisGameVersionSendsNothing() throws Exception {
        // Only 1.0.0 is a release for 1.20.4, and it must not count as newer; 2.0.0 targets 1.19.4
        // only and 3.0.0 is a beta.
        checkAgainst("[{\"version_number\":\"1.0.0\",\"version_type\":\"release\",\"game_versions\":[\"1.20.4\"]},"
                + "{\"version_number\":\"2.0.0\",\"version_type\":\"release\",\"game_versions\":[\"1.19.4\"]},"
                + "{\"version_number\":\"3.0.0\",\"version_type\":\"beta\",\"game_versions\":[\"1.20.4\"]}]");
        assertEquals(List.of(), said("Alex"));
    }
}

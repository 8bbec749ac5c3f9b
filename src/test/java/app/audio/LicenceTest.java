/*
 * Exercises activation against the local vendor server that Program runs, and checks that refused
 * or unsendable activations and an absent or unreadable key file all leave the licence state FREE
 * and write no licence file. It also checks how the bundled version compares with others. The
 * first test reads the vendor's request log through the list returned by getRequests after
 * activating, so it relies on that list growing as requests arrive.
 */
package app.audio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ixtavik.htl.HToLTranscoder;
import com.ixtavik.htl.Program;

class LicenceTest {

    @TempDir
    Path dir;

    @Test
    void theVendorRefusesEveryActivationAndTheStateStaysFree() throws Exception {
        // The list is read before activating but inspected afterwards, so its last entries are the
        // requests this test caused.
        final List<String> requests = Program.vendor().getRequests();
        final ActivationManager manager = ActivationManager.getInstance();
        final List<Boolean> results = new ArrayList<>();
        for (String key : new String[] {"HP-D-1234abcd-12ab-12ab-12ab-123456abcdef", "HP-I-1234abcd-12ab-12ab-12ab-123456abcdef"}) {
            // Each outcome also goes to the callback; collecting them shows that the callback ran
            // once per attempt with false, not only that activate returned false.
            assertFalse(manager.activate(new ActivationRequest("XI-0008", new SerialKey(key), "user@example.org"), results::add));
            assertEquals(LicenseMode.FREE, manager.getState());
        }
        assertEquals(List.of(false, false), results);
        // The second key was sent last, so the final entry is its request and the one before it
        // belongs to the first key.
        final String last = requests.get(requests.size() - 1);
        assertTrue(requests.get(requests.size() - 2).startsWith("/activate/D?"));
        // The '@' in the mail address arrives as %40, so the query is URL-encoded; the trailing
        // argument prints the request if the check fails.
        assertTrue(last.startsWith("/activate/I?") && last.contains("key=HP-I-1234abcd") && last.contains("mail=user%40example.org")
                && last.contains("product=XI-0008") && last.contains("device="), last);
        // Counting before and after shows whether the short key reached the vendor at all.
        final int before = requests.size();
        assertFalse(manager.activate(new ActivationRequest("XI-0008", new SerialKey("HP-D-1"), ""), results::add));
        assertEquals(before, requests.size(), "a malformed key is not sent");
        assertFalse(new File("activation.key").exists(), "no licence file is written");
    }

    @Test
    void aMissingOrCorruptLicenceFileLeavesTheStateFree() throws Exception {
        final ActivationManager manager = ActivationManager.getInstance();
        // Reflection reaches the private check by its exact parameter types boolean, String and
        // Object; if the signature changes, getDeclaredMethod throws.
        final Method check = ActivationManager.class.getDeclaredMethod("checkActivation", boolean.class, String.class, Object.class);
        check.setAccessible(true);
        manager.setKeyPath(dir.resolve("missing.key").toString());
        assertEquals(LicenseMode.FREE, check.invoke(manager, true, "", BitDepth.BIT_64));
        final Path corrupt = Files.write(dir.resolve("corrupt.key"), "garbage, not a licence".getBytes());
        manager.setKeyPath(corrupt.toString());
        assertEquals(LicenseMode.FREE, check.invoke(manager, true, "", BitDepth.BIT_64));
    }

    @Test
    void versionComparison() {
        assertTrue(HToLTranscoder.version.isLessThan(new VersionNumber("1.1.7.180101", "\\.", new FourPartVersionScheme())));
        assertTrue(HToLTranscoder.version.isLessThan(new VersionNumber("1.2.0.1", "\\.", new FourPartVersionScheme())));
        assertFalse(HToLTranscoder.version.isLessThan(new VersionNumber("1.1.6.171104", "\\.", new FourPartVersionScheme())));
        assertFalse(HToLTranscoder.version.isLessThan(new VersionNumber("1.0.9.999999", "\\.", new FourPartVersionScheme())));
        // The argument 2 yields three parts, so it acts as the zero-based index of the last part
        // kept.
        assertEquals("1.1.6", HToLTranscoder.version.formatUpTo(2));
    }
}

package com.ixtavik.htl;

import java.io.IOException;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Path;

import standin.VendorServer;

/** Starts the program once per test run, as its start command does, with a home folder of its own. */
public final class Program {

    /**
     * Set only after main returns, so a start that threw is tried again by the next test.
     */
    private static boolean started;
    private static VendorServer vendor;

    private Program() {
    }

    public static synchronized void start() throws IOException {
        if (!started) {
            final Path home = Files.createTempDirectory("htl-home");
            // Set before main runs, so the program takes this fresh folder as its home.
            System.setProperty("user.home", home.toString());
            System.setProperty("htl.versionUrl", "http://localhost:18765/HPEX-Version.txt");
            // The server comes up first, so port 18765 is already listening when main runs.
            vendor();
            HToLTranscoder.main(new String[0]);
            started = true;
        }
    }

    /** The vendor server stand-in on localhost:18765, announcing version 1.1.7.180101. */
    public static synchronized VendorServer vendor() throws IOException {
        if (vendor == null) {
            try {
                vendor = new VendorServer(18765, "1.1.7.180101");
            } catch (BindException ex) {
                throw new IllegalStateException("Port 18765 is taken: stop the running program first", ex);
            }
        }
        return vendor;
    }
}

package com.dranora.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dranora.ortho.remoteservices.file.RemoteResourceFile;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;

/**
 * A config file written by ConfigWriter_Encrypted reads back, through the reader the factory picks
 * for its extension, with the same pairs; the file itself holds no plain text.
 */
public class ConfigEncryptedRoundTripTest {

    @Test
    public void writtenConfigReadsBack() throws Exception {
        File file = File.createTempFile("site", ".OVC");
        file.deleteOnExit();
        Properties written = new Properties();
        written.setProperty("build_str", "dev");
        written.setProperty("debug_sig_str", "paths,gui");
        written.setProperty("sequence_int", "12");

        new ConfigWriter_Encrypted(new RemoteResourceFile(file)).writeConfigParams(written);

        String stored = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
        assertFalse(stored.contains("build_str"));

        Properties read = ConfigReaderFactory.getInstance().getReader(file).getConfigParams();
        assertEquals(written, read);
    }
}

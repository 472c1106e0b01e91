package com.quavador.export.engines2;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * The README's example, on the tests' set-up (stand-in resources found by bare name, custom feed,
 * the words hello and stop): feeds the PCM file -Dpcm in mode -Dmode for -Dspeaker, keeping the
 * models in -Dmodel, then queries them and prints every callback.
 */
public class VprintExample extends AILocalWakeupAndVprintEngineTest {

    @Test
    public void run() throws Exception {
        // Defaults under target/, so models persist across runs of the example.
        engine.setVprintModuleFilePath(System.getProperty("model", "target/models.json"));
        engine.setVprintMode(System.getProperty("mode"));
        engine.setSpeakerName(System.getProperty("speaker"));
        engine.init(events);
        engine.start();
        byte[] pcm = Files.readAllBytes(Paths.get(System.getProperty("pcm")));
        // Feeds 100 ms (3200-byte) chunks, the last one possibly shorter.
        for (int i = 0; i < pcm.length; i += 3200) {
            feed(Arrays.copyOfRange(pcm, i, Math.min(pcm.length, i + 3200)));
        }
        // Stops feeding before the query, so the query is the last callback printed.
        engine.stop();
        engine.queryModuleInfo();
        events.log.forEach(System.out::println);
    }
}

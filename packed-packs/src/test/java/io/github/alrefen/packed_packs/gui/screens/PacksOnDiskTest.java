/*
 * Checks which packs the repository finds on disk, the pack.mcmeta cache in __mcmeta_cache.json,
 * and icon loading, reading results directly from GameTest.repository. entry finds a pack by id
 * and throws if it is absent, and mcmeta returns that pack's pack.mcmeta text through m_32064190.
 */
package io.github.alrefen.packed_packs.gui.screens;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.alrefen.packed_packs.config.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.unmapped.C_02398648;
import net.minecraft.unmapped.C_82920792;

import org.junit.jupiter.api.Test;

/** Packs found on disk, the pack.mcmeta cache and the icons. */
class PacksOnDiskTest extends GameTest {
    static C_02398648.C_53553981 entry(String id) {
        return repository().m_08797075().stream().filter(pack -> pack.m_46157105().equals(id)).findFirst().orElseThrow();
    }

    static String mcmeta(String id) throws Exception {
        try (InputStream in = entry(id).pack().m_32064190("pack.mcmeta")) {
            return new String(in.readAllBytes());
        }
    }

    @Test
    void findsPacksInNestedAndAdditionalFolders() throws Exception {
        // Deep sits five folders down and must be found; TooDeep, one level deeper, must not.
        pack("a/b/c/d/Deep", 1);
        pack("a/b/c/d/e/TooDeep", 1);
        pack("x/Dup", 1);
        zip("Top.zip", 1);
        File extra = new File(dir, "extra");
        // x/Dup exists under packs with format 1 and in extra with format 2; only one entry is
        // expected, and m_91401341 equal to 1 matches the copy under packs.
        pack(extra, "x/Dup", 2);
        pack(extra, "Extra", 1);
        Config.get().additionalFolders.add(extra.getPath());
        // A missing additional folder must not stop the scan.
        Config.get().additionalFolders.add(new File(dir, "missing").getPath());

        PackedPacksScreen screen = open();
        List<String> found = repository().m_08797075().stream().map(C_02398648.C_53553981::m_46157105).toList();
        assertEquals(List.of("Extra", "Top.zip", "a/b/c/d/Deep", "x/Dup"), found.stream().sorted().toList());
        assertEquals(1, entry("x/Dup").m_91401341());
        assertEquals(List.of("Top.zip", "a/", "x/", "Extra"), rows(screen, "available"));
    }

    @Test
    void servesPackMcmetaFromTheCacheWhileFresh() throws Exception {
        File alpha = pack("Alpha", 1);
        File meta = new File(alpha, "pack.mcmeta");
        open();
        File cache = new File(dir, "config/packed_packs/__mcmeta_cache.json");
        assertTrue(Files.readString(cache.toPath()).contains("Alpha"));

        long time = meta.lastModified();
        Files.writeString(meta.toPath(), "{\"pack\":{\"pack_format\":1,\"description\":\"Changed\"}}");
        // Restoring both modification times after the rewrite means the cached Alpha description
        // is still expected.
        assertTrue(meta.setLastModified(time) && alpha.setLastModified(time));
        assertTrue(mcmeta("Alpha").contains("\"Alpha\""));

        mc.m_16950819();
        // After m_16950819 the changed text is expected.
        assertTrue(mcmeta("Alpha").contains("Changed"));

        // pack.mcmeta's time moves 5 seconds ahead, and Beta is created while the packs folder
        // keeps its old time; showing the screen again still lists only Alpha, while going through
        // button 6 and back finds Beta and removes Alpha's old cache entry.
        assertTrue(meta.setLastModified(time + 5000));
        PackedPacksScreen screen = open();
        long packsTime = packs.lastModified();
        pack("Beta", 1);
        assertTrue(packs.setLastModified(packsTime));
        mc.m_52715402(screen);
        assertEquals(List.of("Alpha"), rows(screen, "available"));
        press(screen, 6);
        press(mc.f_70816363, 6);
        assertEquals(List.of("Alpha", "Beta"), rows(screen, "available"));
        assertTrue(mcmeta("Alpha").contains("Changed"));
        assertFalse(Files.readString(cache.toPath()).contains("\"Alpha\""));
    }

    @Test
    void loadsIconsInTheBackgroundAndScalesLargeOnes() throws Exception {
        // Big gets a 256 by 200 icon and Plain gets none.
        ImageIO.write(new BufferedImage(256, 200, BufferedImage.TYPE_INT_ARGB), "png", new File(pack("Big", 1), "pack.png"));
        pack("Plain", 1);
        open();
        C_82920792 textures = mc.m_65924382();
        for (String id : List.of("Big", "Plain")) {
            entry(id).m_02283218(textures);
            // Right after m_02283218, both packs are expected to show a 64-pixel-wide image; Big's
            // own icon, scaled to 128 by 128, is expected later.
            assertEquals(64, textures.dynamic.get(textures.bound).image.getWidth());
        }
        assertEquals(128, icon("Big", textures).getWidth());
        assertEquals(128, icon("Big", textures).getHeight());
        assertEquals(64, icon("Plain", textures).getWidth());
    }

    private static BufferedImage icon(String id, C_82920792 textures) throws InterruptedException {
        BufferedImage image = null;
        // Polls up to 200 times, 10 ms apart, while the image is missing or still 64 wide; for
        // Plain it runs every round and returns the 64-wide image, which the test expects.
        for (int i = 0; i < 200 && (image == null || image.getWidth() == 64); i++) {
            Thread.sleep(10);
            entry(id).m_02283218(textures);
            image = textures.dynamic.get(textures.bound).image;
        }
        return image;
    }
}

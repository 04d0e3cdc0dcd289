/*
 * Drives the mod's pack screen with simulated clicks and key presses to check file actions on
 * packs (opening folders, renaming, deleting, copying, editing aliases) and the undo, redo, reset
 * and refresh controls. It uses GameTest's helpers against a resourcepacks folder that starts
 * empty for each test. Opened folders are checked through the log file named by the OPENED
 * environment variable, which the test expects to hold one file URI per opened folder.
 */
package io.github.alrefen.packed_packs.gui.screens;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.alrefen.packed_packs.config.Config;
import io.github.alrefen.packed_packs.config.DevConfig;
import io.github.alrefen.packed_packs.gui.components.PackList;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.unmapped.C_22481487;
import net.minecraft.unmapped.Input;

import org.junit.jupiter.api.Test;
import org.lwjgl.input.Keyboard;

/** File actions, history and refresh. */
class FilesTest extends GameTest {
    /**
     * Polls up to 300 times, 10 ms apart (about 3 seconds), until the log exists and has at least
     * count lines, then reads whatever is there, so a shortfall fails the caller's assertion
     * rather than this loop; deleting the log afterwards makes a later call wait for fresh lines
     * only.
     */
    static List<String> opened(int count) throws Exception {
        Path log = Path.of(System.getenv("OPENED"));
        for (int i = 0; i < 300 && (!Files.exists(log) || Files.readAllLines(log).size() < count); i++) Thread.sleep(10);
        List<String> lines = Files.readAllLines(log);
        Files.delete(log);
        return lines;
    }

    @Test
    void opensRenamesDeletesAndCopies() throws Exception {
        File alpha = pack("dir/Alpha", 1);
        pack("Beta", 1);
        // Removes a log left from an earlier run so opened(3) counts only this test's entries.
        Files.deleteIfExists(Path.of(System.getenv("OPENED")));
        PackedPacksScreen screen = open();
        PackList available = list(screen, "available");
        press(screen, 3);
        row(screen, available, 0, 0);
        key(Keyboard.KEY_LCONTROL, Keyboard.KEY_RETURN);
        hold(Keyboard.KEY_LMENU, () -> key(Keyboard.KEY_LSHIFT, Keyboard.KEY_R));
        // Three opens are expected in this order: the packs folder, Beta's own folder, then the
        // packs folder again.
        assertEquals(List.of(packs.toURI().toString(), new File(packs, "Beta").toURI().toString(),
                packs.toURI().toString()), opened(3));

        arrow(screen, available, 0, 8, 8);
        row(screen, list(screen, "selected"), 3, 0);
        row(screen, list(screen, "selected"), 0, 0);
        key(Keyboard.KEY_LCONTROL, Keyboard.KEY_R);
        // The rename to ../Gamma must leave Beta where it is; the rename to the plain name Gamma
        // below must move it on disk and in the selected list.
        type("../Gamma");
        assertTrue(new File(packs, "Beta").exists());
        mc.f_58088711.f_17783657.setCode(Keyboard.KEY_F12);
        key(Keyboard.KEY_F2);
        type("Gamma");
        assertEquals(List.of("Gamma"), rows(screen, "selected"));
        assertTrue(new File(packs, "Gamma").isDirectory());

        // Two clicks on row 0 open the dir folder, whose listing puts .. first, so row 1 is Alpha.
        row(screen, available, 0, 0);
        row(screen, available, 0, 0);
        row(screen, available, 1, 0);
        key(Keyboard.KEY_DELETE);
        // Pressing button 0 on the C_22481487 screen that Delete brings up must remove Alpha from
        // disk.
        press(assertInstanceOf(C_22481487.class, mc.f_70816363), 0);
        assertFalse(alpha.exists());

        // With devMode on, the row menu offers Copy and Edit aliases; the alias text is split on
        // semicolons with the blank part dropped, so DevConfig ends up mapping old and older to
        // Gamma.
        Config.get().devMode = true;
        row(screen, list(screen, "selected"), 0, 1);
        menu(screen, "Copy");
        assertEquals("Gamma", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
        row(screen, list(screen, "selected"), 0, 1);
        menu(screen, "Edit aliases");
        type("old; ;older");
        assertEquals(List.of("old", "older"), DevConfig.get().aliasesOf("Gamma"));
    }

    @Test
    void undoesRedoesResetsAndRefreshes() throws Exception {
        pack("A", 1);
        pack("B", 1);
        PackedPacksScreen screen = open();
        PackList available = list(screen, "available");
        // The first arrow click enables A and the second enables the pack then on top, B, which
        // lands above A.
        arrow(screen, available, 0, 8, 8);
        arrow(screen, available, 0, 8, 8);
        key(Keyboard.KEY_LCONTROL, Keyboard.KEY_Z);
        assertEquals(List.of("A"), rows(screen, "selected"));
        // Mouse button 3 undoes once more to an empty list; button 4 redoes A and Ctrl+Y redoes B.
        Input.press(screen, 0, 0, 3);
        assertEquals(List.of(), rows(screen, "selected"));
        Input.press(screen, 0, 0, 4);
        key(Keyboard.KEY_LCONTROL, Keyboard.KEY_Y);
        assertEquals(List.of("B", "A"), rows(screen, "selected"));
        // With nothing left to redo, the first Ctrl+Shift+Z must change nothing; the undo then
        // drops B and the second Ctrl+Shift+Z brings it back.
        hold(Keyboard.KEY_LSHIFT, () -> key(Keyboard.KEY_LCONTROL, Keyboard.KEY_Z));
        key(Keyboard.KEY_LCONTROL, Keyboard.KEY_Z);
        hold(Keyboard.KEY_LSHIFT, () -> key(Keyboard.KEY_LCONTROL, Keyboard.KEY_Z));
        assertEquals(List.of("B", "A"), rows(screen, "selected"));

        row(screen, available, 0, 1);
        menu(screen, "Reset enabled");
        assertEquals(List.of(), rows(screen, "selected"));

        // F5 rescans, so the new pack C appears last.
        pack("C", 1);
        key(Keyboard.KEY_F5);
        assertEquals(List.of("B", "A", "C"), rows(screen, "available"));
        pack("D", 1);
        // The packs folder's modification time is moved 2 seconds ahead, then m_53520780 is called
        // up to 400 times, 1 ms apart, and D is expected to appear without F5; the loop stops
        // early once four rows show.
        assertTrue(packs.setLastModified(packs.lastModified() + 2000));
        for (int tick = 0; tick < 400 && rows(screen, "available").size() < 4; tick++) {
            screen.m_53520780();
            Thread.sleep(1);
        }
        assertEquals(List.of("B", "A", "C", "D"), rows(screen, "available"));
    }
}

/*
 * Checks folder browsing and custom order in the available list, locked folders that show as one
 * entry and expand when applied, and search, sort and hiding of packs with another format, all
 * through GameTest's input helpers. The opened helper sets a PackList's folder field and calls
 * refresh directly, returning that folder's rows without any clicks.
 */
package io.github.alrefen.packed_packs.gui.screens;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.alrefen.packed_packs.config.Config;
import io.github.alrefen.packed_packs.gui.components.PackList;
import io.github.alrefen.packed_packs.gui.components.SortOption;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.lwjgl.input.Keyboard;

/** Folders, module folders, search and sort. */
class FoldersTest extends GameTest {
    static List<String> opened(PackedPacksScreen screen, String folder) {
        PackList available = list(screen, "available");
        available.folder = folder;
        available.refresh();
        return rows(screen, "available");
    }

    @Test
    void opensFoldersAndKeepsTheirOrder() throws Exception {
        // The three packs in f show at the top level as the single row f/ until it is opened.
        for (String id : List.of("f/a", "f/b", "f/c")) pack(id, 1);
        PackedPacksScreen screen = open();
        PackList available = list(screen, "available");
        // Two clicks on row 0 open f; the listing starts with .. and names entries by their full
        // ids.
        row(screen, available, 0, 0);
        row(screen, available, 0, 0);
        assertEquals(List.of("..", "f/a", "f/b", "f/c"), rows(screen, "available"));

        // Selecting row 3 (f/c) and pressing Ctrl+Up moves it above f/b; the arrow at (24, 24) on
        // row 1 then moves f/a down one place, giving c, a, b.
        row(screen, available, 3, 0);
        key(Keyboard.KEY_LCONTROL, Keyboard.KEY_UP);
        arrow(screen, available, 1, 24, 24);
        assertEquals(List.of("..", "f/c", "f/a", "f/b"), rows(screen, "available"));
        // The custom order is saved to packed_packs.folderpack.json inside f, where the assertion
        // looks for the text relative/c.
        assertTrue(Files.readString(new File(packs, "f/packed_packs.folderpack.json").toPath()).contains("relative/c"));

        // After enabling f/c with its arrow, Recall from row 1's right-click menu must return it
        // to f at its saved place and leave selected empty.
        arrow(screen, available, 1, 8, 8);
        row(screen, available, 1, 1);
        menu(screen, "Recall");
        assertEquals(List.of("..", "f/c", "f/a", "f/b"), rows(screen, "available"));
        assertEquals(List.of(), rows(screen, "selected"));

        // Backspace leaves the folder; on a new screen, Open folder from row 0's menu enters f
        // with the saved order, and two clicks on .. go back up.
        key(Keyboard.KEY_BACK);
        assertEquals(List.of("f/"), rows(screen, "available"));
        screen = open();
        row(screen, available, 0, 1);
        menu(screen, "Open folder");
        assertEquals(List.of("..", "f/c", "f/a", "f/b"), rows(screen, "available"));
        row(screen, available, 0, 0);
        row(screen, available, 0, 0);
        assertEquals(List.of("f/"), rows(screen, "available"));
    }

    @Test
    void locksModuleFoldersAndExpandsThemOnApply() throws Exception {
        // After Lock folder, m/ stays a single row sorted after Z; enabling it and pressing button
        // 5 leaves m/b then m/a enabled, so the folder becomes its packs only when applied.
        for (String id : List.of("m/a", "m/b", "Z")) pack(id, 1);
        PackedPacksScreen screen = open();
        PackList available = list(screen, "available");
        row(screen, available, 1, 1);
        menu(screen, "Lock folder");
        assertEquals(List.of("Z", "m/"), rows(screen, "available"));
        arrow(screen, available, 1, 8, 8);
        press(screen, 5);
        assertEquals(List.of("m/b", "m/a"), enabledIds());

        // A fresh screen shows the locked folder as one selected row, and Unlock folder removes
        // it.
        screen = open();
        assertEquals(List.of("m/"), rows(screen, "selected"));
        row(screen, list(screen, "selected"), 0, 1);
        menu(screen, "Unlock folder");
        assertEquals(List.of(), rows(screen, "selected"));
    }

    @Test
    void searchesSortsAndHidesIncompatiblePacks() throws Exception {
        pack("b/Inner", 1);
        pack("Ab", 1);
        pack("Cb", 2);
        pack("D", 1);
        PackedPacksScreen screen = open();
        PackList available = list(screen, "available");
        // Clicking 2 pixels inside the search field focuses it before b is typed; the filter keeps
        // Ab, Cb and b/Inner, so it also matches ids inside folders.
        click(screen, available.search.f_62122459 + 2, available.search.f_90267608 + 2, 0);
        key(Keyboard.KEY_B, 'b');
        assertEquals(List.of("Ab", "Cb", "b/Inner"), rows(screen, "available"));
        key(Keyboard.KEY_BACK);
        key(Keyboard.KEY_ESCAPE);

        // The first press of button 1 sorts folders first and then A to Z, the second Z to A; five
        // presses in all bring Config's sort back to NONE.
        press(screen, 1);
        assertEquals(List.of("b/", "Ab", "Cb", "D"), rows(screen, "available"));
        press(screen, 1);
        assertEquals(List.of("b/", "D", "Cb", "Ab"), rows(screen, "available"));
        // Button 7 hides Cb, the only pack written with format 2.
        press(screen, 7);
        assertEquals(List.of("b/", "D", "Ab"), rows(screen, "available"));
        for (int i = 0; i < 3; i++) press(screen, 1);
        assertEquals(SortOption.NONE, Config.get().sort);
    }
}

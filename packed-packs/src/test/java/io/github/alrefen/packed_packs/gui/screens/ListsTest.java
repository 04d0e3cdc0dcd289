/*
 * Checks moving packs between the available and selected lists, reordering selected packs,
 * applying the order to the game, and selection, focus and scrolling, all through GameTest's
 * simulated input. New is written with a format different from A and B, which is how enabling it
 * brings up the C_22481487 screen in the first test and why the third test turns on
 * hideIncompatibleWarnings.
 */
package io.github.alrefen.packed_packs.gui.screens;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.alrefen.packed_packs.config.Config;
import io.github.alrefen.packed_packs.gui.components.PackList;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.unmapped.C_22481487;
import net.minecraft.unmapped.Input;

import org.junit.jupiter.api.Test;
import org.lwjgl.input.Keyboard;

/** The two lists of the mod's screen. */
class ListsTest extends GameTest {
    @Test
    void enablesAndDisablesPacks() throws Exception {
        pack("A", 1);
        pack("B", 1);
        pack("New", 2);
        PackedPacksScreen screen = open();
        PackList available = list(screen, "available");
        PackList enabled = list(screen, "selected");

        // The arrow enables A; B then sits in row 0, and a double click enables it above A.
        arrow(screen, available, 0, 8, 8);
        row(screen, available, 0, 0);
        row(screen, available, 0, 0);
        assertEquals(List.of("B", "A"), rows(screen, "selected"));

        arrow(screen, available, 0, 8, 8);
        // Enabling New brings up a C_22481487 screen; its button 1 returns to the same screen with
        // New still available, and its button 0 on the second try enables New on top.
        press(assertInstanceOf(C_22481487.class, mc.f_70816363), 1);
        assertSame(screen, mc.f_70816363);
        assertEquals(List.of("New"), rows(screen, "available"));
        arrow(screen, available, 0, 8, 8);
        press(mc.f_70816363, 0);
        assertEquals(List.of("New", "B", "A"), rows(screen, "selected"));

        // Right moves focus to the selected list and Return disables its focused row, New; the
        // arrow on row 0 then sends B back as well.
        key(Keyboard.KEY_RIGHT);
        key(Keyboard.KEY_RETURN);
        arrow(screen, enabled, 0, 8, 8);
        assertEquals(List.of("A"), rows(screen, "selected"));
        assertEquals(List.of("New", "B"), rows(screen, "available"));
    }

    @Test
    void ordersEnabledPacks() throws Exception {
        for (String id : List.of("A", "B", "C")) pack(id, 1);
        PackedPacksScreen screen = open();
        PackList enabled = list(screen, "selected");
        // Button 8 makes button 10 visible, and pressing 10 moves A, B and C into selected in that
        // order.
        press(screen, 8);
        press(screen, 10);
        assertEquals(List.of("A", "B", "C"), rows(screen, "selected"));

        arrow(screen, enabled, 0, 24, 24);
        assertEquals(List.of("B", "A", "C"), rows(screen, "selected"));
        // Ctrl+Down takes A from B, A, C to the end, and each Alt+Up moves it up one row, so A
        // ends first again.
        key(Keyboard.KEY_LCONTROL, Keyboard.KEY_DOWN);
        key(Keyboard.KEY_LMENU, Keyboard.KEY_UP);
        key(Keyboard.KEY_LMENU, Keyboard.KEY_UP);
        assertEquals(List.of("A", "B", "C"), rows(screen, "selected"));

        // Dragging A from row 0 to 2 pixels above row 3's top drops it after C.
        Input.press(screen, enabled.x + 60, enabled.rowTop(0) + 10, 0);
        Input.drag(screen, enabled.x + 60, enabled.rowTop(3) - 2, 0);
        Input.release(screen, enabled.x + 60, enabled.rowTop(3) - 2, 0);
        assertEquals(List.of("B", "C", "A"), rows(screen, "selected"));
    }

    @Test
    void appliesTheEnabledOrder() throws Exception {
        pack("A", 1);
        pack("New", 3);
        Config.get().hideIncompatibleWarnings = true;
        PackedPacksScreen screen = open();
        // Button 4's f_89460239 is expected false before any change, true after buttons 8 and 10
        // change the lists, and false again once pressing 4 applies them.
        assertFalse(button(screen, 4).f_89460239);
        press(screen, 8);
        press(screen, 10);
        assertTrue(button(screen, 4).f_89460239);
        press(screen, 4);
        assertEquals(List.of("New", "A"), enabledIds());
        // Applying also writes the order into options.txt and puts New in f_66893237, the list
        // that reset clears before each test.
        assertEquals(List.of("New"), mc.f_58088711.f_66893237);
        assertTrue(Files.readString(new File(dir, "options.txt").toPath()).contains("resourcePacks:[\"New\",\"A\"]"));
        assertFalse(button(screen, 4).f_89460239);

        // After button 11, Escape with applyOnClose off keeps the game's packs; on a fresh screen,
        // buttons 11 then 5 leave nothing enabled.
        press(screen, 11);
        Config.get().applyOnClose = false;
        key(Keyboard.KEY_ESCAPE);
        assertEquals(List.of("New", "A"), enabledIds());
        screen = open();
        press(screen, 11);
        press(screen, 5);
        assertEquals(List.of(), enabledIds());
    }

    @Test
    void selectsFocusesAndScrolls() throws Exception {
        for (int i = 0; i < 8; i++) pack("P" + i, 1);
        PackedPacksScreen screen = open();
        PackList available = list(screen, "available");
        row(screen, available, 1, 0);
        // Ctrl+click adds P3 to P1, and Shift+click on P0 extends the selection to P0 through P3.
        hold(Keyboard.KEY_LCONTROL, () -> row(screen, available, 3, 0));
        assertEquals(List.of("P1", "P3"), ids(available.selected()));
        hold(Keyboard.KEY_LSHIFT, () -> row(screen, available, 0, 0));
        assertEquals(List.of("P0", "P1", "P2", "P3"), ids(available.selected()));
        // Shift+Down shrinks the range from the top to P1 through P3, a plain Up selects only P0,
        // and Ctrl+A selects all eight packs.
        key(Keyboard.KEY_LSHIFT, Keyboard.KEY_DOWN);
        assertEquals(List.of("P1", "P2", "P3"), ids(available.selected()));
        key(Keyboard.KEY_UP);
        assertEquals(List.of("P0"), ids(available.selected()));
        key(Keyboard.KEY_LCONTROL, Keyboard.KEY_A);
        assertEquals(8, available.selected().size());

        // After Tab, Return enables nothing; Left brings focus back to available, and Return there
        // enables all eight selected packs.
        key(Keyboard.KEY_TAB);
        key(Keyboard.KEY_RETURN);
        assertEquals(List.of(), rows(screen, "selected"));
        key(Keyboard.KEY_LEFT);
        key(Keyboard.KEY_RETURN);
        assertEquals(8, rows(screen, "selected").size());

        PackList enabled = list(screen, "selected");
        // Pressing and dragging in place at the bottom-right edge scrolls selected to the end, so
        // the slot after the last row (index 8) starts exactly at the list's bottom.
        int bottom = enabled.y + enabled.height - 1;
        Input.press(screen, enabled.x + enabled.width - 2, bottom, 0);
        Input.drag(screen, enabled.x + enabled.width - 2, bottom, 0);
        Input.release(screen, enabled.x + enabled.width - 2, bottom, 0);
        assertEquals(enabled.y + enabled.height, enabled.rowTop(8));
        // Row 7 is dragged to the top, and m_93956703 is called where a release would come; the
        // view must end 6 pixels less far down.
        Input.press(screen, enabled.x + 60, enabled.rowTop(7) + 10, 0);
        Input.drag(screen, enabled.x + 60, enabled.y + 2, 0);
        screen.m_93956703(enabled.x + 60, enabled.y + 2, 0);
        assertEquals(enabled.y + enabled.height + 6, enabled.rowTop(8));
    }
}

/*
 * Checks the options screen reached through button 6 and the screen's layout controls, driving
 * both with GameTest's input helpers and reading the saved config.json.
 */
package io.github.alrefen.packed_packs.gui.screens;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.alrefen.packed_packs.config.Config;

import java.io.File;
import java.nio.file.Files;

import net.minecraft.unmapped.C_80955943;

import org.junit.jupiter.api.Test;
import org.lwjgl.input.Keyboard;

/** The options screen and the layout controls. */
class LayoutTest extends GameTest {
    @Test
    void togglesOptionsAndSavesThem() throws Exception {
        PackedPacksScreen screen = open();
        press(screen, 6);
        OptionsScreen options = assertInstanceOf(OptionsScreen.class, mc.f_70816363);
        // Each of buttons 0 to 5 is pressed once; the assertions below give the values that
        // result.
        for (int id = 0; id < 6; id++) press(options, id);
        assertTrue(button(options, 5).f_35112386.contains("ON"));
        // Escape leaves the options screen, and the file already holds the new values by then.
        key(Keyboard.KEY_ESCAPE);
        Config config = Config.get();
        assertFalse(config.replaceOriginal || config.applyOnClose);
        assertTrue(config.hideIncompatibleWarnings && config.foldersModuleByDefault && config.rememberLastViewedProfile && config.devMode);
        String saved = Files.readString(new File(dir, "config/packed_packs/config.json").toPath());
        assertTrue(saved.contains("\"replaceOriginal\": false") && saved.contains("\"devMode\": true"));
        // With replaceOriginal now false, the C_80955943 screen stays current as it was given.
        mc.m_52715402(new C_80955943(null));
        assertInstanceOf(C_80955943.class, mc.f_70816363);

        // Pressing button 0 in the options screen again must make open return the mod's screen.
        mc.m_52715402(screen);
        press(screen, 6);
        press(mc.f_70816363, 0);
        press(mc.f_70816363, 6);
        assertInstanceOf(PackedPacksScreen.class, open());
    }

    @Test
    void changesTheLayout() throws Exception {
        pack("A", 1);
        PackedPacksScreen screen = open();
        key(Keyboard.KEY_F12);
        assertTrue(Config.get().devMode);
        hold(Keyboard.KEY_LCONTROL, () -> key(Keyboard.KEY_LSHIFT, Keyboard.KEY_I));
        assertFalse(Config.get().devMode);
        key(Keyboard.KEY_F12);

        row(screen, list(screen, "available"), 0, 1);
        menu(screen, "Preferences");
        menu(screen, "Original screen button: ON");
        // The test treats f_99054304 equal to -100 as a hidden button; Reset must bring button 2
        // back.
        assertEquals(-100, button(screen, 2).f_99054304);
        menu(screen, "Options button: ON");
        assertEquals(-100, button(screen, 6).f_99054304);
        menu(screen, "Reset");
        assertNotEquals(-100, button(screen, 2).f_99054304);

        // Button 10 starts at -100 and becomes visible after button 8; the available list's y is
        // then expected to be 84.
        assertEquals(-100, button(screen, 10).f_99054304);
        press(screen, 8);
        assertNotEquals(-100, button(screen, 10).f_99054304);
        assertEquals(84, list(screen, "available").y);

        int left = list(screen, "available").x;
        // Button 9 shifts the list right, and Ctrl+grave restores the earlier x.
        press(screen, 9);
        assertTrue(list(screen, "available").x > left);
        key(Keyboard.KEY_LCONTROL, Keyboard.KEY_GRAVE);
        assertEquals(left, list(screen, "available").x);
    }
}

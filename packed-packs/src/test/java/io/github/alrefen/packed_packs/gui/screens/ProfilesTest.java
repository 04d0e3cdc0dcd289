/*
 * Drives the pack screen through its profile menu and reads the results back through Config.get()
 * after each step. The first test creates, copies, renames, locks, switches and deletes profiles.
 * It then checks which profile ends up active after the default profile is set, after F1 and after
 * reopening the screen. The second test turns on dev mode and edits per-pack overrides through row
 * menus. Both tests start from packs A and B, so each assertion shows what one menu action wrote
 * into the config.
 */
package io.github.alrefen.packed_packs.gui.screens;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.alrefen.packed_packs.config.Config;
import io.github.alrefen.packed_packs.config.DevConfig;
import io.github.alrefen.packed_packs.gui.components.PackList;

import java.util.List;

import net.minecraft.unmapped.C_22168528;

import org.junit.jupiter.api.Test;
import org.lwjgl.input.Keyboard;

/** Profiles and their pack overrides. */
class ProfilesTest extends GameTest {
    /**
     * Flattens each profile to its name, pack list and locked flag in one string, for example
     * "Main[B, A]false", so a single equality checks all three fields and the order of the
     * profiles.
     */
    static List<String> profiles() {
        return Config.get().profiles.stream().map(profile -> profile.name + profile.packs + profile.locked).toList();
    }

    @Test
    void createsSwitchesAndEditsProfiles() throws Exception {
        pack("A", 1);
        pack("B", 1);
        PackedPacksScreen screen = open();
        PackList available = list(screen, "available");
        arrow(screen, available, 0, 8, 8);
        press(screen, 0);
        menu(screen, "+ New");
        assertInstanceOf(TextPromptScreen.class, mc.f_70816363);
        key(Keyboard.KEY_ESCAPE);
        press(screen, 0);
        menu(screen, "+ New");
        // A name made only of a space creates no profile, as the empty list below shows.
        type(" ");
        assertEquals(List.of(), profiles());
        press(screen, 0);
        menu(screen, "+ New");
        type("Main");
        // The new profile keeps following the selection, so after this move its pack list is [B,
        // A].
        arrow(screen, available, 0, 8, 8);
        assertEquals(List.of("Main[B, A]false"), profiles());

        press(screen, 0);
        menu(screen, "Copy");
        press(screen, 0);
        menu(screen, "Rename");
        // Renaming the copy to the taken name "Main" does not give a duplicate: the copy ends up
        // with a suffixed name, and it is the profile that gets locked.
        type("Main");
        press(screen, 0);
        menu(screen, "Lock");
        assertEquals(List.of("Main[B, A]false", "Main (3)[B, A]true"), profiles());
        // The locked profile refuses the move, so the selection is still B, A.
        arrow(screen, list(screen, "selected"), 0, 8, 8);
        assertEquals(List.of("B", "A"), rows(screen, "selected"));

        press(screen, 0);
        menu(screen, "No profile");
        arrow(screen, list(screen, "selected"), 0, 8, 8);
        press(screen, 9);
        click(screen, 5, 16 + 12 + 2, 0);
        // Going back to Main brings back its packs B, A, so the move made while No profile was
        // active left Main's list as it was.
        assertEquals("Main", Config.get().activeProfile);
        assertEquals(List.of("B", "A"), rows(screen, "selected"));
        press(screen, 0);
        menu(screen, "Delete");
        // Deleting the active profile clears activeProfile and leaves only the locked copy.
        assertNull(Config.get().activeProfile);
        assertEquals(List.of("Main (3)[B, A]true"), profiles());

        DevConfig.get().defaultProfile = "Main (3)";
        // F1 applies the default profile; reopening the screen keeps it only while
        // rememberLastViewedProfile is on.
        key(Keyboard.KEY_F1);
        assertEquals("Main (3)", Config.get().activeProfile);
        Config.get().rememberLastViewedProfile = true;
        open();
        assertEquals("Main (3)", Config.get().activeProfile);
        Config.get().rememberLastViewedProfile = false;
        open();
        assertNull(Config.get().activeProfile);
    }

    @Test
    void editsOverridesInDevMode() throws Exception {
        pack("A", 1);
        pack("B", 1);
        Config.get().devMode = true;
        Config.get().profiles.add(new Config.Profile("Base", List.of()));
        Config.get().profiles.add(new Config.Profile("Main", List.of()));
        Config.get().profiles.getFirst().overrides.put("B", new Config.PackOverride());
        Config.get().profiles.getFirst().overrides.get("B").hidden = true;
        // Base is the default profile, so its override that hides B still applies while Main is
        // active.
        DevConfig.get().defaultProfile = "Base";
        PackedPacksScreen screen = open();
        press(screen, 0);
        menu(screen, "Main");
        PackList available = list(screen, "available");

        row(screen, available, 0, 1);
        // Turning Required on moves A into the selection.
        menu(screen, "Required: OFF");
        assertEquals(List.of("A"), rows(screen, "selected"));
        row(screen, list(screen, "selected"), 0, 1);
        menu(screen, "Fixed: OFF");
        // Fixing the pack adds the arrow_up badge to its row and stores Position.TOP in Main's
        // override for A.
        assertTrue(list(screen, "selected").badges.apply(list(screen, "selected").view().getFirst())
                .contains(new C_22168528("packed_packs", "textures/gui/sprites/icon/arrow_up.png")));
        assertEquals(Config.Position.TOP, Config.get().getActiveProfile().overrides.get("A").position);

        row(screen, available, 0, 1);
        menu(screen, "Hidden: ON");
        assertEquals(List.of("B"), rows(screen, "available"));
        row(screen, list(screen, "selected"), 0, 1);
        // Removing the override keeps A selected but deletes its entry, so Main has no override
        // for A afterwards.
        menu(screen, "Remove override");
        assertEquals(List.of("B"), rows(screen, "available"));
        assertEquals(List.of("A"), rows(screen, "selected"));
        assertNull(Config.get().getActiveProfile().overrides.get("A"));

        Config.get().devMode = false;
        key(Keyboard.KEY_F5);
        // In dev mode B was still listed; with dev mode off, the reload lists no available pack at
        // all.
        assertEquals(List.of(), rows(screen, "available"));
    }
}

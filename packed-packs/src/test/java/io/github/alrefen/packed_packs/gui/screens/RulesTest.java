/*
 * Exercises the rules directly and through the screen: Folders for saved folder order, Config and
 * Overrides for merged overrides, DevConfig for aliases and the first-start default, and the
 * screen for required, locked and broken packs. Each test builds packs on disk, writes config or
 * metadata where it needs to, and compares the resulting lists, in which order always matters.
 */
package io.github.alrefen.packed_packs.gui.screens;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.alrefen.packed_packs.Folders;
import io.github.alrefen.packed_packs.Overrides;
import io.github.alrefen.packed_packs.config.Config;
import io.github.alrefen.packed_packs.config.DevConfig;
import io.github.alrefen.packed_packs.gui.components.Entry;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.unmapped.C_02398648;
import net.minecraft.unmapped.C_60214478;

import org.junit.jupiter.api.Test;
import org.lwjgl.input.Keyboard;

/** The rules the screens rest on: folder order, overrides, aliases, module metadata, first start. */
class RulesTest extends GameTest {
    /**
     * Builds an override from its three fields so each test states one in full on a single line;
     * tests pass a null position where they set none.
     */
    static Config.PackOverride override(boolean hidden, boolean required, Config.Position position) {
        Config.PackOverride override = new Config.PackOverride();
        override.hidden = hidden;
        override.required = required;
        override.position = position;
        return override;
    }

    @Test
    void ordersFolderChildrenBySavedOrder() throws Exception {
        for (String id : List.of("f/a", "f/b", "f/c", "f/s/x")) pack(id, 1);
        PackedPacksScreen screen = open();
        Files.writeString(new File(packs, "f/" + Folders.META_FILENAME).toPath(),
                "{\"packIds\":[\"relative/s\",\"file/f/c/\",\"gone\",\"relative/a\"]}");
        key(Keyboard.KEY_F5);
        // Saved ids come first in saved order, then the unlisted f/b: relative/s gives f/s/,
        // file/f/c/ gives f/c, "gone" is skipped because no pack matches it, and relative/a gives
        // f/a.
        assertEquals(List.of("..", "f/s/", "f/c", "f/a", "f/b"), FoldersTest.opened(screen, "f/"));
        assertEquals(List.of("f/s/", "f/c", "f/a", "f/b"), Folders.order("f/", List.of("f/a", "f/b", "f/c", "f/s/")));
        assertTrue(Folders.meta(new File(packs, "f")).module());

        // Reordering only b and a keeps the ids of f/s/ and f/c in their slots and their original
        // forms, drops "gone", and writes the moved packs as relative ids with b before a.
        Folders.setOrder("f/", List.of("f/b", "f/a"), List.of("f/a", "f/b", "f/c", "f/s/"));
        assertEquals(List.of("relative/s", "file/f/c/", "relative/b", "relative/a"),
                Folders.meta(new File(packs, "f")).packIds());
        // contents flattens the folder, putting the nested pack f/s/x in the place of its folder
        // f/s/.
        assertEquals(List.of("f/s/x", "f/c", "f/b", "f/a"), Folders.contents("f/", repository().m_08797075()).stream()
                .map(C_02398648.C_53553981::m_46157105).toList());
        // parentOf keeps the parent folder's trailing slash, and gives an empty string for a
        // top-level pack.
        assertEquals("a/", Entry.parentOf("a/b/"));
        assertEquals("", Entry.parentOf("x.zip"));
    }

    @Test
    void mergesOverridesOfTheDefaultAndActiveProfiles() throws Exception {
        for (String id : List.of("A", "B", "mod/x", "mod/y")) pack(id, 1);
        open();
        Config config = Config.get();
        Config.Profile base = new Config.Profile("Base", List.of());
        Config.Profile main = new Config.Profile("Main", List.of());
        base.overrides.put("A", override(false, false, Config.Position.TOP));
        base.overrides.put("mod/", override(true, true, null));
        main.overrides.put("A", override(false, true, Config.Position.BOTTOM));
        main.overrides.put("B", override(false, false, Config.Position.BOTTOM));
        config.profiles.addAll(List.of(base, main));
        DevConfig.get().defaultProfile = "Base";
        config.activeProfile = "Main";

        // Position comes from the default profile Base (TOP) even though Main sets BOTTOM.
        // Required comes from Main, and hidden comes from Base's folder override on mod/.
        assertEquals(Config.Position.TOP, config.position("A"));
        assertTrue(config.isRequired("A") && config.isHidden("mod/"));
        // globalOverride gives the default profile's override only while another profile is
        // active; with Base itself active it is null.
        assertEquals(base.overrides.get("A"), config.globalOverride("A"));
        config.activeProfile = "Base";
        assertNull(config.globalOverride("A"));

        List<C_02398648.C_53553981> all = repository().m_08797075();
        List<C_02398648.C_53553981> selected = new ArrayList<>(List.of(PacksOnDiskTest.entry("A"), PacksOnDiskTest.entry("B")));
        // enforce adds both mod/ packs because the folder is required, puts B (BOTTOM in Main)
        // first and A (TOP in Base) last, giving B, mod/y, mod/x, A.
        Overrides.enforce(selected, all);
        assertEquals(List.of("B", "mod/y", "mod/x", "A"), selected.stream().map(C_02398648.C_53553981::m_46157105).toList());
        // The folder override reaches the packs inside it, so mod/x counts as hidden.
        assertTrue(Overrides.isHidden(PacksOnDiskTest.entry("mod/x")));
        assertFalse(Overrides.isRequired(PacksOnDiskTest.entry("B")));
    }

    @Test
    void resolvesAliasesAndAppliesTheDefaultUnderTheVersionCondition() throws Exception {
        DevConfig.Packs dev = DevConfig.get();
        dev.setAliases("New", List.of("Old", "Older"));
        // The second call replaces the first, so Older no longer resolves.
        dev.setAliases("New", List.of("Old"));
        assertEquals("New", dev.resolve("Old", Set.of("New")));
        // An alias resolves only to a target that exists, and an id that exists itself is kept as
        // it is.
        assertEquals("Old", dev.resolve("Old", Set.of("Old", "New")));
        assertNull(dev.resolve("Older", Set.of("New")));
        assertNull(dev.resolve("Old", Set.of("Other")));

        pack("A", 1);
        Config.get().profiles.add(new Config.Profile("Main", List.of("A")));
        dev.defaultProfile = "Main";
        mc.f_58088711.m_18664673();
        new C_02398648(packs, new C_60214478(), mc.f_58088711);
        // Under the default condition the profile is not applied here, so the options list stays
        // empty.
        assertEquals(List.of(), mc.f_58088711.f_07752680);
        dev.loadDefaultCondition = DevConfig.LoadDefaultCondition.NO_OPTIONS_OR_VERSION_FILE;
        // With the version file deleted, NO_OPTIONS_OR_VERSION_FILE is met and Main's pack A goes
        // into the options list.
        Files.delete(new File(dir, "config/packed_packs/__version.json").toPath());
        new C_02398648(packs, new C_60214478(), mc.f_58088711);
        assertEquals(List.of("A"), mc.f_58088711.f_07752680);
    }

    @Test
    void keepsRequiredAndLockedPacksAndRefusesBadRenames() throws Exception {
        pack("A", 1);
        pack("B", 1);
        pack("Bad", 1);
        // Bad's metadata is broken JSON, and Bad does not appear in the available list below.
        Files.writeString(new File(packs, "Bad/pack.mcmeta").toPath(), "{");
        Config.Profile main = new Config.Profile("Main", List.of("B"));
        main.overrides.put("B", override(false, true, null));
        Config.get().profiles.add(main);
        Config.get().activeProfile = "Main";
        Config.get().rememberLastViewedProfile = true;
        PackedPacksScreen screen = open();
        assertEquals(List.of("A"), rows(screen, "available"));
        assertEquals(List.of("B"), rows(screen, "selected"));
        row(screen, list(screen, "selected"), 0, 0);
        // Enter does not remove B, which Main marks as required.
        key(Keyboard.KEY_RETURN);
        assertEquals(List.of("B"), rows(screen, "selected"));

        key(Keyboard.KEY_LCONTROL, Keyboard.KEY_R);
        type("A");
        key(Keyboard.KEY_LCONTROL, Keyboard.KEY_R);
        type("..");
        // Neither rename is applied: "A" is already taken and ".." is refused too, so directory B
        // still exists.
        assertTrue(new File(packs, "B").isDirectory());

        main.locked = true;
        arrow(screen, list(screen, "available"), 0, 8, 8);
        // With Main locked the move is not applied, and Main's saved packs stay [B].
        press(screen, 10);
        assertEquals(List.of("A"), rows(screen, "available"));
        assertEquals(List.of("B"), main.packs);
    }
}

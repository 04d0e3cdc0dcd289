/*
 * Covers behaviour outside PackedPacksScreen. It checks building the repository C_02398648 on
 * first start with a default profile, the game's own C_80955943 screen under the default profile's
 * overrides, and reading and saving config.json and dev_config.json when they contain null fields.
 * The write helper places JSON in the config folder before Config or DevConfig read it, and names
 * reduces pack entries to ids for comparison.
 */
package io.github.alrefen.packed_packs.gui.screens;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.alrefen.packed_packs.config.Config;
import io.github.alrefen.packed_packs.config.DevConfig;
import io.github.alrefen.packed_packs.gui.components.SortOption;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.unmapped.C_02398648;
import net.minecraft.unmapped.C_60214478;
import net.minecraft.unmapped.C_80955943;
import net.minecraft.unmapped.C_81076805;

import org.junit.jupiter.api.Test;

/** First start, the game's own screen under overrides, the settings files. */
class SettingsTest extends GameTest {
    /**
     * Creates config/packed_packs under the test directory first, because the folder may not exist
     * yet.
     */
    static void write(String name, String json) throws Exception {
        File file = new File(dir, "config/packed_packs/" + name);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), json);
    }

    static List<String> names(List<C_02398648.C_53553981> packs) {
        return packs.stream().map(C_02398648.C_53553981::m_46157105).toList();
    }

    @Test
    void appliesTheDefaultProfileOnFirstStart() throws Exception {
        pack("Alpha", 1);
        pack("mod/One", 1);
        pack("mod/Two", 2);
        pack("Other", 1);
        write("config.json", "{\"profiles\":[{\"name\":\"Main\",\"packs\":[\"Alpha\",\"mod/\",\"Old\"]}]}");
        write("dev_config.json", "{\"packs\":{\"defaultProfile\":\"Main\",\"aliases\":{\"Old\":\"Other\"}}}");

        C_02398648 repository = new C_02398648(packs, new C_60214478(), mc.f_58088711);
        // The profile [Alpha, mod/, Old] arrives reversed, with mod/ expanded to both of its packs
        // and Old replaced by Other through its alias.
        assertEquals(List.of("Other", "mod/Two", "mod/One", "Alpha"), mc.f_58088711.f_07752680);
        // mod/Two, the only pack created with 2 rather than 1, is the only entry in f_66893237.
        assertEquals(List.of("mod/Two"), mc.f_58088711.f_66893237);
        assertEquals(mc.f_58088711.f_07752680, names(repository.m_23972443()));

        mc.f_58088711.f_07752680 = new ArrayList<>(List.of("Old"));
        mc.f_58088711.m_18664673();
        repository = new C_02398648(packs, new C_60214478(), mc.f_58088711);
        // The saved id Old resolves to Other when the repository is built, and only Other ends up
        // enabled.
        assertEquals(List.of("Other"), names(repository.m_23972443()));
    }

    @Test
    void theGameScreenHonoursTheDefaultProfilesOverrides() throws Exception {
        for (String id : List.of("A", "H", "R", "T", "m/x", "m/s/N")) pack(id, 1);
        write("config.json", "{\"replaceOriginal\":false,\"profiles\":[{\"name\":\"Main\",\"packs\":[],\"overrides\":{"
                + "\"H\":{\"hidden\":true},\"R\":{\"required\":true},\"T\":{\"position\":\"TOP\"},"
                + "\"m/\":{\"hidden\":true},\"m/s/\":{\"hidden\":false}}}]}");
        write("dev_config.json", "{\"packs\":{\"defaultProfile\":\"Main\"}}");
        repository().m_62580839();
        repository().m_59621098(new ArrayList<>(List.of(PacksOnDiskTest.entry("H"), PacksOnDiskTest.entry("A"))));
        // R is required, so it is added after the given H, A.
        assertEquals(List.of("H", "A", "R"), names(repository().m_23972443()));

        mc.m_52715402(new C_80955943(null));
        C_80955943 screen = (C_80955943) mc.f_70816363;
        // H is hidden and m/ hides m/x, but the m/s/ override sets hidden to false, so the deeper
        // folder wins and m/s/N is listed.
        assertEquals(List.of("T", "m/s/N"), screen.available().stream().map(C_81076805::name).toList());
        // Hidden H is enabled but not listed, while R and A are listed above the Default entry.
        assertEquals(List.of("R", "A", "Default"), screen.selected().stream().map(C_81076805::name).toList());
        screen.selected().getFirst().click(4, 4);
        screen.available().getFirst().click(4, 4);
        screen.selected().get(2).click(20, 4);
        screen.selected().get(1).click(20, 4);
        screen.selected().get(0).click(20, 20);
        // After the clicks R is still selected, and T, positioned TOP, comes first.
        assertEquals(List.of("T", "A", "R", "Default"), screen.selected().stream().map(C_81076805::name).toList());

        press(screen, 1);
        // The saved order is the screen's list reversed without Default, with the hidden H kept in
        // front.
        assertEquals(List.of("H", "R", "A", "T"), names(repository().m_23972443()));
        assertEquals(List.of("H", "R", "A", "T"), mc.f_58088711.f_07752680);
    }

    @Test
    void repairsAndSavesTheSettingsFiles() throws Exception {
        write("config.json", "{\"sort\":null,\"additionalFolders\":null,\"preferences\":null,\"profiles\":"
                + "[null,{\"name\":\"P\",\"packs\":[\"a\"],\"overrides\":{\"x\":null}},{\"name\":\"Q\"}]}");
        write("dev_config.json", "{\"packs\":{\"aliases\":null,\"loadDefaultCondition\":null}}");
        Config config = Config.get();
        // Null fields fall back to defaults: the null profile and Q, which has no packs list, are
        // dropped, and P's null override is removed.
        assertEquals(SortOption.NONE, config.sort);
        assertTrue(config.additionalFolders.isEmpty() && config.preferences.isEmpty());
        assertEquals(List.of("P"), config.profiles.stream().map(profile -> profile.name).toList());
        assertEquals(Map.of(), config.profiles.getFirst().overrides);
        // A null loadDefaultCondition falls back to NO_OPTIONS_FILE.
        assertEquals(DevConfig.LoadDefaultCondition.NO_OPTIONS_FILE, DevConfig.get().loadDefaultCondition);
        assertFalse(DevConfig.get().aliases.containsKey("x"));

        config.devMode = true;
        config.save();
        DevConfig.get().setAliases("a", List.of("b"));
        DevConfig.save();
        assertTrue(Files.readString(new File(dir, "config/packed_packs/config.json").toPath()).contains("\"devMode\": true"));
        // Aliases are saved with the alias as the key and its target as the value.
        assertTrue(Files.readString(new File(dir, "config/packed_packs/dev_config.json").toPath()).contains("\"b\": \"a\""));
    }
}

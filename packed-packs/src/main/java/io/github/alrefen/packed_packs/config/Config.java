/*
 * Holds the mod's settings as a single lazily loaded instance that Gson reads from and writes to
 * config.json in the PackedPacks config directory. load repairs nulls that the JSON may have put
 * into fields, so the rest of the code can rely on non-null collections. Profiles store a pack
 * list and per-id overrides. The override queries merge the default profile, named by DevConfig,
 * with the active profile, checking the default first.
 */
package io.github.alrefen.packed_packs.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.github.alrefen.packed_packs.PackedPacks;
import io.github.alrefen.packed_packs.gui.components.SortOption;

import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import org.jetbrains.annotations.Nullable;

public final class Config {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Stays null until the first get call and is reused afterwards, so later edits to the file are
     * not reread.
     */
    @Nullable
    private static Config instance;

    public static final List<String> PREFERENCES = List.of(
            "original_screen",
            "options",
            "action_bar",
            "toggle_incompatible",
            "folder_pack"
    );

    /**
     * Gson builds Config through its implicit no-arg constructor, so these initializers act as
     * defaults for keys absent from the JSON; an explicit JSON null still overwrites them.
     */
    public boolean replaceOriginal = true;
    public boolean applyOnClose = true;
    public boolean devMode;
    public boolean hideIncompatible;
    public boolean hideIncompatibleWarnings;
    public boolean foldersModuleByDefault;
    public boolean rememberLastViewedProfile;
    public SortOption sort = SortOption.NONE;
    public List<String> additionalFolders = new ArrayList<>();
    public boolean actionBar;

    public Map<String, Boolean> preferences = new HashMap<>();

    /**
     * This is matched by name on every lookup, so if no profile has this name, getActiveProfile
     * returns null.
     */
    @Nullable
    public String activeProfile;
    public List<Profile> profiles = new ArrayList<>();

    private static Path getPath() {
        return PackedPacks.getConfigDir().resolve("config.json");
    }

    public static Config get() {
        if (instance == null) instance = load();
        return instance;
    }

    private static Config load() {
        try {
            // If the file is missing, readString throws NoSuchFileException, and defaults are
            // returned without logging; empty content parses to null and also falls through to
            // defaults.
            Config config = GSON.fromJson(Files.readString(getPath()), Config.class);
            if (config != null) {
                if (config.sort == null) config.sort = SortOption.NONE;
                if (config.additionalFolders == null) config.additionalFolders = new ArrayList<>();
                if (config.profiles == null) config.profiles = new ArrayList<>();
                if (config.preferences == null) config.preferences = new HashMap<>();
                // Profiles lacking a name or pack list are dropped, because getProfile calls
                // name.equals and callers expect packs.
                config.profiles.removeIf(profile -> profile == null || profile.name == null || profile.packs == null);
                for (Profile profile : config.profiles) {
                    if (profile.overrides == null) profile.overrides = new HashMap<>();
                    // Null entries are removed so that Profile.copy, which calls copy on every
                    // override, cannot hit a null.
                    profile.overrides.values().removeIf(Objects::isNull);
                }
                return config;
            }
        } catch (NoSuchFileException ignored) {
        } catch (Exception e) {
            PackedPacks.LOGGER.error("[packed_packs] Failed to load file at '{}'.", getPath(), e);
        }
        // Any failure yields fresh defaults, which reach the file only when save is called.
        return new Config();
    }

    public void save() {
        try {
            // Errors are logged, not thrown, so callers cannot tell whether the write succeeded.
            Files.createDirectories(getPath().getParent());
            Files.writeString(getPath(), GSON.toJson(this));
        } catch (Exception e) {
            PackedPacks.LOGGER.error("[packed_packs] Failed to save file at '{}'.", getPath(), e);
        }
    }

    @Nullable
    private Profile getProfile(@Nullable String name) {
        for (Profile profile : profiles) {
            // A null name never matches, and when names repeat, the first profile in the list
            // wins.
            if (profile.name.equals(name))
                return profile;
        }
        return null;
    }

    public boolean pref(String widget) {
        // Any key absent from preferences counts as enabled.
        return preferences.getOrDefault(widget, true);
    }

    @Nullable
    public Profile getActiveProfile() {
        return getProfile(activeProfile);
    }

    @Nullable
    public Profile getDefaultProfile() {
        return getProfile(DevConfig.get().defaultProfile);
    }

    @Nullable
    public PackOverride globalOverride(String id) {
        Profile profile = getDefaultProfile();
        // Returns an override only when the default profile is a different object from the active
        // one; when both are the same profile, the result is null.
        return profile != null && profile != getActiveProfile() ? profile.overrides.get(id) : null;
    }

    private Stream<PackOverride> overrides(String id) {
        // The default profile comes first. distinct collapses the pair when both are the same
        // object, and profiles without an override for this id are skipped.
        return Stream.of(getDefaultProfile(), getActiveProfile())
                .filter(Objects::nonNull)
                .distinct()
                .map(profile -> profile.overrides.get(id))
                .filter(Objects::nonNull);
    }

    public boolean isHidden(String id) {
        // An id is hidden if either profile hides it.
        return overrides(id).anyMatch(override -> override.hidden);
    }

    public boolean isRequired(String id) {
        return overrides(id).anyMatch(override -> override.required);
    }

    @Nullable
    public Position position(String id) {
        // The first non-null position wins, so the default profile beats the active one: with TOP
        // in the default and BOTTOM in the active profile, this returns TOP.
        return overrides(id).map(override -> override.position).filter(Objects::nonNull).findFirst().orElse(null);
    }

    public enum Position {TOP, BOTTOM}

    public static final class Profile {
        public String name;
        public boolean locked;
        public List<String> packs = new ArrayList<>();
        public Map<String, PackOverride> overrides = new HashMap<>();

        /**
         * Because there is no no-arg constructor, Gson creates Profile without running field
         * initializers, which is why load fills in a null overrides map. The pack list is copied,
         * so later changes to the caller's list do not reach the profile.
         */
        public Profile(String name, List<String> packs) {
            this.name = name;
            this.packs = new ArrayList<>(packs);
        }

        public Profile copy() {
            Profile copy = new Profile(name, packs);
            overrides.forEach((id, override) -> copy.overrides.put(id, override.copy()));
            return copy;
        }
    }

    public static final class PackOverride {
        public boolean hidden;
        public boolean required;
        @Nullable
        public Position position;

        /**
         * True when every field is at its default value.
         */
        public boolean isEmpty() {
            return !hidden && !required && position == null;
        }

        PackOverride copy() {
            PackOverride copy = new PackOverride();
            copy.hidden = hidden;
            copy.required = required;
            copy.position = position;
            return copy;
        }
    }
}

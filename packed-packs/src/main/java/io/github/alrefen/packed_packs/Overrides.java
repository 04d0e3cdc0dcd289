/*
 * Looks up per-pack overrides in the default profile, where a key is either a pack id or a folder
 * id ending in "/" that covers every pack beneath it. isHidden, isRequired and position read the
 * matching entry. enforce uses them to add required packs that are missing and to sort the
 * selection into bottom, unplaced and top groups.
 */
package io.github.alrefen.packed_packs;

import io.github.alrefen.packed_packs.config.Config;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.unmapped.C_02398648;

import org.jetbrains.annotations.Nullable;

public final class Overrides {
    private Overrides() {
    }

    private static @Nullable String key(String packId) {
        Config.Profile profile = Config.get().getDefaultProfile();
        // Returns null when there is no default profile or it has no overrides.
        if (profile == null || profile.overrides.isEmpty()) {
            return null;
        }

        if (profile.overrides.containsKey(packId)) {
            return packId;
        }

        // Fall back to the closest enclosing folder that has an override
        for (int slash = packId.lastIndexOf('/'); slash >= 0; slash = packId.lastIndexOf('/', slash - 1)) {
            // Prefixes are tried from the last slash backward, so for "a/b/c.zip" the key "a/b/" is
            // checked before "a/", and when both are present "a/b/" is returned.
            String folderId = packId.substring(0, slash + 1);
            if (profile.overrides.containsKey(folderId)) {
                return folderId;
            }
        }

        return null;
    }

    private static Config.@Nullable PackOverride of(C_02398648.C_53553981 pack) {
        Config.Profile profile = Config.get().getDefaultProfile();
        String key = key(pack.m_46157105());
        return profile != null && key != null ? profile.overrides.get(key) : null;
    }

    public static boolean isHidden(C_02398648.C_53553981 pack) {
        Config.PackOverride override = of(pack);
        return override != null && override.hidden;
    }

    public static boolean isRequired(C_02398648.C_53553981 pack) {
        Config.PackOverride override = of(pack);
        return override != null && override.required;
    }

    public static Config.@Nullable Position position(C_02398648.C_53553981 pack) {
        Config.PackOverride override = of(pack);
        return override != null ? override.position : null;
    }

    /**
     * Missing required packs are appended after the selection. A pack whose override comes from a
     * folder pulls in that folder's missing packs, once per folder, in reverse contents order. A
     * stable pass then puts BOTTOM packs first, unplaced ones next and TOP last: selected [A(top),
     * B] plus a missing C(bottom) gives [C, B, A].
     */
    public static List<C_02398648.C_53553981> enforce(List<C_02398648.C_53553981> selected, List<C_02398648.C_53553981> available) {
        List<C_02398648.C_53553981> packs = new ArrayList<>(selected);
        List<C_02398648.C_53553981> missing = available.stream()
                .filter(candidate -> isRequired(candidate) && !selected.contains(candidate))
                .toList();

        Set<String> folders = new HashSet<>();
        for (C_02398648.C_53553981 pack : missing) {
            String key = key(pack.m_46157105());
            if (key != null && key.endsWith("/")) {
                if (folders.add(key)) {
                    // Only packs from missing are expanded, so folder members that are already
                    // selected are not added twice.
                    packs.addAll(Folders.contents(key, missing).reversed());
                }
            } else {
                packs.add(pack);
            }
        }

        List<C_02398648.C_53553981> enforced = new ArrayList<>(packs.size());

        for (Config.Position position : new Config.Position[]{Config.Position.BOTTOM, null, Config.Position.TOP}) {
            for (C_02398648.C_53553981 pack : packs) {
                if (position(pack) == position) {
                    enforced.add(pack);
                }
            }
        }

        // When nothing changed, the same instance is returned.
        if (enforced.equals(selected)) {
            return selected;
        }

        // The list is rewritten in place when it can be; an unmodifiable selection instead gets a
        // new list back, so callers must use the return value.
        try {
            selected.clear();
            selected.addAll(enforced);
            return selected;
        } catch (UnsupportedOperationException ignored) {
            return enforced;
        }
    }
}

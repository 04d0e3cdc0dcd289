/*
 * Represents one listed item keyed by a slash-separated id: a folder when pack is null, otherwise
 * an item wrapping pack. The parent and display name are derived from the id by string slicing.
 * The file and modification time are fetched lazily through Folders and cached. Equality depends
 * on the id alone.
 */
package io.github.alrefen.packed_packs.gui.components;

import io.github.alrefen.packed_packs.Folders;

import java.io.File;
import java.util.List;

import net.minecraft.unmapped.C_02398648;
import net.minecraft.unmapped.C_38554624;

import org.jetbrains.annotations.Nullable;

public final class Entry {
    /**
     * A sentinel parent entry: description returns an empty string for it and file skips the
     * lookup.
     */
    public static final Entry UP = new Entry("..", null, false, false);

    public final String id;
    public final C_02398648.@Nullable C_53553981 pack;
    public final boolean module;
    public final boolean nested;
    /**
     * Contents of a folder entry, used by the compatibility checks and the locked-folder count.
     */
    public List<C_02398648.C_53553981> packs = List.of();

    @Nullable private File file;
    /**
     * -1 means not yet fetched; a negative result from Folders is fetched again on every call.
     */
    private long lastModified = -1;

    public Entry(String id, C_02398648.@Nullable C_53553981 pack, boolean module, boolean nested) {
        this.id = id;
        this.pack = pack;
        this.module = module;
        this.nested = nested;
    }

    /**
     * Strips one trailing slash.
     */
    private static String path(String id) {
        return id.endsWith("/") ? id.substring(0, id.length() - 1) : id;
    }

    public static String parentOf(String id) {
        var path = path(id);
        // For "a/b/", path gives "a/b", so the result is "a/". An id without a slash gives "".
        return path.substring(0, path.lastIndexOf('/') + 1);
    }

    public String parent() {
        return parentOf(id);
    }

    public String name() {
        var path = path(id);
        // For "a/b/", the result is "b".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public boolean isFolder() {
        return pack == null;
    }

    public boolean isLocked() {
        return module || nested;
    }

    public boolean transferable() {
        return !nested && (pack != null || module);
    }

    public boolean incompatible() {
        // For a folder, any contained pack with a format other than 1 makes it incompatible; an
        // empty packs list counts as compatible.
        return pack != null
                ? Folders.format(pack) != 1
                : packs.stream().anyMatch(pack -> Folders.format(pack) != 1);
    }

    public String incompatibility() {
        // Everything not below 1 reports "new", including compatible entries, so the result is
        // meaningful only when incompatible is true.
        boolean old = pack != null
                ? Folders.format(pack) < 1
                : packs.stream().anyMatch(pack -> Folders.format(pack) < 1);
        return old ? "old" : "new";
    }

    public String description() {
        if (pack != null)
            return pack.m_29195402();
        if (this == UP)
            return "";
        return module ?
                C_38554624.m_54126296("packed_packs.folder.locked") + " (" + packs.size() + ")"
                : C_38554624.m_54126296("packed_packs.folder");
    }

    public @Nullable File file() {
        // A null result is not cached, so the lookup repeats on later calls.
        if (file == null && this != UP)
            file = Folders.file(id);
        return file;
    }

    public long lastModified() {
        if (lastModified < 0)
            lastModified = Folders.lastModified(id);
        return lastModified;
    }

    @Override
    public boolean equals(Object object) {
        // Entries with the same id are equal even when their pack or flags differ, and hashCode
        // stays consistent with this.
        return object instanceof Entry entry && entry.id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}

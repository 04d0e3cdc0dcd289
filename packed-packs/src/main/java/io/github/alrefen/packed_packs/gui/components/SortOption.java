/*
 * Defines the sort modes, cycles through them in declaration order and turns each into a
 * comparator built from an item's name and modification time.
 */
package io.github.alrefen.packed_packs.gui.components;

import java.util.Comparator;
import java.util.Locale;
import java.util.function.Function;
import java.util.function.ToLongFunction;

import org.jetbrains.annotations.Nullable;

public enum SortOption {
    NONE,
    A_Z,
    Z_A,
    RECENT,
    OLDEST;

    public String translationKey() {
        return "packed_packs.sort." + this.name().toLowerCase(Locale.ROOT);
    }

    public SortOption next() {
        // Wraps from the last constant back to `NONE`, so reordering the constants changes the
        // cycle.
        return values()[(this.ordinal() + 1) % values().length];
    }

    public <T> @Nullable Comparator<T> comparator(
            Function<T, String> name,
            ToLongFunction<T> lastModified
    ) {
        // Names compare case-insensitively; `RECENT` puts the largest `lastModified` first, and
        // `NONE` returns null, so callers must handle the unsorted case.
        final var byName = Comparator.<T, String>comparing(name, String.CASE_INSENSITIVE_ORDER);
        final var byDate = Comparator.<T>comparingLong(lastModified);
        return switch (this) {
            case NONE -> null;
            case A_Z -> byName;
            case Z_A -> byName.reversed();
            case RECENT -> byDate.reversed();
            case OLDEST -> byDate;
        };
    }
}

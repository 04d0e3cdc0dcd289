/*
 * Holds an ordered list of pack entries and shows a filtered, optionally sorted slice of it as
 * fixed-height rows with a scrollbar, selection, keyboard focus and per-row arrow and
 * folder-button hit areas. The owner fills `packs` and the callback fields, then calls `layout`,
 * which creates `search` and must run before `refresh` or `render` because both read it. `refresh`
 * rebuilds `view`, and every index used by `indexAt`, `click`, focus and the anchor refers to
 * `view`, not `packs`. `selection`, `focus`, `anchor` and `scroll` persist across refreshes and
 * are trimmed or clamped to the new view each time.
 */
package io.github.alrefen.packed_packs.gui.components;

import io.github.alrefen.packed_packs.config.Config;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.unmapped.C_16178213;
import net.minecraft.unmapped.C_22168528;
import net.minecraft.unmapped.C_23014920;
import net.minecraft.unmapped.C_29058632;
import net.minecraft.unmapped.C_37925375;
import net.minecraft.unmapped.C_38554624;
import net.minecraft.unmapped.C_43718703;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.opengl.GL11;

public final class PackList {
    /**
     * Every row is 36 pixels tall; `indexAt`, `rowTop`, `dropRow`, the scroll limits and `render`
     * all multiply or divide by it, so changing it moves hit testing and drawing together.
     */
    public static final int ROW_HEIGHT = 36;

    /**
     * The arrow constants are distinct bits so a mask can combine them; `render` draws bit n using
     * `us[n]` as its sprite column.
     */
    public static final int ARROW_RIGHT = 1;
    public static final int ARROW_LEFT = 2;
    public static final int ARROW_UP = 4;
    public static final int ARROW_DOWN = 8;

    /**
     * Rows are drawn this much narrower than `width`, leaving a strip on the right for the
     * scrollbar.
     */
    private static final int SCROLLBAR_WIDTH = 6;

    private static final C_22168528 HAMBURGER = new C_22168528("packed_packs", "textures/gui/sprites/icon/hamburger.png");
    private static final C_22168528 ARROWS = new C_22168528("textures/gui/resource_packs.png");
    private static final C_22168528 FOLDER_ICON = new C_22168528("packed_packs", "textures/misc/unknown_folder.png");

    private final Minecraft minecraft = Minecraft.m_20213497();
    /**
     * When false, the root level is always shown flat, and sorting is never applied.
     */
    private final boolean browsable;

    /**
     * Backing order owned by the caller; `refresh` only reads it, and `dropIndex` returns
     * positions in it.
     */
    public final List<Entry> packs = new ArrayList<>();
    /**
     * May hold entries that are no longer shown until the next `refresh` trims it to `view`.
     */
    public final Set<Entry> selection = new HashSet<>();
    /**
     * Defaults accept every entry, add no badges, give folders no children, show no arrows and no
     * folder button.
     */
    public Predicate<Entry> filter = entry -> true;
    public Function<Entry, List<C_22168528>> badges = entry -> List.of();
    public Function<String, List<Entry>> children = folder -> List.of();
    public Function<Entry, Integer> arrows = entry -> 0;
    public Predicate<Entry> folderButton = entry -> false;
    /**
     * Empty means the root level; any other value makes `refresh` list `children.apply(folder)`.
     */
    public String folder = "";

    private boolean flat;
    private boolean reorderable;
    /**
     * Rows as displayed; in an opened folder index 0 is `Entry.UP`.
     */
    private List<Entry> view = List.of();

    public C_16178213 search;
    public int x, y, width, height;
    /**
     * `scroll` is a pixel offset kept within 0 to content height minus `height`; `focus` and
     * `anchor` are view indices where -1 means none.
     */
    private int scroll;
    private int focus = -1;
    private int anchor = -1;

    public PackList(boolean browsable) {
        this.browsable = browsable;
    }

    /**
     * Recreates `search` on every call but carries its old text over, so a resize keeps the query;
     * it sits 18 pixels above the list.
     */
    public void layout(int x, int y, int width, int height) {
        final String query = this.search != null ? this.search.m_79292215() : "";

        this.search = new C_16178213(0, this.minecraft.f_21497584, x + 1, y - 18 + 1, width - 2, 14);
        this.search.m_59977312(64);
        this.search.m_31911570(query);

        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;

        this.refresh();
    }

    /**
     * Chooses one of three modes: flat (non-empty query, or root of a non-browsable list) lists
     * every transferable pack whose id contains the lowercased query; an opened folder lists its
     * children; the browsable root lists top-level entries that are transferable or folders with
     * matching contents.
     */
    public void refresh() {
        final String query = this.search.m_79292215().toLowerCase(Locale.ROOT);
        final boolean opened = !this.folder.isEmpty();
        this.flat = !query.isEmpty() || (!opened && !this.browsable);

        Stream<Entry> stream;
        boolean locked = false;

        if (this.flat) {
            stream = this.packs.stream().filter(entry -> entry.transferable()
                    && entry.id.toLowerCase(Locale.ROOT).contains(query));
        } else if (opened) {
            final var children = this.children.apply(this.folder);
            // A hash set makes each membership test constant-time instead of a scan of `packs` per
            // child.
            final var packs = new HashSet<>(this.packs);

            // Any nested child disables sorting below, so the children keep the order `children`
            // returned them in.
            locked = children.stream().anyMatch(entry -> entry.nested);

            // Nested children are always kept, transferable ones only if also in `packs`, and
            // folders only if something under them passes the filter.
            stream = children.stream().filter(entry -> entry.nested ||
                    (entry.transferable() ? packs.contains(entry) : this.hasContents(entry)));
        } else {
            stream = this.packs.stream().filter(entry -> entry.parent().isEmpty()
                    && (entry.transferable() || this.hasContents(entry)));
        }

        // The caller's filter is applied last, in every mode.
        stream = stream.filter(this.filter);

        // The comparator may still be null when the configured sort has none, which also leaves
        // the order untouched.
        final var comparator = this.browsable && !locked
                ? Config.get().sort.<Entry>comparator(entry -> entry.id, Entry::lastModified)
                : null;

        if (comparator != null) {
            // `!isFolder()` is false for folders and false sorts first, so folders lead and the
            // configured order applies within each group.
            stream = stream.sorted(Comparator.<Entry, Boolean>comparing(entry -> !entry.isFolder()).thenComparing(comparator));
        }

        // Copied into an `ArrayList` because `toList()` is unmodifiable and `addFirst` follows.
        final var view = new ArrayList<>(stream.toList());

        if (opened && !this.flat) {
            view.addFirst(Entry.UP);
        }

        this.view = view;
        // Reordering is offered only when the shown order is the folder's own child order.
        this.reorderable = opened && !this.flat && comparator == null;
        // Focus and anchor are clamped to the new last index, e.g. focus 7 with a 3-row view
        // becomes 2, or -1 when the view is empty; `scroll(0)` re-clamps the offset to the new
        // content height.
        this.selection.retainAll(this.view);
        this.focus = Math.min(this.focus, this.view.size() - 1);
        this.anchor = Math.min(this.anchor, this.view.size() - 1);
        this.scroll(0);
    }

    /**
     * A prefix match on ids, so a folder counts as non-empty when any filtered transferable pack
     * id begins with the folder's id.
     */
    private boolean hasContents(Entry folder) {
        return this.packs.stream().anyMatch(entry -> entry.transferable()
                && entry.id.startsWith(folder.id) && this.filter.test(entry));
    }

    public List<Entry> view() {
        return this.view;
    }

    /**
     * Same as `view` without the `Entry.UP` row.
     */
    public List<Entry> rows() {
        return this.view.stream().filter(entry -> entry != Entry.UP).toList();
    }

    public boolean isRoot() {
        return this.folder.isEmpty();
    }

    public boolean reorderable() {
        return this.reorderable;
    }

    /**
     * Returned in view order and never includes `Entry.UP`, even after `selectAll` put it in
     * `selection`.
     */
    public List<Entry> selected() {
        return this.view.stream().filter(entry -> entry != Entry.UP && this.selection.contains(entry)).toList();
    }

    public @Nullable Entry focused() {
        return this.focus >= 0 && this.focus < this.view.size() ? this.view.get(this.focus) : null;
    }

    public boolean contains(int mouseX, int mouseY) {
        return mouseX >= this.x && mouseX < this.x + this.width && mouseY >= this.y && mouseY < this.y + this.height;
    }

    /**
     * `floorDiv` keeps points above the top negative: with `y` 100 and no scroll, `mouseY` 90
     * gives -1, where plain division would give row 0. The x position is not checked here.
     */
    public int indexAt(int mouseY) {
        final int index = Math.floorDiv(mouseY - this.y + this.scroll, ROW_HEIGHT);
        return index >= 0 && index < this.view.size() ? index : -1;
    }

    /**
     * The arrow direction at the cursor (one of {@link #ARROW_UP}, {@link #ARROW_DOWN},
     * {@link #ARROW_LEFT}, {@link #ARROW_RIGHT}), or 0 when not over one.
     */
    public int arrowAt(int mouseX, int mouseY) {
        // The hit area is the 32 by 32 icon at offset (2, 2) in the row; for index -1 the `rowTop`
        // value is computed but discarded by the index check.
        final int index = this.contains(mouseX, mouseY) ? this.indexAt(mouseY) : -1;
        final int relX = mouseX - this.x - 2;
        final int relY = mouseY - this.rowTop(index) - 2;

        if (index < 0 || relX < 0 || relX >= 32 || relY < 0 || relY >= 32) {
            return 0;
        }

        final int arrows = this.arrows.apply(this.view.get(index));
        final int side = arrows & (ARROW_LEFT | ARROW_RIGHT);

        if ((arrows & (ARROW_UP | ARROW_DOWN)) == 0) {
            return side;
        }

        // With up or down arrows present, the left half of the icon gives the side bits and the
        // right half splits by height, masked by `arrows` so a missing arrow yields 0: for arrows
        // `ARROW_UP | ARROW_RIGHT` at relX 20, relY 25 the result is 0.
        return relX < 16 ? side : arrows & (relY < 16 ? ARROW_UP : ARROW_DOWN);
    }

    /**
     * Whether the cursor sits over a row's folder button, a 12 by 12 square right of the icon.
     */
    public boolean folderButtonAt(int mouseX, int mouseY) {
        final int index = this.contains(mouseX, mouseY) ? this.indexAt(mouseY) : -1;
        // The offsets match the box `render` draws at x + 36, top + 22.
        final int relX = mouseX - this.x - 36;
        final int relY = mouseY - this.rowTop(index) - 22;
        return index >= 0 && relX >= 0 && relX < 12 && relY >= 0 && relY < 12
                && this.folderButton.test(this.view.get(index));
    }

    private int thumbHeight() {
        // The thumb is proportional to the visible fraction but at least 16 pixels: height 180
        // over 10 rows (360) gives 90. The inner `max` avoids dividing by zero on an empty view.
        return Math.max(16, this.height * this.height / Math.max(1, this.view.size() * ROW_HEIGHT));
    }

    public boolean overScrollbar(int mouseX, int mouseY) {
        return this.contains(mouseX, mouseY) && mouseX >= this.x + this.width - SCROLLBAR_WIDTH
                && this.view.size() * ROW_HEIGHT > this.height;
    }

    /**
     * Places the thumb's centre under the cursor: the offset is scaled by range over free track
     * and passed to `scroll` as a difference from the current value, since `scroll` adds. With
     * height 180, 10 rows and `mouseY` at y + 90, that is (90 - 45) * 180 / 90 = 90.
     */
    public void dragScrollbar(int mouseY) {
        final int thumbHeight = this.thumbHeight();
        final int range = this.view.size() * ROW_HEIGHT - this.height;

        if (range <= 0 || thumbHeight >= this.height) {
            return;
        }

        this.scroll((mouseY - this.y - thumbHeight / 2) * range / (this.height - thumbHeight) - this.scroll);
    }

    public int dropRow(int mouseY) {
        // Adding half a row rounds to the nearest row boundary, giving an insertion slot from 0 to
        // `view.size()`: with y 0 and no scroll, `mouseY` 50 gives slot 1 and 60 gives slot 2.
        final int row = Math.floorDiv(mouseY - this.y + this.scroll + ROW_HEIGHT / 2, ROW_HEIGHT);
        return Math.clamp(row, 0, this.view.size());
    }

    public int dropIndex(int mouseY) {
        final int row = this.dropRow(mouseY);
        // A slot past the last row maps to the end of `packs`; a row whose entry is absent from
        // `packs` yields -1 from `indexOf`.
        return row < this.view.size() ? this.packs.indexOf(this.view.get(row)) : this.packs.size();
    }

    public int rowTop(int row) {
        return this.y + row * ROW_HEIGHT - this.scroll;
    }

    /**
     * Adds `amount` and clamps, so `scroll(0)` only re-applies the limits.
     */
    public void scroll(int amount) {
        final int max = Math.max(0, this.view.size() * ROW_HEIGHT - this.height);
        this.scroll = Math.clamp(this.scroll + amount, 0, max);
    }

    /**
     * A negative index clears the selection only on a plain click. A range click replaces the
     * selection with anchor to index and leaves the anchor in place, so later range clicks extend
     * from the same origin; without an anchor it falls through. Toggle flips one entry and moves
     * the anchor. Non-negative indices must be within `view`.
     */
    public void click(int index, boolean toggle, boolean range) {
        if (index < 0) {
            if (!toggle && !range) {
                this.selection.clear();
            }
            return;
        }

        if (range && this.anchor >= 0) {
            this.selectRange(this.anchor, index);
        } else if (toggle) {
            final var entry = this.view.get(index);
            if (!this.selection.remove(entry)) {
                this.selection.add(entry);
            }
            this.anchor = index;
        } else {
            this.selection.clear();
            this.selection.add(this.view.get(index));
            this.anchor = index;
        }

        this.focus = index;
    }

    public void setFocus(int index) {
        this.focus = index;
    }

    public void moveFocus(int delta, boolean range) {
        if (this.view.isEmpty()) {
            return;
        }

        // From focus -1 a delta of 1 lands on row 0.
        final int index = Math.clamp(this.focus + delta, 0, this.view.size() - 1);
        this.click(index, false, range);
        // Scrolls only as far as needed to show the whole row: the first term is negative when it
        // is above the viewport, the second positive when below. With height 180, scroll 0 and
        // index 5: 6 * 36 - 180 = 36.
        this.scroll(Math.min(0, index * ROW_HEIGHT - this.scroll)
                + Math.max(0, (index + 1) * ROW_HEIGHT - this.scroll - this.height));
    }

    public void selectAll() {
        // Includes `Entry.UP` when shown; `selected()` drops it.
        this.selection.addAll(this.view);
    }

    private void selectRange(int from, int to) {
        this.selection.clear();
        // Inclusive at both ends and independent of argument order.
        this.selection.addAll(this.view.subList(Math.min(from, to), Math.max(from, to) + 1));
    }

    /**
     * Draws the search box, then the list background, then rows clipped by a scissor box, then the
     * scrollbar, and finally turns clipping off.
     */
    public void render(int mouseX, int mouseY, boolean active, String placeholder) {
        final C_23014920 textRenderer = this.minecraft.f_21497584;

        this.search.m_30049367();
        if (this.search.m_79292215().isEmpty() && !this.search.m_88884748()) {
            // When the query is empty the open folder's name, or the given placeholder at root, is
            // drawn as hint text.
            final String folder = this.folder.isEmpty() ? placeholder : this.folder;
            textRenderer.m_27673420(folder, this.search.f_62122459 + 4, this.search.f_90267608 + 3, 0x707070);
        }

        C_29058632.m_57734177(this.x, this.y, this.x + this.width, this.y + this.height, 0x80000000);

        // The scissor box is in framebuffer pixels with its origin at the bottom, so GUI
        // coordinates are multiplied by the scale and the bottom edge is flipped against
        // `f_74192110`.
        final int scale = new C_43718703(this.minecraft).m_51467571();
        GL11.glEnable(GL11.GL_SCISSOR_TEST);
        GL11.glScissor(this.x * scale, this.minecraft.f_74192110 - (this.y + this.height) * scale,
                this.width * scale, this.height * scale);

        final boolean warn = !Config.get().hideIncompatibleWarnings;
        final int rowWidth = this.width - SCROLLBAR_WIDTH;
        // The text column starts at x + 36, after the 32-pixel icon and its margins.
        final int textWidth = rowWidth - 32 - 5 - 1;
        // The scrollbar strip does not count as hovering a row.
        final int hovered = this.contains(mouseX, mouseY) && mouseX < this.x + rowWidth ? this.indexAt(mouseY) : -1;

        final int first = this.scroll / ROW_HEIGHT;
        // Only rows touching the viewport are drawn; the extra row covers a partly visible one,
        // e.g. scroll 50 and height 180 draw rows 1 through 6.
        final int last = Math.min(this.view.size(), (this.scroll + this.height) / ROW_HEIGHT + 1);

        for (int i = first; i < last; i++) {
            final var entry = this.view.get(i);
            final int top = this.y + i * ROW_HEIGHT - this.scroll;

            // The incompatibility tint goes first so selection and hover shading lay over it.
            if (warn && entry.incompatible()) {
                C_29058632.m_57734177(this.x, top, this.x + rowWidth, top + ROW_HEIGHT, 0xFF770000);
            }

            if (this.selection.contains(entry)) {
                // The selection is shaded more faintly when the list is not active.
                C_29058632.m_57734177(this.x, top, this.x + rowWidth, top + ROW_HEIGHT, active ? 0x60FFFFFF : 0x30FFFFFF);
            } else if (i == hovered) {
                C_29058632.m_57734177(this.x, top, this.x + rowWidth, top + ROW_HEIGHT, 0x18FFFFFF);
            }

            if (active && i == this.focus) {
                C_29058632.m_57734177(this.x, top, this.x + rowWidth, top + 1, 0xFFFFFFFF);
                C_29058632.m_57734177(this.x, top + ROW_HEIGHT - 1, this.x + rowWidth, top + ROW_HEIGHT, 0xFFFFFFFF);
                C_29058632.m_57734177(this.x, top, this.x + 1, top + ROW_HEIGHT, 0xFFFFFFFF);
                C_29058632.m_57734177(this.x + rowWidth - 1, top, this.x + rowWidth, top + ROW_HEIGHT, 0xFFFFFFFF);
            }

            C_37925375.m_64365553(1.0F, 1.0F, 1.0F, 1.0F);
            C_37925375.m_94088189();

            // Entries with no `pack` get the folder texture.
            if (entry.pack != null) {
                entry.pack.m_02283218(this.minecraft.m_65924382());
            } else {
                this.minecraft.m_65924382().m_69671809(FOLDER_ICON);
            }
            C_29058632.m_38144770(this.x + 2, top + 2, 0.0F, 0.0F, 32, 32, 32, 32);

            // Arrows appear only on the hovered row; the arrow under the cursor uses the sprite
            // row at v 32.
            final int arrows = i == hovered ? this.arrows.apply(entry) : 0;
            if (arrows != 0) {
                final int hit = this.arrowAt(mouseX, mouseY);
                C_29058632.m_57734177(this.x + 2, top + 2, this.x + 34, top + 34, 0xA0909090);
                C_37925375.m_64365553(1.0F, 1.0F, 1.0F, 1.0F);
                this.minecraft.m_65924382().m_69671809(ARROWS);
                final int[] us = {0, 32, 96, 64};
                for (int arrow = 0; arrow < 4; arrow++) {
                    if ((arrows & (1 << arrow)) != 0) {
                        C_29058632.m_38144770(this.x + 2, top + 2, us[arrow], hit == (1 << arrow) ? 32 : 0, 32, 32, 256, 256);
                    }
                }
            }

            final var badges = this.badges.apply(entry);
            for (int badge = 0; badge < badges.size(); badge++) {
                this.minecraft.m_65924382().m_69671809(badges.get(badge));
                // Badges run right to left from 18 pixels inside the row edge, 16 pixels apart,
                // and each one shortens the name's room by 16.
                C_29058632.m_38144770(this.x + rowWidth - 18 - badge * 16, top + 2, 0.0F, 0.0F, 16, 16, 16, 16);
            }

            String name = this.flat ? entry.id : entry.name();
            final int nameWidth = textWidth - badges.size() * 16;
            // Overlong names are cut to leave room for the ellipsis, then "..." is appended.
            if (textRenderer.m_09235706(name) > nameWidth) {
                name = textRenderer.m_62332220(name, nameWidth - textRenderer.m_09235706("...")) + "...";
            }

            String text = entry.description();

            // Hovering an incompatible row swaps in the translated warning, after truncation, so
            // the warning is never cut.
            if (warn && i == hovered && entry.incompatible()) {
                name = C_38554624.m_54126296("resourcePack.incompatible");
                text = C_38554624.m_54126296("resourcePack.incompatible." + entry.incompatibility());
            }

            textRenderer.m_27673420(name, this.x + 36, top + 2 + 1, 0xFFFFFF);
            final List<String> description = textRenderer.m_99776868(text, textWidth);
            final boolean button = this.folderButton.test(entry);
            // A row with a folder button shows one description line at top + 12, leaving room for
            // the button at top + 22; other rows get two lines at 14 and 24.
            for (int line = 0; line < (button ? 1 : 2) && line < description.size(); line++) {
                textRenderer.m_27673420(description.get(line), this.x + 36, top + (button ? 12 : 14) + 10 * line, 0x808080);
            }

            if (button) {
                final boolean over = i == hovered && this.folderButtonAt(mouseX, mouseY);
                // A 12-pixel frame, white when hovered and grey otherwise, around a black 10-pixel
                // square that holds the icon.
                C_29058632.m_57734177(this.x + 36, top + 22, this.x + 48, top + 34, over ? 0xFFFFFFFF : 0xFF808080);
                C_29058632.m_57734177(this.x + 37, top + 23, this.x + 47, top + 33, 0xFF000000);
                C_37925375.m_64365553(1.0F, 1.0F, 1.0F, 1.0F);
                C_37925375.m_94088189();
                this.minecraft.m_65924382().m_69671809(HAMBURGER);
                C_29058632.m_38144770(this.x + 37, top + 23, 0.0F, 0.0F, 10, 10, 10, 10);
            }
        }

        final int contentHeight = this.view.size() * ROW_HEIGHT;
        if (contentHeight > this.height) {
            final int thumbHeight = this.thumbHeight();
            // The inverse of `dragScrollbar`: scroll 0 puts the thumb at `y`, maximum scroll puts
            // its bottom at `y + height`.
            final int thumbTop = this.y + this.scroll * (this.height - thumbHeight) / (contentHeight - this.height);
            C_29058632.m_57734177(this.x + rowWidth, this.y, this.x + this.width, this.y + this.height, 0xFF000000);
            C_29058632.m_57734177(this.x + rowWidth, thumbTop, this.x + this.width, thumbTop + thumbHeight, 0xFFC0C0C0);
        }

        // Disabled so drawing after this list is not clipped to it.
        GL11.glDisable(GL11.GL_SCISSOR_TEST);
    }
}

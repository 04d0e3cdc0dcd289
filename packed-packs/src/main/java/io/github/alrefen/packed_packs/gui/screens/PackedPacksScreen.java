/*
 * Shows the repository's packs as two lists, an available list and an enabled list, and lets the
 * user move, reorder, group, rename, delete and profile them before writing the enabled order back
 * to the repository. reloadPacks rebuilds the id-keyed entries and owners maps from the
 * repository. sync and enforce then reconcile both lists with those maps and the config rules.
 * Every user edit runs between beginChange and endChange, which keeps the undo history, the active
 * profile and the changed flag consistent. apply flattens the enabled list into packs and hands
 * them to the repository only when something changed, while the mouse, keyboard and tick handlers
 * route all input into these same methods.
 */
package io.github.alrefen.packed_packs.gui.screens;

import io.github.alrefen.packed_packs.Folders;
import io.github.alrefen.packed_packs.PackedPacks;
import io.github.alrefen.packed_packs.config.Config;
import io.github.alrefen.packed_packs.config.DevConfig;
import io.github.alrefen.packed_packs.gui.components.Entry;
import io.github.alrefen.packed_packs.gui.components.PackList;
import io.github.alrefen.packed_packs.transform.mixin.ResourcePacksScreenAccessor;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.unmapped.C_02398648;
import net.minecraft.unmapped.C_22168528;
import net.minecraft.unmapped.C_22481487;
import net.minecraft.unmapped.C_29058632;
import net.minecraft.unmapped.C_37925375;
import net.minecraft.unmapped.C_38554624;
import net.minecraft.unmapped.C_80955943;
import net.minecraft.unmapped.C_85125467;
import net.minecraft.unmapped.C_85740840;

import org.apache.commons.io.FileUtils;
import org.jetbrains.annotations.Nullable;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;

public final class PackedPacksScreen extends C_85740840 {
    private static final C_22168528 LOCK_ICON = icon("lock");
    private static final C_22168528 EXIT_ICON = icon("exit");
    private static final C_22168528 GEAR_ICON = icon("gear");
    private static final C_22168528 INCOMPATIBLE_ICON = icon("incompatible");
    private static final C_22168528 INCOMPATIBLE_HIDDEN_ICON = icon("incompatible_hidden");
    private static final C_22168528 EYE_SLASH_ICON = icon("eye_slash");
    private static final C_22168528 ARROW_UP_ICON = icon("arrow_up");
    private static final C_22168528 ARROW_DOWN_ICON = icon("arrow_down");
    private static final C_22168528 ALIAS_ICON = icon("alias");
    private static final C_22168528 FILTER_ICON = icon("filter");
    private static final C_22168528 HAMBURGER_ICON = icon("hamburger");

    /**
     * Used both to push the lists right when the sidebar is open and as the width of the sidebar
     * overlay; the sidebar profile menu at x 1 with width 108 fits inside it.
     */
    private static final int SIDEBAR_WIDTH = 110;
    private static final String ALIAS_SEPARATOR = ";";

    /**
     * Two left presses on the same row less than this many milliseconds apart count as a double
     * click.
     */
    private static final int DOUBLE_CLICK_MS = 300;
    /**
     * Maximum undo depth; beginChange drops the oldest snapshot once the stack grows past it.
     */
    private static final int HISTORY_LIMIT = 100;

    /**
     * These ids also serve as indexes into f_78519977, because m_41805697 adds the buttons in
     * exactly this order. updateButtons and the render method fetch buttons by these numbers, so a
     * new button must be appended with the next free id.
     */
    private static final int PROFILE_BUTTON = 0;
    private static final int SORT_BUTTON = 1;
    private static final int ORIGINAL_BUTTON = 2;
    private static final int FOLDER_BUTTON = 3;
    private static final int APPLY_BUTTON = 4;
    private static final int DONE_BUTTON = 5;
    private static final int OPTIONS_BUTTON = 6;
    private static final int INCOMPATIBLE_BUTTON = 7;
    private static final int ACTIONBAR_BUTTON = 8;
    private static final int SIDEBAR_BUTTON = 9;
    private static final int TRANSFER_RIGHT_BUTTON = 10;
    private static final int TRANSFER_LEFT_BUTTON = 11;

    /**
     * Remembers the C_80955943 opened through the original-screen button, so replace leaves that
     * one instance alone instead of swapping it straight back.
     */
    private static @Nullable C_85740840 original;

    /**
     * Builds a texture location in the packed_packs namespace; for example icon("lock") points at
     * textures/gui/sprites/icon/lock.png.
     */
    private static C_22168528 icon(String location) {
        return new C_22168528("packed_packs", "textures/gui/sprites/icon/" + location + ".png");
    }

    /**
     * Only an instance whose class is exactly C_80955943 is swapped, so subclasses pass through
     * unchanged. The parent is read through the accessor mixin, so closing this screen returns to
     * the same place the replaced one would have. In every other case, including null, current is
     * returned as is.
     */
    public static C_85740840 replace(C_85740840 current) {
        if (current != null
                && current.getClass() == C_80955943.class
                && current != PackedPacksScreen.original
                && Config.get().replaceOriginal) {
            return new PackedPacksScreen(((ResourcePacksScreenAccessor) current).packed_packs$getParent());
        }
        return current;
    }

    private final C_85740840 parent;
    private final Config config = Config.get();

    private final PackList available = new PackList(true);
    private final PackList selected = new PackList(false);
    /**
     * Holds every pack and every folder prefix, keyed by id, in the order reloadPacks met them; a
     * folder is inserted before the first pack beneath it.
     */
    private final Map<String, Entry> entries = new LinkedHashMap<>();
    /**
     * Maps each pack id to the module folder that contains it, or to the pack's own entry; this is
     * how repository ids are turned back into list rows.
     */
    private final Map<String, Entry> owners = new HashMap<>();

    /**
     * Snapshots with the newest at the head; beginChange clears redo, so redo only ever holds
     * states reached by undoing.
     */
    private final Deque<Snapshot> undo = new ArrayDeque<>();
    private final Deque<Snapshot> redo = new ArrayDeque<>();

    /**
     * The list that keyboard actions target and that is drawn highlighted.
     */
    private PackList active = available;
    private boolean initialized;
    /**
     * While true, m_41805697 only lays out the screen and does not reload packs.
     */
    private boolean resizing;
    private boolean sidebar;
    private int center;
    private int ticks;

    /**
     * True when the enabled list differs from what apply last wrote; it drives the Apply button's
     * enabled state.
     */
    private boolean changed;

    private @Nullable Menu menu;
    private @Nullable String error;

    /**
     * dragSource is set on a left press over a row and dragging becomes true once the mouse moves
     * more than 3 pixels. collapseTo is the row to collapse the selection to on release when no
     * drag happened, and -1 means none.
     */
    private @Nullable PackList dragSource;
    private @Nullable PackList scrolling;
    private boolean incompatibleConfirmed;
    private boolean dragging;
    private int pressX;
    private int pressY;
    private int collapseTo = -1;

    private @Nullable Entry lastClicked;
    private long lastClickTime;

    /**
     * The available filter additionally hides incompatible packs when hideIncompatible is set. The
     * enabled list uses only the hidden check, so incompatible packs that are already enabled stay
     * visible. The folder button shows only on real folder rows, never on the up row, and only
     * while the folder_pack preference is on.
     */
    public PackedPacksScreen(C_85740840 parent) {
        this.parent = parent;

        // Without this, the last viewed profile from the config stays active when the screen
        // opens.
        if (!config.rememberLastViewedProfile) {
            config.activeProfile = null;
        }

        this.available.filter = entry -> this.isVisible(entry) && (!this.config.hideIncompatible || !entry.incompatible());
        this.selected.filter = this::isVisible;

        this.available.badges = this::badges;
        this.selected.badges = this::badges;

        this.available.children = this::children;
        this.available.arrows = entry -> this.arrows(this.available, entry);
        this.selected.arrows = entry -> this.arrows(this.selected, entry);
        this.selected.children = this::children;

        this.available.folderButton = this.selected.folderButton = entry -> entry != Entry.UP &&
                entry.isFolder() && this.config.pref("folder_pack");
    }

    private C_02398648 repository() {
        return this.f_78495264.m_21067396();
    }

    private PackList other(PackList list) {
        return list == this.available ? this.selected : this.available;
    }

    private Config.@Nullable Profile profile() {
        return this.config.getActiveProfile();
    }

    /**
     * A locked profile blocks edits: beginChange, transfer, restore and dragging all check this.
     */
    private boolean isLocked() {
        Config.Profile profile = this.profile();
        return profile != null && profile.locked;
    }

    /**
     * Dev mode shows hidden entries so their overrides can still be edited.
     */
    private boolean isVisible(Entry entry) {
        return this.config.devMode || !this.config.isHidden(entry.id);
    }

    /**
     * Returns a bit mask of PackList arrows that the list uses for row buttons, and that the press
     * handler reads back: ARROW_UP means the row can move up, ARROW_DOWN down, ARROW_RIGHT
     * transfer from available, and ARROW_LEFT transfer back from the enabled list. For example,
     * the first of three movable, unrequired rows in the enabled list gets index 0, so no
     * ARROW_UP, but ARROW_DOWN and ARROW_LEFT.
     */
    private int arrows(PackList list, Entry entry) {
        if (entry == Entry.UP) return 0;
        boolean movable = !this.isLocked() && entry.transferable();
        // The up and down arrows only appear where order can change: inside a reorderable folder
        // view, or for movable rows of the enabled list. In every other case the order is empty
        // and indexOf gives -1.
        List<Entry> order = list.reorderable()
                ? list.rows()
                : (movable && list == this.selected ? list.packs : List.of());
        int index = order.indexOf(entry);
        int arrows = (index > 0 ? PackList.ARROW_UP : 0) |
                (index >= 0 && index < order.size() - 1 ? PackList.ARROW_DOWN : 0);
        if (!movable) return arrows;
        if (list == this.available) return arrows | PackList.ARROW_RIGHT;
        // Required packs cannot leave the enabled list, so they never get the transfer-back bit.
        return arrows | (this.config.isRequired(entry.id) ? 0 : PackList.ARROW_LEFT);
    }

    /**
     * Badges are added in a fixed order: hidden, required, then the fixed-position arrow, and in
     * dev mode an alias mark when any alias points at this id.
     */
    private List<C_22168528> badges(Entry entry) {
        List<C_22168528> badges = new ArrayList<>();
        if (entry == Entry.UP) return badges;
        Config.Position position = this.config.position(entry.id);
        if (this.config.isHidden(entry.id)) badges.add(EYE_SLASH_ICON);
        if (this.config.isRequired(entry.id)) badges.add(LOCK_ICON);
        if (position != null)
            badges.add(position == Config.Position.TOP ? ARROW_UP_ICON : ARROW_DOWN_ICON);
        if (this.config.devMode && DevConfig.get().aliases.containsValue(entry.id)) badges.add(ALIAS_ICON);
        return badges;
    }

    @Override
    public void m_41805697() {
        // Key repeat is switched back off in m_47002234.
        Keyboard.enableRepeatEvents(true);

        int left = this.sidebar ? SIDEBAR_WIDTH : 0;
        int listWidth = Math.min(220, (this.f_05230747 - left - 24) / 2);
        this.center = left + (this.f_05230747 - left) / 2;
        int leftX = this.center - 4 - listWidth;
        int rightX = this.center + 4;
        boolean actionbar = this.config.pref("action_bar");
        boolean actionbarRow = actionbar && this.config.actionBar;
        // The extra action bar row with the transfer-all buttons pushes the lists down by 24
        // pixels.
        int listTop = actionbarRow ? 84 : 60;
        int listHeight = this.f_07021018 - 34 - listTop;

        this.available.layout(leftX, listTop, listWidth, listHeight);
        this.selected.layout(rightX, listTop, listWidth, listHeight);

        // Packs are reloaded on the first layout and when m_41805697 runs again without resizing;
        // Folders.stale() decides whether the repository is rescanned first.
        if (!this.resizing) this.reloadPacks(Folders.stale());

        int buttonWidth = (listWidth * 2 - 8) / 3;
        int x = rightX + listWidth + 4;
        // Each enabled small button takes the next 20-pixel slot leftwards from the right edge,
        // and x ends where the sort button must stop. For example, with all three on, x goes 396
        // to 372, 348 and 324. Disabled buttons are parked at -100, off screen.
        int originalX = this.config.pref("original_screen") ? x -= 24 : -100;
        int optionsX = this.config.pref("options") ? x -= 24 : -100;
        int incompatibleX = this.config.pref("toggle_incompatible") ? x -= 24 : -100;

        // The add order below must match the button id constants, since buttons are later looked
        // up by index.
        this.f_78519977.clear();
        this.f_78519977.add(new C_85125467(PROFILE_BUTTON, leftX + 24, 18,
                listWidth - 24 - (actionbar ? 24 : 0), 20, ""));
        this.f_78519977.add(new C_85125467(SORT_BUTTON, rightX, 18, x - 4 - rightX, 20, ""));
        this.f_78519977.add(new C_85125467(ORIGINAL_BUTTON, originalX, 18, 20, 20, ""));
        this.f_78519977.add(new C_85125467(FOLDER_BUTTON, leftX, this.f_07021018 - 28, buttonWidth, 20,
                C_38554624.m_54126296("resourcePack.openFolder")));
        this.f_78519977.add(new C_85125467(APPLY_BUTTON, leftX + buttonWidth + 8, this.f_07021018 - 28, buttonWidth, 20,
                C_38554624.m_54126296("packed_packs.apply")));
        this.f_78519977.add(new C_85125467(DONE_BUTTON, leftX + (buttonWidth + 8) * 2, this.f_07021018 - 28, buttonWidth, 20,
                C_38554624.m_54126296("gui.done")));
        this.f_78519977.add(new C_85125467(OPTIONS_BUTTON, optionsX, 18, 20, 20, ""));
        this.f_78519977.add(new C_85125467(INCOMPATIBLE_BUTTON, incompatibleX, 18, 20, 20, ""));
        this.f_78519977.add(new C_85125467(ACTIONBAR_BUTTON, actionbar ? leftX + listWidth - 20 : -100, 18, 20, 20, ""));
        this.f_78519977.add(new C_85125467(SIDEBAR_BUTTON, leftX, 18, 20, 20, ""));
        this.f_78519977.add(new C_85125467(TRANSFER_RIGHT_BUTTON, actionbarRow ? leftX + listWidth - 20 : -100, 42, 20, 20, ">>"));
        this.f_78519977.add(new C_85125467(TRANSFER_LEFT_BUTTON, actionbarRow ? rightX : -100, 42, 20, 20, "<<"));
        this.updateButtons();
    }

    /**
     * Re-runs the layout without reloading packs, so list contents and history survive a
     * preference or sidebar change.
     */
    private void relayout() {
        this.resizing = true;
        this.m_41805697();
        this.resizing = false;
    }

    private void toggleSidebar() {
        this.sidebar = !this.sidebar;
        this.relayout();
    }

    /**
     * resizing stays set while super re-runs the layout, so a resize does not trigger a pack
     * reload.
     */
    @Override
    public void m_95528742(Minecraft minecraft, int width, int height) {
        this.resizing = true;
        super.m_95528742(minecraft, width, height);
        this.resizing = false;
    }

    /**
     * The Apply button is enabled only while there are unapplied changes, and both transfer-all
     * buttons are disabled while the profile is locked.
     */
    private void updateButtons() {
        Config.Profile profile = this.profile();
        this.f_78519977.get(PROFILE_BUTTON).f_35112386 = profile != null ? profile.name :
                C_38554624.m_54126296("packed_packs.profile.none");
        this.f_78519977.get(SORT_BUTTON).f_35112386 = C_38554624.m_54126296("packed_packs.sort") + ": " +
                C_38554624.m_54126296(this.config.sort.translationKey());
        this.f_78519977.get(APPLY_BUTTON).f_89460239 = this.changed;
        this.f_78519977.get(TRANSFER_RIGHT_BUTTON).f_89460239 = this.f_78519977.get(TRANSFER_LEFT_BUTTON).f_89460239 = !this.isLocked();
    }

    private void reloadPacks() {
        this.reloadPacks(true);
    }

    /**
     * Rebuilds entries and owners from the repository list, then repairs both lists against the
     * new entries. Entry objects are recreated on every call, which is why sync swaps old entries
     * for fresh ones by id.
     */
    private void reloadPacks(boolean rescan) {
        C_02398648 repository = this.repository();
        if (rescan) repository.m_62580839();
        List<C_02398648.C_53553981> packs = repository.m_08797075();
        this.entries.clear();
        this.owners.clear();

        for (C_02398648.C_53553981 pack : packs) {
            String id = pack.m_46157105();
            Entry owner = null;

            // Walks every slash in the id to create one folder entry per prefix. For example,
            // "a/b/c.zip" yields "a/" and "a/b/". Once a prefix is a module, owner is set and
            // every deeper prefix and the pack itself count as nested.
            for (int slash = id.indexOf('/'); slash >= 0; slash = id.indexOf('/', slash + 1)) {
                boolean nested = owner != null;
                Entry folder = this.entries.computeIfAbsent(id.substring(0, slash + 1),
                        key -> {
                            File file = Folders.file(key);
                            // The module flag is only ever true for a top-level folder that has a
                            // file and whose metadata marks it as a module, so modules never nest.
                            return new Entry(key, null, !nested && file != null &&
                                    Folders.meta(file).module(), nested);
                        });
                if (folder.module) owner = folder;
            }

            // A pack inside a module becomes nested and owned by that module; otherwise it owns
            // itself.
            Entry entry = new Entry(id, pack, false, owner != null);
            this.entries.put(id, entry);
            this.owners.put(id, owner != null ? owner : entry);
        }
        Folders.loaded(this.entries.keySet());

        // A list whose open folder vanished returns to the root. The enabled list may stay inside
        // a folder only when that folder entry is locked.
        for (PackList list : List.of(this.available, this.selected)) {
            Entry folder = this.entries.get(list.folder);
            if (folder == null || (list == this.selected && !folder.isLocked())) list.folder = "";
        }

        // Each module caches the repository packs it contains; enabledPacks expands the module
        // into these.
        for (Entry entry : this.entries.values())
            if (entry.module) entry.packs = Folders.contents(entry.id, packs);

        // Only the first load seeds the enabled list from the repository. Its order is reversed,
        // and ids are mapped through owners, so several packs inside one module collapse into a
        // single module row. Later reloads keep the user's unapplied arrangement.
        if (!this.initialized) {
            this.initialized = true;
            List<C_02398648.C_53553981> enabled = new ArrayList<>(repository.m_23972443());
            Collections.reverse(enabled);
            for (C_02398648.C_53553981 pack : enabled) {
                Entry entry = this.owners.get(pack.m_46157105());
                if (entry != null && !this.selected.packs.contains(entry)) this.selected.packs.add(entry);
            }
        }

        // sync must run before enforce, so required and fixed packs are applied to up-to-date
        // entries. A reload that has to move a required pack counts as an unapplied change.
        this.sync();
        if (this.enforce()) this.changed = true;
        this.available.refresh();
        this.selected.refresh();
    }

    /** Keeps the lists in sync with the repository. */
    private void sync() {
        // Swaps in the freshly built entry for each id and drops enabled rows that vanished or can
        // no longer be transferred. Dropping any of them marks the state changed.
        this.selected.packs.replaceAll(entry -> this.entries.getOrDefault(entry.id, entry));
        if (this.selected.packs.removeIf(entry -> !entry.transferable() ||
                !this.entries.containsKey(entry.id))) this.changed = true;

        this.available.packs.replaceAll(entry -> this.entries.getOrDefault(entry.id, entry));
        Set<Entry> taken = new HashSet<>(this.selected.packs);
        // Available keeps only top-level entries that still exist and are not enabled, preserving
        // their current order.
        this.available.packs.removeIf(entry -> entry.nested || !this.entries.containsKey(entry.id) || taken.contains(entry));

        // Any remaining top-level entry that is in neither list is appended. For example, a newly
        // added pack appears at the end of the available list, in entries order.
        Set<Entry> shown = new HashSet<>(this.available.packs);
        for (Entry entry : this.entries.values())
            if (!entry.nested && !taken.contains(entry) && shown.add(entry))
                this.available.packs.add(entry);
    }

    /** Moves required packs into the enabled list and keeps top/bottom packs in place. Returns {@code true} if the enabled order changed. */
    private boolean enforce() {
        // Required packs are appended to the end of the enabled list. Then TOP packs move to the
        // front and BOTTOM packs to the back, each keeping its relative order. For example, [a,
        // b(TOP), c(BOTTOM), d] becomes [b, a, d, c] and the method returns true.
        List<Entry> target = this.selected.packs;
        List<Entry> before = List.copyOf(target);

        for (Entry entry : List.copyOf(this.available.packs))
            if (entry.transferable() && this.config.isRequired(entry.id)) {
                this.available.packs.remove(entry);
                target.add(entry);
            }

        List<Entry> top = target.stream()
                .filter(entry -> this.config.position(entry.id) == Config.Position.TOP)
                .toList();
        List<Entry> bottom = target.stream()
                .filter(entry -> this.config.position(entry.id) == Config.Position.BOTTOM)
                .toList();
        target.removeAll(top);
        target.removeAll(bottom);
        target.addAll(0, top);
        target.addAll(bottom);
        return !before.equals(target);
    }

    @Override
    public void m_47002234() {
        Keyboard.enableRepeatEvents(false);
        this.config.save();
    }

    private void close(boolean apply) {
        if (apply) this.apply();
        this.f_78495264.m_52715402(this.parent);
    }

    /**
     * Module rows expand into their cached packs, and the result is reversed into repository
     * order. For example, enabled rows [x, M with p1 and p2, y] give [y, p2, p1, x].
     */
    private List<C_02398648.C_53553981> enabledPacks() {
        List<C_02398648.C_53553981> packs = new ArrayList<>();
        for (Entry entry : this.selected.packs) {
            if (entry.pack != null) packs.add(entry.pack);
            else packs.addAll(entry.packs);
        }
        Collections.reverse(packs);
        return packs;
    }

    private void apply() {
        // Returns early when nothing changed since the last apply, so pressing Apply twice does
        // nothing the second time.
        if (!this.changed) return;
        this.changed = false;
        C_02398648 repository = this.repository();
        List<C_02398648.C_53553981> enabled = this.enabledPacks();

        // m_85146665 is called on every pack that was active before but is not in the new list,
        // before the new list is set.
        for (C_02398648.C_53553981 pack : repository.m_23972443())
            if (!enabled.contains(pack)) pack.m_85146665();

        // The two lists in f_58088711 are then rebuilt from scratch with ids. Every enabled id
        // goes into f_07752680, and only ids whose Folders.format is not 1 also go into
        // f_66893237.
        repository.m_59621098(enabled);
        this.f_78495264.f_58088711.f_07752680.clear();
        this.f_78495264.f_58088711.f_66893237.clear();

        for (C_02398648.C_53553981 pack : enabled) {
            this.f_78495264.f_58088711.f_07752680.add(pack.m_46157105());
            if (Folders.format(pack) != 1)
                this.f_78495264.f_58088711.f_66893237.add(pack.m_46157105());
        }
        // Afterwards m_18664673 and m_16950819 are called, and updateButtons disables Apply again.
        this.f_78495264.f_58088711.m_18664673();
        this.f_78495264.m_16950819();
        this.updateButtons();
    }

    /**
     * Both lists are copied with List.copyOf, so later edits to the live lists never alter stored
     * history.
     */
    private record Snapshot(List<Entry> available, List<Entry> selected) {
    }

    private Snapshot snapshot() {
        return new Snapshot(List.copyOf(this.available.packs), List.copyOf(this.selected.packs));
    }

    /** Records the current state so the upcoming change can be undone. */
    private boolean beginChange() {
        if (this.isLocked()) return false;
        this.undo.push(this.snapshot());
        // push adds at the head, so removeLast discards the oldest state. For example, the 101st
        // push drops the earliest snapshot.
        if (this.undo.size() > HISTORY_LIMIT) this.undo.removeLast();
        this.redo.clear();
        return true;
    }

    /** Enforces required packs, updates the profile and refreshes the lists after a change. */
    private void endChange() {
        // Re-enforcing after every edit means no edit can leave a required pack disabled or a
        // fixed pack out of place.
        this.enforce();
        this.available.refresh();
        this.selected.refresh();

        Config.Profile profile = this.profile();
        // A locked profile keeps its stored pack ids; setProfile relies on this to stop setPacks
        // from overwriting a profile with only the ids it could resolve.
        if (profile != null && !profile.locked)
            profile.packs = new ArrayList<>(this.selected.packs.stream().map(entry -> entry.id).toList());

        this.changed = true;
        this.updateButtons();
    }

    /** Applies changed pack overrides to the current state. */
    private void overridesChanged() {
        // An override toggle only becomes an undoable change when enforce actually moved a pack;
        // otherwise the lists are just redrawn so the badges update.
        if (this.enforce()) this.endChange();
        else {
            this.available.refresh();
            this.selected.refresh();
        }
    }

    private void clearHistory() {
        this.undo.clear();
        this.redo.clear();
    }

    /**
     * The current state is pushed onto the opposite stack before restoring, so undo and redo can
     * alternate. Nothing happens with empty history or a locked profile.
     */
    private void restore(Deque<Snapshot> from, Deque<Snapshot> to) {
        if (from.isEmpty() || this.isLocked()) return;
        to.push(this.snapshot());
        this.setPacks(from.pop());
    }

    /**
     * sync after copying drops snapshot entries that no longer exist and re-adds any new packs to
     * available, so an old snapshot cannot bring back deleted packs.
     */
    private void setPacks(Snapshot snapshot) {
        this.available.packs.clear();
        this.available.packs.addAll(snapshot.available());
        this.selected.packs.clear();
        this.selected.packs.addAll(snapshot.selected());
        this.sync();
        this.endChange();
    }

    /** Moves the selection of {@code from} into {@code to}, at {@code index} when given. */
    private void transfer(PackList from, PackList to, int index, boolean follow) {
        // Required packs are kept out of a move from the enabled list into available, but may be
        // reordered within their own list. Rows that cannot be transferred are always skipped.
        List<Entry> moved = from.selected().stream()
                .filter(entry -> entry.transferable() && (to != this.available || from == to || !this.config.isRequired(entry.id)))
                .toList();
        // Reordering within available is refused because that list has no manual order.
        if (moved.isEmpty() || (from == to && to == this.available) || this.isLocked()) return;

        Entry incompatible = moved.stream().filter(Entry::incompatible).findFirst().orElse(null);
        // The first incompatible pack moving into the enabled list triggers a confirmation, unless
        // warnings are hidden. Its callback sets incompatibleConfirmed only for the re-entrant
        // transfer call, so this check is skipped once and then armed again.
        if (incompatible != null && from != to && to == this.selected &&
                !this.incompatibleConfirmed && !this.config.hideIncompatibleWarnings) {
            this.f_78495264.m_52715402(new C_22481487((confirmed, id) -> {
                this.f_78495264.m_52715402(this);
                this.incompatibleConfirmed = confirmed;
                if (confirmed) this.transfer(from, to, index, follow);
                this.incompatibleConfirmed = false;
            }, C_38554624.m_54126296("resourcePack.incompatible.confirm.title"),
                    C_38554624.m_54126296("resourcePack.incompatible.confirm." + incompatible.incompatibility()),
                    0));
            return;
        }

        if (!this.beginChange()) return;
        // Without an explicit index, packs go to the top of the enabled list or to the end of
        // available.
        int insert = index >= 0 ? index : (to == this.selected ? 0 : to.packs.size());
        // Moved rows above the insert point are removed first, so the index shifts down by their
        // count. For example, moving a and b to index 3 in [a, b, c, d] gives 3 - 2 = 1, and [c,
        // d] becomes [c, a, b, d].
        if (from == to) insert -= (int) to.packs.subList(0, insert).stream().filter(moved::contains).count();
        from.packs.removeAll(moved);
        to.packs.addAll(Math.min(insert, to.packs.size()), moved);
        this.endChange();
        // With follow, focus and selection travel with the moved packs; without it the source list
        // just refocuses its current row.
        if (follow) {
            this.active = to;
            from.selection.clear();
            to.selection.addAll(moved);
        } else from.moveFocus(0, false);
    }

    /**
     * Clearing first makes selectAll start from a clean selection; transfer then applies its usual
     * required-pack and lock rules.
     */
    private void transferAll(PackList list) {
        list.selection.clear();
        list.selectAll();
        this.transfer(list, this.other(list), -1, false);
    }

    /** Resets the enabled list to the packs the repository currently has enabled. */
    private void resetEnabled() {
        // Like the first load, this reverses the repository's active packs and collapses them
        // through owners. Every other known entry becomes available.
        if (!this.beginChange()) return;
        List<C_02398648.C_53553981> packs = new ArrayList<>(this.repository().m_23972443());
        Collections.reverse(packs);
        List<Entry> enabled = new ArrayList<>();
        for (C_02398648.C_53553981 pack : packs) {
            Entry entry = this.owners.get(pack.m_46157105());
            if (entry != null && !enabled.contains(entry)) enabled.add(entry);
        }
        List<Entry> disabled = new ArrayList<>(this.available.packs);
        disabled.addAll(this.selected.packs);
        disabled.removeAll(enabled);
        this.setPacks(new Snapshot(disabled, enabled));
    }

    /** Shifts the enabled selection one step in its priority order. */
    private void shift(int offset) {
        List<Entry> packs = this.selected.selected();
        if (packs.isEmpty() || !this.beginChange()) return;
        shift(this.selected.packs, packs, offset);
        this.endChange();
    }

    /**
     * Moving down iterates the selection from the end, so a selected block moves as a unit, and a
     * swap never lands on another selected row. For example, [a, b, c, d] with b and c moved by +1
     * gives [a, d, b, c]. Selecting c and d instead leaves the list unchanged, because d cannot
     * pass the end.
     */
    private static void shift(List<Entry> packs, List<Entry> selected, int offset) {
        for (Entry entry : offset > 0 ? selected.reversed() : selected) {
            int from = packs.indexOf(entry);
            int to = from + offset;
            if (to >= 0 && to < packs.size() && !selected.contains(packs.get(to)))
                Collections.swap(packs, from, to);
        }
    }

    /**
     * Collects the direct children of a folder and lets Folders.order arrange their ids; the ids
     * are then mapped back to entries.
     */
    private List<Entry> children(String folder) {
        List<String> ids = this.entries.values().stream()
                .filter(entry -> entry.parent().equals(folder))
                .map(entry -> entry.id)
                .toList();
        return Folders.order(folder, ids).stream().map(this.entries::get).toList();
    }

    /**
     * Clearing the selection keeps actions from applying to rows that are no longer shown.
     */
    private void openFolder(PackList list, String folder) {
        list.folder = folder;
        list.selection.clear();
        list.refresh();
        this.active = list;
    }

    /** Opens the folder the entry points at, or the parent folder for the up row; returns {@code false} otherwise. */
    private boolean navigate(PackList list, @Nullable Entry entry) {
        if (entry == Entry.UP) {
            String parent = Entry.parentOf(list.folder);
            Entry folder = this.entries.get(parent);
            // Going up in the enabled list stays in the parent folder only when that folder exists
            // and is locked; otherwise it returns to the root, matching the rule reloadPacks
            // enforces.
            this.openFolder(list, list == this.selected && (folder == null || !folder.isLocked()) ? "" : parent);
        } else if (entry != null && entry.isFolder() && !entry.transferable()) this.openFolder(list, entry.id);
        else return false;
        return true;
    }

    /** Applies an edited order of the visible rows and refreshes the lists. */
    private void reorder(PackList list, List<Entry> visible) {
        // The flattened enabled packs are captured first because a folder's order also sets the
        // order of packs inside a module. The reload afterwards rebuilds entries under the new
        // order. If the flattened list differs, the change is left for apply.
        List<C_02398648.C_53553981> enabled = this.enabledPacks();
        Entry focused = list.focused();
        Folders.setOrder(list.folder,
                visible.stream().map(entry -> entry.id).toList(),
                this.children(list.folder).stream().map(entry -> entry.id).toList());
        this.reloadPacks();
        list.setFocus(list.view().indexOf(focused));
        if (!enabled.equals(this.enabledPacks())) this.changed = true;
        this.updateButtons();
    }

    private void shiftInFolder(PackList list, int offset) {
        // Reorders a copy of the visible rows and saves it as the folder order, instead of editing
        // the enabled list.
        List<Entry> packs = new ArrayList<>(list.rows());
        List<Entry> selected = list.selected();
        if (selected.isEmpty()) return;
        shift(packs, selected, offset);
        this.reorder(list, packs);
    }

    /** Moves the selected rows within a folder to the slot under the mouse. */
    private void dropInFolder(PackList list, int y) {
        List<Entry> packs = new ArrayList<>(list.rows());
        List<Entry> selected = list.selected();
        List<Entry> view = list.view();
        // Finds the first row at or below the drop position that is neither the up row nor being
        // moved; the selection is inserted before it, or at the end when there is none.
        Entry before = view.subList(list.dropRow(y), view.size()).stream()
                .filter(entry -> entry != Entry.UP && !selected.contains(entry))
                .findFirst()
                .orElse(null);
        packs.removeAll(selected);
        packs.addAll(before != null ? packs.indexOf(before) : packs.size(), selected);
        this.reorder(list, packs);
    }

    /** Transfers enabled packs under a folder back to the available list. */
    private void recall(String folder) {
        // Matches by id prefix, so every enabled pack at any depth under the folder returns to
        // available, except required ones.
        List<Entry> packs = this.selected.packs.stream()
                .filter(entry -> entry.id.startsWith(folder) && !this.config.isRequired(entry.id))
                .toList();
        if (packs.isEmpty() || !this.beginChange()) return;
        this.selected.packs.removeAll(packs);
        this.available.packs.addAll(packs);
        this.endChange();
    }

    /**
     * Toggling a module changes which entries are nested, so history is cleared before the reload.
     */
    private void setModule(Entry folder, boolean enabled) {
        File file = folder.file();
        if (file == null) return;
        Folders.setModule(file, enabled);
        this.clearHistory();
        this.reloadPacks();
    }

    /**
     * Resolves a stored profile id to a row. A missing or nested id goes through DevConfig's alias
     * resolution against the known pack ids and then maps to that pack's owner. A result that
     * cannot be transferred yields null.
     */
    private @Nullable Entry find(String id) {
        Entry entry = this.entries.get(id);
        if (entry == null || entry.nested) {
            String resolved = DevConfig.get().resolve(id, this.owners.keySet());
            entry = resolved != null ? this.owners.get(resolved) : null;
        }
        return entry != null && entry.transferable() ? entry : null;
    }

    /**
     * History is cleared because snapshots from another profile do not belong to this one.
     */
    private void setProfile(Config.@Nullable Profile profile) {
        this.config.activeProfile = profile != null ? profile.name : null;
        this.clearHistory();

        if (profile != null) {
            List<Entry> packs = new ArrayList<>();
            // Stored ids are resolved and deduplicated, and ids that no longer match any pack are
            // skipped.
            for (String id : profile.packs) {
                Entry entry = this.find(id);
                if (entry != null && !packs.contains(entry)) packs.add(entry);
            }
            List<Entry> disabled = new ArrayList<>(this.available.packs);
            disabled.addAll(this.selected.packs);
            disabled.removeAll(packs);
            boolean locked = profile.locked;
            // The profile is locked briefly so endChange does not overwrite its stored ids with
            // the resolved subset; the previous flag is then restored.
            profile.locked = true;
            this.setPacks(new Snapshot(disabled, packs));
            profile.locked = locked;
        } else {
            // With no profile, the profile's overrides no longer apply, so required and fixed
            // packs are re-enforced.
            this.overridesChanged();
        }
        this.updateButtons();
    }

    /**
     * Appends a counter starting at 2 until the name is free; for example "Main" becomes "Main
     * (2)", then "Main (3)".
     */
    private String uniqueProfileName(String name) {
        String uniqueName = name;
        for (int i = 2; this.hasProfile(uniqueName); i++) uniqueName = name + " (" + i + ")";
        return uniqueName;
    }

    private boolean hasProfile(String name) {
        return this.config.profiles.stream().anyMatch(profile -> profile.name.equals(name));
    }

    private void addProfile(Config.Profile profile) {
        profile.name = this.uniqueProfileName(profile.name);
        this.config.profiles.add(profile);
        this.setProfile(profile);
    }

    /** Creates the profile dropdown. */
    private Menu profileMenu(int x, int y, int width) {
        Menu menu = new Menu(x, y, width);
        DevConfig.Packs devConfig = DevConfig.get();
        Config.Profile active = this.profile();

        menu.add((active == null ? "> " : "") + C_38554624.m_54126296("packed_packs.profile.none"),
                () -> this.setProfile(null));

        for (Config.Profile profile : this.config.profiles) {
            String suffix = profile.name.equals(devConfig.defaultProfile) ? " ★" : "";
            menu.add((profile == active ? "> " : "") + profile.name + suffix,
                    () -> this.setProfile(profile));
        }
        // A null action is drawn greyed out and cannot be clicked, which suits a plain notice.
        if (this.config.profiles.isEmpty()) menu.add(C_38554624.m_54126296("packed_packs.profile.empty"),
                null);

        // A new profile stores the ids of the current enabled list and becomes active through
        // addProfile.
        menu.add("+ " + C_38554624.m_54126296("packed_packs.profile.new"),
                () -> this.f_78495264.m_52715402(new TextPromptScreen(this,
                        C_38554624.m_54126296("packed_packs.profile.new.info"),
                        C_38554624.m_54126296("packed_packs.profile.unnamed"),
                        name -> this.addProfile(new Config.Profile(name, this.selected.packs.stream().map(entry -> entry.id).toList())))));

        if (active != null) {
            boolean isDefault = active.name.equals(devConfig.defaultProfile);
            // A rename keeps names unique and follows the active-profile pointer. It also updates
            // the dev default profile when the renamed profile was the default at the moment the
            // menu was built.
            menu.add(C_38554624.m_54126296("packed_packs.profile.edit"),
                    () -> this.f_78495264.m_52715402(new TextPromptScreen(this,
                            C_38554624.m_54126296("packed_packs.profile.edit"), active.name, name -> {
                        if (!name.equals(active.name)) {
                            active.name = this.uniqueProfileName(name);
                            this.config.activeProfile = active.name;
                            if (isDefault) {
                                devConfig.defaultProfile = active.name;
                                DevConfig.save();
                            }
                        }
                    })));
            menu.add(C_38554624.m_54126296("packed_packs.profile.copy"),
                    () -> this.addProfile(active.copy()));
            // Toggling the lock does not touch the lists; it only gates later edits.
            menu.add(C_38554624.m_54126296(active.locked ?
                            "packed_packs.profile.unlock" : "packed_packs.profile.lock"),
                    () -> active.locked = !active.locked);
            // Deleting also clears the dev default if it pointed here, then falls back to no
            // profile.
            menu.add(C_38554624.m_54126296("packed_packs.profile.delete.info"),
                    () -> {
                        this.config.profiles.remove(active);
                        if (isDefault) {
                            devConfig.defaultProfile = null;
                            DevConfig.save();
                        }
                        this.setProfile(null);
                    });
            if (this.config.devMode) menu.add(C_38554624.m_54126296(isDefault ?
                            "packed_packs.profile.default.unset" : "packed_packs.profile.default.set"),
                    () -> {
                        devConfig.defaultProfile = isDefault ? null : active.name;
                        DevConfig.save();
                        this.overridesChanged();
                    });
        }

        // Flips between the two load conditions each time it is clicked.
        if (this.config.devMode) {
            boolean optionsOnly = devConfig.loadDefaultCondition == DevConfig.LoadDefaultCondition.NO_OPTIONS_OR_VERSION_FILE;
            String key = "packed_packs.profile.default.resource_pack.load";
            menu.add(C_38554624.m_54126296(key) + ": " + C_38554624.m_54126296(key + (optionsOnly
                            ? ".no_options_or_version" : ".no_options")),
                    () -> {
                        devConfig.loadDefaultCondition = optionsOnly
                                ? DevConfig.LoadDefaultCondition.NO_OPTIONS_FILE
                                : DevConfig.LoadDefaultCondition.NO_OPTIONS_OR_VERSION_FILE;
                        DevConfig.save();
                    });
        }
        return menu;
    }

    /**
     * Each toggle re-runs the layout and then reopens this menu at the same spot. The press
     * handler clears the menu before running an action, so without reopening the menu would close
     * after every toggle.
     */
    private void openPreferencesMenu(int x, int y) {
        Menu menu = new Menu(x, y, 120);

        for (String widget : Config.PREFERENCES) {
            boolean enabled = this.config.pref(widget);
            menu.add(C_38554624.m_54126296("packed_packs.preferences.widgets." + widget) + ": " +
                            C_38554624.m_54126296(enabled ? "options.on" : "options.off"),
                    () -> {
                        this.config.preferences.put(widget, !enabled);
                        this.relayout();
                        this.openPreferencesMenu(x, y);
                    });
        }

        menu.add(C_38554624.m_54126296("packed_packs.preferences.reset"),
                () -> {
                    this.config.preferences.clear();
                    this.relayout();
                });

        this.menu = menu;
    }

    private void promptRename(Entry entry) {
        this.f_78495264.m_52715402(new TextPromptScreen(this,
                C_38554624.m_54126296("packed_packs.file.rename"),
                entry.name(), name -> this.rename(entry, name)));
    }

    /**
     * After the prompt answers, deletion runs only on confirm, and this screen is passed back to
     * m_52715402 either way.
     */
    private void confirmDelete(List<Entry> packs) {
        this.f_78495264.m_52715402(new C_22481487((confirmed, id) -> {
            if (confirmed) this.delete(packs);
            this.f_78495264.m_52715402(this);
        }, C_38554624.m_54126296("packed_packs.file.delete"),
                String.join(", ", packs.stream().map(entry -> entry.id).toList()),
                0));
    }

    /** The resource packs a list row stands for. */
    private List<C_02398648.C_53553981> packsIn(Entry entry) {
        // A folder row stands for every repository pack whose id starts with the folder id.
        return entry.pack != null ? List.of(entry.pack) : this.repository().m_08797075()
                .stream()
                .filter(pack -> pack.m_46157105().startsWith(entry.id))
                .toList();
    }

    private void openPackMenu(PackList list, int x, int y) {
        List<Entry> packs = list.selected();
        Menu menu = new Menu(x, y, 120);

        // Transfer is offered whenever at least one selected row can move; transfer itself filters
        // out the rest.
        if (packs.stream().anyMatch(Entry::transferable)) menu.add(C_38554624.m_54126296("packed_packs.transfer"),
                () -> this.transfer(list, this.other(list), -1, false));

        // File actions apply only to a single selected row that has a file.
        File file = packs.size() == 1 ? packs.getFirst().file() : null;
        if (file != null) {
            Entry entry = packs.getFirst();
            if (entry.isFolder()) {
                menu.add(C_38554624.m_54126296("packed_packs.folder.open"),
                        () -> this.openFolder(list, entry.id));
                // Only top-level folders can be turned into or out of modules, matching the module
                // rule in reloadPacks.
                if (!entry.nested) menu.add(C_38554624.m_54126296(entry.module ?
                                "packed_packs.folder.unlock" : "packed_packs.folder.lock"),
                        () -> this.setModule(entry, !entry.module));
            }
            menu.add(C_38554624.m_54126296("packed_packs.file.open"),
                    () -> PackedPacks.open(file));
            menu.add(C_38554624.m_54126296("packed_packs.file.rename"),
                    () -> this.promptRename(entry));
            if (this.config.devMode) this.addDevItems(menu, entry);
        }

        if (!packs.isEmpty()) menu.add(C_38554624.m_54126296("packed_packs.file.delete"),
                () -> this.confirmDelete(packs));

        String folderId = list.folder;
        // Recall is offered inside a folder of the available list when any enabled pack lies
        // beneath it.
        if (list == this.available && !folderId.isEmpty() && this.selected.packs.stream().anyMatch(entry -> entry.id.startsWith(folderId)))
            menu.add(C_38554624.m_54126296("packed_packs.folder.recall"),
                    () -> this.recall(folderId));

        // With no single file, this falls back to the repository's folder from m_08141491.
        File parent = file != null ? file.getParentFile() : this.repository().m_08141491();
        menu.add(C_38554624.m_54126296("packed_packs.file.parent.open"),
                () -> PackedPacks.open(parent));

        // Extra configured folders get their own open item; paths that are not directories are
        // skipped.
        for (String additional : this.config.additionalFolders) {
            File folder = new File(additional);
            if (!folder.isDirectory()) continue;
            menu.add(C_38554624.m_54126296("packed_packs.file.parent.open") + ": " + folder.getName(),
                    () -> PackedPacks.open(folder));
        }

        // Reset is greyed out while the profile is locked.
        menu.add(C_38554624.m_54126296("packed_packs.reset_enabled"),
                this.isLocked() ? null : this::resetEnabled);
        menu.add(C_38554624.m_54126296("packed_packs.refresh"), this::reloadPacks);
        if (this.config.devMode) menu.add(C_38554624.m_54126296("packed_packs.preferences"),
                () -> this.openPreferencesMenu(x, y));
        this.menu = menu;
    }

    /**
     * Per-profile override toggles appear only with an active profile and a row that can be
     * transferred. Copying the id and editing aliases work for any file row.
     */
    private void addDevItems(Menu menu, Entry entry) {
        String id = entry.id;
        Config.Profile profile = this.profile();
        if (profile != null && entry.transferable()) {
            Config.PackOverride global = this.config.globalOverride(id);
            Config.Position position = this.config.position(id);
            String on = C_38554624.m_54126296("options.on");
            String off = C_38554624.m_54126296("options.off");
            String key = "packed_packs.profile.override.";

            // A toggle is disabled when a global override already sets that flag, since a profile
            // override cannot remove it.
            menu.add(C_38554624.m_54126296(key + "hidden") + ": " + (this.config.isHidden(id) ? on : off),
                    global != null && global.hidden ? null : () ->
                            this.override(profile, id, change -> change.hidden = !change.hidden));
            menu.add(C_38554624.m_54126296(key + "required") + ": " + (this.config.isRequired(id) ? on : off),
                    global != null && global.required ? null : () ->
                            this.override(profile, id, change -> change.required = !change.required));
            // The fixed position cycles through none, TOP, BOTTOM and back to none.
            menu.add(C_38554624.m_54126296(key + "fixed") + ": " + (position == null ? off :
                            C_38554624.m_54126296(key + (position == Config.Position.TOP ? "fixed.top" : "fixed.bottom"))),
                    global != null && global.position != null ? null : () ->
                            this.override(profile, id, change -> change.position = change.position == null
                                    ? Config.Position.TOP : (change.position == Config.Position.TOP
                                    ? Config.Position.BOTTOM : null)));

            if (profile.overrides.containsKey(id)) menu.add(C_38554624.m_54126296(key + "remove"), () -> {
                profile.overrides.remove(id);
                this.overridesChanged();
            });
        }

        menu.add(C_38554624.m_54126296("chat.copy"), () -> m_80874759(id));
        menu.add(C_38554624.m_54126296("packed_packs.aliases.edit"),
                () -> this.f_78495264.m_52715402(new TextPromptScreen(this,
                        C_38554624.m_54126296("packed_packs.aliases.edit") + " (" + ALIAS_SEPARATOR + "): " + id,
                        String.join(ALIAS_SEPARATOR, DevConfig.get().aliasesOf(id)),
                        true, value -> {
                    // The text is split on the separator, and each alias is trimmed and dropped
                    // when empty; for example "a; ;b" stores [a, b].
                    DevConfig.get().setAliases(id, Arrays.stream(value.split(ALIAS_SEPARATOR))
                            .map(String::trim)
                            .filter(alias -> !alias.isEmpty())
                            .toList());
                    DevConfig.save();
                })));
    }

    /**
     * An override left empty after the change is removed, so profiles do not keep empty entries.
     */
    private void override(Config.Profile profile, String id, Consumer<Config.PackOverride> change) {
        Config.PackOverride override = profile.overrides.computeIfAbsent(id, key -> new Config.PackOverride());
        change.accept(override);
        if (override.isEmpty()) profile.overrides.remove(id);
        this.overridesChanged();
    }

    private void rename(Entry entry, String name) {
        File file = entry.file();
        if (file == null) return;
        File destination = new File(file.getParentFile(), name);
        // Comparing name with destination.getName() rejects names containing a path separator; "."
        // and ".." and existing targets are rejected too. For example, "x/y.zip" gives getName()
        // "y.zip" and fails.
        boolean success = name.equals(destination.getName()) && !name.equals(".") &&
                !name.equals("..") && !destination.exists();

        // m_85146665 is called on the entry's packs before the rename is attempted, whether or not
        // the rename goes ahead.
        this.packsIn(entry).forEach(C_02398648.C_53553981::m_85146665);
        if (success && file.renameTo(destination)) {
            // The enabled position is captured first because the reload builds a new entry under
            // the new id, and sync drops the old one from the enabled list.
            int index = this.selected.packs.indexOf(entry);
            this.reloadPacks();
            this.clearHistory();
            // The new id is the old parent plus the new name, with a slash for folders; for
            // example "pvp/old/" renamed to "new" becomes "pvp/new/".
            Entry renamed = this.entries.get(entry.parent() + name + (entry.isFolder() ? "/" : ""));
            // A pack that was enabled is moved back to its old slot, clamped to the list size, and
            // recorded as a change.
            if (index >= 0 && renamed != null && renamed.transferable() && this.available.packs.remove(renamed)) {
                this.selected.packs.add(Math.min(index, this.selected.packs.size()), renamed);
                this.endChange();
            }
        } else this.error = C_38554624.m_54126296("packed_packs.file.rename.fail", entry.name(), name);
    }

    /**
     * History is cleared first because snapshots could still hold the deleted entries. Each entry
     * is handled on its own, and a failure only sets the error text, which keeps the last failing
     * id.
     */
    private void delete(List<Entry> packs) {
        this.clearHistory();
        for (Entry entry : packs) {
            File file = entry.file();
            this.packsIn(entry).forEach(C_02398648.C_53553981::m_85146665);
            if (file == null || !FileUtils.deleteQuietly(file))
                this.error = C_38554624.m_54126296("packed_packs.file.delete.fail", entry.id);
            else if (this.selected.packs.contains(entry)) this.changed = true;
        }
    }

    @Override
    protected void m_30778170(C_85125467 button) {
        // Dispatches on the button id set in m_41805697.
        switch (button.f_92999450) {
            case PROFILE_BUTTON -> this.menu = this.profileMenu(button.f_99054304, button.f_24716782 + 20,
                    button.m_28570376());
            case SORT_BUTTON -> {
                this.config.sort = this.config.sort.next();
                this.available.refresh();
                this.updateButtons();
            }
            // Stored in the static field so replace does not swap this instance for a new
            // PackedPacksScreen.
            case ORIGINAL_BUTTON -> {
                original = new C_80955943(this.parent);
                this.f_78495264.m_52715402(original);
            }
            case FOLDER_BUTTON -> PackedPacks.open(this.repository().m_08141491());
            case APPLY_BUTTON -> this.apply();
            case DONE_BUTTON -> this.close(true);
            case OPTIONS_BUTTON -> this.f_78495264.m_52715402(new OptionsScreen(this));
            case INCOMPATIBLE_BUTTON -> {
                this.config.hideIncompatible = !this.config.hideIncompatible;
                this.available.refresh();
            }
            case ACTIONBAR_BUTTON -> {
                this.config.actionBar = !this.config.actionBar;
                this.relayout();
            }
            case SIDEBAR_BUTTON -> this.toggleSidebar();
            case TRANSFER_RIGHT_BUTTON -> this.transferAll(this.available);
            case TRANSFER_LEFT_BUTTON -> this.transferAll(this.selected);
        }
    }

    @Override
    public void m_29921564() {
        super.m_29921564();
        int wheel = Mouse.getEventDWheel();
        if (wheel == 0 || this.menu != null) return;
        int x = Mouse.getEventX() * this.f_05230747 / this.f_78495264.f_31800787;
        int y = this.f_07021018 - Mouse.getEventY() * this.f_07021018 / this.f_78495264.f_74192110 - 1;
        for (PackList list : List.of(this.available, this.selected))
            if (list.contains(x, y))
                list.scroll(-(Math.abs(wheel) < 120 ? Integer.signum(wheel) : wheel / 120) * PackList.ROW_HEIGHT / 2);
    }

    @Override
    protected void m_23755539(int mouseX, int mouseY, int button) {
        this.error = null;
        if (this.menu != null) {
            Menu current = this.menu;
            this.menu = null;
            current.click(mouseX, mouseY);
            this.updateButtons();
            return;
        }

        // The sidebar menu is rebuilt to test where the press landed; presses on it never reach
        // the lists, and only left presses run an item.
        if (this.sidebar) {
            Menu profileMenu = this.profileMenu(1, 16, 108);
            if (profileMenu.indexAt(mouseX, mouseY) >= 0) {
                if (button == 0) {
                    profileMenu.click(mouseX, mouseY);
                    this.updateButtons();
                }
                return;
            }
        }

        // Button numbers 3 and 4 act as undo and redo.
        if (button == 3) {
            this.restore(this.undo, this.redo);
            return;
        }
        if (button == 4) {
            this.restore(this.redo, this.undo);
            return;
        }

        super.m_23755539(mouseX, mouseY, button);

        this.available.search.m_27301372(mouseX, mouseY, button);
        this.selected.search.m_27301372(mouseX, mouseY, button);

        PackList list = this.available.contains(mouseX, mouseY) ? this.available :
                this.selected.contains(mouseX, mouseY) ? this.selected : null;
        // Stops when the press opened a menu or another screen through super's button handling.
        if (list == null || this.menu != null || this.f_78495264.f_70816363 != this) return;
        this.active = list;

        if (button == 0 && list.overScrollbar(mouseX, mouseY)) {
            this.scrolling = list;
            list.dragScrollbar(mouseY);
            return;
        }

        int index = list.indexAt(mouseY);
        Entry entry = index >= 0 ? list.view().get(index) : null;
        boolean additive = m_74343108();
        boolean range = m_31868779();
        // A right press on an unselected row first selects only that row, so the context menu acts
        // on what was clicked.
        if (button == 1) {
            if (entry == null || !list.selection.contains(entry)) list.click(index, false, false);
            this.openPackMenu(list, mouseX, mouseY);
        } else if (button == 0) {
            if (list.folderButtonAt(mouseX, mouseY)) {
                this.openFolder(list, entry.id);
                return;
            }

            // A press on a row arrow selects only that row and then moves it, using the same bit
            // values that arrows produces.
            int arrows = list.arrowAt(mouseX, mouseY);
            if (arrows != 0) {
                list.click(index, false, false);
                if (arrows == PackList.ARROW_UP || arrows == PackList.ARROW_DOWN) {
                    int offset = arrows == PackList.ARROW_UP ? -1 : 1;
                    if (list.reorderable()) this.shiftInFolder(list, offset);
                    else this.shift(offset);
                } else this.transfer(list, this.other(list), -1, false);
                return;
            }

            long now = Minecraft.m_55160953();
            // A double click opens a folder or, failing that, transfers the row; modifier clicks
            // never count, and lastClicked is reset so a third click starts over.
            if (entry != null && entry.equals(this.lastClicked) &&
                    now - this.lastClickTime < DOUBLE_CLICK_MS && !additive && !range) {
                this.lastClicked = null;
                if (!this.navigate(list, entry)) this.transfer(list, this.other(list), -1, false);
                return;
            }
            this.lastClicked = entry;
            this.lastClickTime = now;

            // A plain press on an already selected row keeps the multi-selection so it can be
            // dragged. It is only collapsed to that row on release if no drag happened.
            if (entry != null && list.selection.contains(entry) && !additive && !range) {
                this.collapseTo = index;
                list.setFocus(index);
            } else list.click(index, additive, range);

            if (entry != null) {
                this.dragSource = list;
                this.pressX = mouseX;
                this.pressY = mouseY;
            }
        }
    }

    @Override
    protected void m_52921597(int mouseX, int mouseY, int clickedMouseButton, long timeSinceLastClick) {
        if (this.scrolling != null) this.scrolling.dragScrollbar(mouseY);
        if (this.dragSource != null && !this.isLocked() &&
                (Math.abs(mouseX - this.pressX) > 3 || Math.abs(mouseY - this.pressY) > 3))
            this.dragging = true;
    }

    @Override
    protected void m_47537840(int mouseX, int mouseY, int button) {
        super.m_47537840(mouseX, mouseY, button);
        if (button != 0) return;

        PackList source = this.dragSource;
        if (source != null && this.dragging) {
            PackList target = this.dropTarget(mouseX, mouseY);
            if (target == source && !target.isRoot()) this.dropInFolder(target, mouseY);
            else if (target != null)
                this.transfer(source, target, target.isRoot() ? target.dropIndex(mouseY) : -1, true);
        } else if (source != null && this.collapseTo >= 0)
            source.click(this.collapseTo, false, false);

        // All press state is reset on every left release, whether or not a drop happened.
        this.dragSource = null;
        this.scrolling = null;
        this.dragging = false;
        this.collapseTo = -1;
    }

    /**
     * Another list is always a valid target. The source list is valid only when it is the enabled
     * list at its root, where the drop reorders priority, or a reorderable folder view.
     */
    private @Nullable PackList dropTarget(int mouseX, int mouseY) {
        PackList target = this.selected.contains(mouseX, mouseY) ? this.selected
                : this.available.contains(mouseX, mouseY) ? this.available : null;
        if (target != this.dragSource) return target;
        return target == this.selected && target.isRoot() || target.reorderable() ? target : null;
    }

    @Override
    protected void m_29116903(char chr, int key) {
        if (this.menu != null) {
            if (key == Keyboard.KEY_ESCAPE) this.menu = null;
            return;
        }
        for (PackList list : List.of(this.available, this.selected))
            if (list.search.m_88884748()) {
                if (key == Keyboard.KEY_ESCAPE || key == Keyboard.KEY_RETURN || key == Keyboard.KEY_TAB)
                    list.search.m_15958311(false);
                else if (list.search.m_47314154(chr, key)) list.refresh();
                return;
            }

        boolean control = m_74343108();
        boolean shift = m_31868779();
        List<Entry> packs = this.active.selected();
        // File shortcuts need exactly one selected row that has a file.
        Entry single = packs.size() == 1 ? packs.getFirst() : null;
        File file = single != null ? single.file() : null;

        if (key == Keyboard.KEY_ESCAPE) this.close(this.config.applyOnClose);
        else if (this.m_15599694() && shift && key == Keyboard.KEY_R) {
            if (file != null) PackedPacks.open(file.getParentFile());
        } else if ((control && key == Keyboard.KEY_R) || (key == Keyboard.KEY_F2 &&
                this.f_78495264.f_58088711.f_17783657.m_31350030() != Keyboard.KEY_F2)) {
            if (file != null) this.promptRename(single);
        } else if (control && (key == Keyboard.KEY_RETURN || key == Keyboard.KEY_NUMPADENTER)) {
            if (file != null) PackedPacks.open(file);
        } else if (key == Keyboard.KEY_DELETE) {
            if (!packs.isEmpty()) this.confirmDelete(packs);
        } else if (key == Keyboard.KEY_F1) {
            Config.Profile profile = this.config.getDefaultProfile();
            // F1 switches to the default profile, or back to no profile when it is already active.
            if (profile != null) this.setProfile(this.profile() == profile ? null : profile);
        } else if (key == Keyboard.KEY_F12 || (control && shift && key == Keyboard.KEY_I)) {
            this.config.devMode = !this.config.devMode;
            this.available.refresh();
            this.selected.refresh();
        } else if (control && key == Keyboard.KEY_GRAVE) this.toggleSidebar();
        else if (control && key == Keyboard.KEY_Z) this.restore(shift ? this.redo : this.undo,
                    shift ? this.undo : this.redo);
        else if (control && key == Keyboard.KEY_Y) this.restore(this.redo, this.undo);
        else if (control && key == Keyboard.KEY_A) this.active.selectAll();
        else if (control && (key == Keyboard.KEY_F || key == Keyboard.KEY_K))
            this.active.search.m_15958311(true);
        else if (key == Keyboard.KEY_F5) {
            this.reloadPacks();
            this.updateButtons();
        } else if (key == Keyboard.KEY_TAB) this.focus(this.other(this.active));
        else if (key == Keyboard.KEY_LEFT) this.focus(this.available);
        else if (key == Keyboard.KEY_RIGHT) this.focus(this.selected);
        else if (key == Keyboard.KEY_BACK) {
            if (!this.active.isRoot()) this.navigate(this.active, Entry.UP);
        } else if (key == Keyboard.KEY_UP || key == Keyboard.KEY_DOWN) {
            int offset = key == Keyboard.KEY_UP ? -1 : 1;
            // With control or m_15599694 held, the arrow keys move rows instead of focus; shift
            // extends the selection when moving focus.
            if (control || this.m_15599694()) {
                if (this.active.reorderable()) this.shiftInFolder(this.active, offset);
                else if (this.active == this.selected) this.shift(offset);
            } else this.active.moveFocus(offset, shift);
        } else if (key == Keyboard.KEY_SPACE || key == Keyboard.KEY_RETURN || key == Keyboard.KEY_NUMPADENTER) {
            if (!this.navigate(this.active, this.active.focused()))
                this.transfer(this.active, this.other(this.active), -1, false);
        }
    }

    /**
     * Gives focus to a list, focusing its current row when nothing there is selected, so keyboard
     * actions have a target.
     */
    private void focus(PackList list) {
        this.active = list;
        if (list.selection.isEmpty()) list.moveFocus(0, false);
    }

    @Override
    public void m_53520780() {
        this.available.search.m_85307449();
        this.selected.search.m_85307449();
        if (this.dragSource == null &&
                (Display.isActive() && Folders.expired() || ++this.ticks % 20 == 0 && Folders.changed()))
            this.reloadPacks();
    }

    @Override
    public void m_93956703(int mouseX, int mouseY, float partialTick) {
        this.m_28963996(0);
        this.m_50067982(this.f_11884601, C_38554624.m_54126296("resourcePack.title"),
                this.center, 6, 0xFFFFFF);

        // While a menu is open, hover coordinates of -1 are passed so nothing beneath the menu
        // highlights.
        int hoverX = this.menu != null ? -1 : mouseX;
        int hoverY = this.menu != null ? -1 : mouseY;
        this.available.render(hoverX, hoverY, this.active == this.available,
                C_38554624.m_54126296("resourcePack.available.title"));
        this.selected.render(hoverX, hoverY, this.active == this.selected,
                C_38554624.m_54126296("resourcePack.selected.title"));

        super.m_93956703(hoverX, hoverY, partialTick);

        C_85125467 original = this.f_78519977.get(ORIGINAL_BUTTON);
        C_85125467 options = this.f_78519977.get(OPTIONS_BUTTON);
        C_85125467 incompatible = this.f_78519977.get(INCOMPATIBLE_BUTTON);
        // Icons are drawn over the buttons after super, 2 pixels in so a 16-pixel icon centres in
        // a 20-pixel button; hidden buttons sit at -100 and draw off screen.
        this.drawIcon(EXIT_ICON, original.f_99054304 + 2, original.f_24716782 + 2);
        this.drawIcon(GEAR_ICON, options.f_99054304 + 2, options.f_24716782 + 2);
        this.drawIcon(this.config.hideIncompatible ? INCOMPATIBLE_HIDDEN_ICON : INCOMPATIBLE_ICON,
                incompatible.f_99054304 + 2, incompatible.f_24716782 + 2);
        if (this.isLocked()) {
            C_85125467 profile = this.f_78519977.get(PROFILE_BUTTON);
            this.drawIcon(LOCK_ICON, profile.f_99054304 + 2, profile.f_24716782 + 2);
        }

        if (this.error != null) this.m_50067982(this.f_11884601, this.error,
                this.center, this.f_07021018 - 34 + 1, 0xFF5555);

        C_85125467 actionbar = this.f_78519977.get(ACTIONBAR_BUTTON);
        C_85125467 sidebar = this.f_78519977.get(SIDEBAR_BUTTON);
        this.drawIcon(FILTER_ICON, actionbar.f_99054304 + 2, actionbar.f_24716782 + 2);
        this.drawIcon(HAMBURGER_ICON, sidebar.f_99054304 + 2, sidebar.f_24716782 + 2);

        if (this.sidebar) {
            this.m_57734177(0, 0, SIDEBAR_WIDTH, this.f_07021018, 0xC0000000);
            this.f_11884601.m_27673420(C_38554624.m_54126296("packed_packs.profile"),
                    4.0F, 4.0F, 0xFFFFFF);
            this.profileMenu(1, 16, 108).render(hoverX, hoverY);
        }

        // Only one overlay draws per frame: the drag label takes precedence over the open menu,
        // and the menu over any button tooltip.
        PackList source = this.dragSource;
        if (source != null && this.dragging) this.renderDrag(source, mouseX, mouseY);
        else if (this.menu != null) this.menu.render(mouseX, mouseY);
        else if (original.m_26949167()) this.m_56774112(
                C_38554624.m_54126296("packed_packs.original_screen.info"), mouseX, mouseY);
        else if (options.m_26949167()) this.m_56774112(
                C_38554624.m_54126296("packed_packs.options"), mouseX, mouseY);
        else if (incompatible.m_26949167()) this.m_56774112(
                C_38554624.m_54126296("packed_packs.hide_incompatible.info"), mouseX, mouseY);
        else if (actionbar.m_26949167()) this.m_56774112(
                C_38554624.m_54126296("packed_packs.toggle_actionbar.info"), mouseX, mouseY);
        else if (sidebar.m_26949167()) this.m_56774112(
                C_38554624.m_54126296("packed_packs.profile"), mouseX, mouseY);
        else if (this.f_78519977.get(TRANSFER_RIGHT_BUTTON).m_26949167() ||
                this.f_78519977.get(TRANSFER_LEFT_BUTTON).m_26949167())
            this.m_56774112(C_38554624.m_54126296("packed_packs.transfer_all.info"),
                    mouseX, mouseY);
        else if (this.available.folderButtonAt(mouseX, mouseY) || this.selected.folderButtonAt(mouseX, mouseY))
            this.m_56774112(C_38554624.m_54126296("packed_packs.folder.open"), mouseX, mouseY);
    }

    private void drawIcon(C_22168528 location, int x, int y) {
        // Resets the colour to opaque white before drawing, so a tint from earlier drawing does
        // not carry over, then draws the whole 16 by 16 texture at x, y.
        C_37925375.m_64365553(1.0f, 1.0f, 1.0f, 1.0f);
        C_37925375.m_94088189();
        this.f_78495264.m_65924382().m_69671809(location);
        m_38144770(x, y, 0.0F, 0.0F, 16, 16, 16.0F, 16.0F);
    }

    private void renderDrag(PackList source, int mouseX, int mouseY) {
        PackList target = this.dropTarget(mouseX, mouseY);
        if (target != null) {
            // Hovering within 12 pixels of a target's top or bottom edge scrolls it 6 pixels per
            // frame.
            if (mouseY < target.y + 12) target.scroll(-6);
            if (mouseY > target.y + target.height - 12) target.scroll(6);
            // A drop into another list shows lines along the target's top and bottom edges. The
            // enabled root and same-list drops instead show one insertion line at the drop row,
            // clamped inside the list.
            if (target != source && (target != this.selected || !target.isRoot())) {
                m_57734177(target.x, target.y, target.x + target.width, target.y + 1, -1);
                m_57734177(target.x, target.y + target.height - 1, target.x + target.width,
                        target.y + target.height, -1);
            } else {
                int y = Math.clamp(target.rowTop(target.dropRow(mouseY)),
                        target.y, target.y + target.height - 1);
                m_57734177(target.x, y, target.x + target.width, y + 1, -1);
            }
        }

        List<Entry> packs = source.selected();
        if (!packs.isEmpty()) {
            // The drag label is the pack name for a single row, otherwise the count.
            String label = packs.size() == 1 ? packs.getFirst().name() : String.valueOf(packs.size());
            this.m_56774112(label, mouseX, mouseY);
        }
    }

    /** A small context menu drawn on top of the screen. */
    private final class Menu {
        private static final int ITEM_HEIGHT = 12;

        private final List<String> labels = new ArrayList<>();
        private final List<@Nullable Runnable> actions = new ArrayList<>();
        private final int x;
        private final int y;
        private int width;

        private Menu(int x, int y, int baseWidth) {
            this.x = x;
            this.y = y;
            this.width = baseWidth;
        }

        private void add(String label, @Nullable Runnable action) {
            this.labels.add(label);
            this.actions.add(action);
            // Widens the menu to the label width plus 8 pixels of padding when a label is wider
            // than the base width.
            this.width = Math.max(this.width, PackedPacksScreen.this.f_11884601.m_09235706(label) + 8);
        }

        /**
         * Keeps the menu on screen; for example, with a screen width of 400, a menu 120 wide
         * opened at x 350 is drawn at 280.
         */
        private int left() {
            return Math.max(0, Math.min(this.x, PackedPacksScreen.this.f_05230747 - this.width));
        }

        private int top() {
            return Math.max(0, Math.min(this.y, PackedPacksScreen.this.f_07021018 - this.labels.size() * ITEM_HEIGHT));
        }

        private int indexAt(int mouseX, int mouseY) {
            // floorDiv makes positions above the top negative, so they fall outside the menu and
            // return -1, along with positions outside the width.
            int index = Math.floorDiv(mouseY - this.top(), ITEM_HEIGHT);
            return mouseX >= this.left() && mouseX < this.left() + this.width &&
                    index >= 0 && index < this.labels.size() ? index : -1;
        }

        /** Runs the action of the clicked entry, if it has one. */
        private void click(int mouseX, int mouseY) {
            int index = this.indexAt(mouseX, mouseY);
            Runnable action = index >= 0 ? this.actions.get(index) : null;
            if (action != null) action.run();
        }

        /**
         * Draws a one-pixel grey border and a dark background; rows without an action are drawn
         * grey and never highlight.
         */
        private void render(int mouseX, int mouseY) {
            int left = this.left();
            int top = this.top();
            int hovered = this.indexAt(mouseX, mouseY);
            C_29058632.m_57734177(left - 1, top - 1, left + this.width + 1,
                    top + this.labels.size() * ITEM_HEIGHT + 1, 0xFF808080);
            C_29058632.m_57734177(left, top, left + this.width, top + this.labels.size() * ITEM_HEIGHT, 0xFF101010);
            for (int i = 0; i < this.labels.size(); i++) {
                int rowTop = top + i * ITEM_HEIGHT;
                boolean interactive = this.actions.get(i) != null;
                if (i == hovered && interactive) C_29058632.m_57734177(left, rowTop, left + this.width,
                        rowTop + ITEM_HEIGHT, 0xFF404040);
                PackedPacksScreen.this.f_11884601.m_27673420(this.labels.get(i), left + 4, rowTop + 2,
                        interactive ? 0xFFFFFF : 0x707070);
            }
        }
    }
}

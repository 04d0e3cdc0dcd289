/*
 * Builds a settings screen with one toggle button for each boolean field of the shared Config,
 * plus a final done button. Each Option pairs a translation key with a getter and a setter lambda
 * over that config. A click flips the field in memory and relabels its own button. Only the done
 * button, reached by click or by Escape, saves the config, calls Folders.expire and passes the
 * parent screen to m_52715402.
 */
package io.github.alrefen.packed_packs.gui.screens;

import io.github.alrefen.packed_packs.Folders;
import io.github.alrefen.packed_packs.config.Config;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.unmapped.C_38554624;
import net.minecraft.unmapped.C_85125467;
import net.minecraft.unmapped.C_85740840;

import org.lwjgl.input.Keyboard;

final class OptionsScreen extends C_85740840 {
    private static final String DEV_MODE = "packed_packs.dev_mode";

    private final C_85740840 parent;
    private final Config config = Config.get();
    /**
     * Button ids are the indices in this list, so the order here sets both the layout and which
     * option a click toggles. The done button takes id options.size(), which is 6 here.
     */
    private final List<Option> options = List.of(
            new Option("packed_packs.options.replace_screen",
                    () -> config.replaceOriginal, value -> config.replaceOriginal = value),
            new Option("packed_packs.options.apply_on_close",
                    () -> config.applyOnClose, value -> config.applyOnClose = value),
            new Option("packed_packs.options.hide_incompatible_warnings",
                    () -> config.hideIncompatibleWarnings, value -> config.hideIncompatibleWarnings = value),
            new Option("packed_packs.options.folders_module_by_default",
                    () -> config.foldersModuleByDefault, value -> config.foldersModuleByDefault = value),
            new Option("packed_packs.options.remember_last_viewed_profile",
                    () -> config.rememberLastViewedProfile, value -> config.rememberLastViewedProfile = value),
            new Option(DEV_MODE, () -> config.devMode, value -> config.devMode = value));

    OptionsScreen(C_85740840 parent) {
        this.parent = parent;
    }

    @Override
    public void m_41805697() {
        this.f_78519977.clear();

        // Centers the block vertically. With six options and a height of 240, top = max(24, 120 -
        // 7 * 12) = 36. On short windows it clamps at 24, so the rows stay below the title drawn
        // at y 8.
        int top = Math.max(24, this.f_07021018 / 2 - ((this.options.size() + 1) * 12));
        for (int index = 0; index < this.options.size(); index++) {
            this.f_78519977.add(new C_85125467(index, this.f_05230747 / 2 - 120,
                    top + (index * 24), 240, 20, this.options.get(index).label()));
        }
        // Done sits 4 pixels below the last 24-pixel row, so with top 36 it lands at 36 + 144 + 4
        // = 184.
        this.f_78519977.add(new C_85125467(this.options.size(), this.f_05230747 / 2 - 120,
                top + (this.options.size() * 24) + 4, 240, 20,
                C_38554624.m_54126296("gui.done")));
    }

    @Override
    protected void m_30778170(C_85125467 button) {
        // Ids below options.size() are toggles. Any other id is treated as done.
        if (button.f_92999450 < this.options.size()) {
            Option option = this.options.get(button.f_92999450);
            // The label is rebuilt after the setter runs, so it reads the new state back through
            // the getter.
            option.setter.accept(!option.getter.getAsBoolean());
            button.f_35112386 = option.label();
            return;
        }
        // Toggles only change the in-memory config. This is the single place it is written out.
        this.config.save();
        Folders.expire();
        this.f_78495264.m_52715402(this.parent);
    }

    @Override
    protected void m_29116903(char typed, int keyCode) {
        if (keyCode == Keyboard.KEY_ESCAPE) {
            // Escape goes through the done button at index options.size(), so it also saves and
            // expires. This relies on the button order set in m_41805697.
            this.m_30778170(this.f_78519977.get(this.options.size()));
        }
    }

    @Override
    public void m_93956703(int mouseX, int mouseY, float partialTick) {
        this.m_34695786();
        this.m_50067982(this.f_11884601,
                C_38554624.m_54126296("packed_packs.options.title"),
                this.f_05230747 / 2, 8, 0xFFFFFF);
        super.m_93956703(mouseX, mouseY, partialTick);
    }

    private record Option(String key, BooleanSupplier getter, Consumer<Boolean> setter) {
        private String label() {
            String state = C_38554624.m_54126296(this.getter.getAsBoolean() ? "options.on" : "options.off");
            // The dev mode key embeds the state in its translation instead of appending it
            return this.key.equals(DEV_MODE)
                    ? C_38554624.m_54126296(this.key, state)
                    : C_38554624.m_54126296(this.key) + ": " + state;
        }
    }
}

/*
 * Shows a single-line text input with done and cancel buttons and passes the trimmed text to a
 * callback. Key repeat is turned on when the widgets are built in m_41805697 and turned off in
 * m_47002234. Enter and Escape go through the same click handler as the two buttons, so every path
 * back to the parent goes through m_30778170.
 */
package io.github.alrefen.packed_packs.gui.screens;

import java.util.function.Consumer;

import net.minecraft.unmapped.C_16178213;
import net.minecraft.unmapped.C_38554624;
import net.minecraft.unmapped.C_85125467;
import net.minecraft.unmapped.C_85740840;

import org.lwjgl.input.Keyboard;

final class TextPromptScreen extends C_85740840 {
    private final C_85740840 parent;
    private final String title;
    private final Consumer<String> onDone;
    /**
     * When false, pressing done with blank input returns to the parent without calling onDone.
     */
    private final boolean allowEmpty;
    /**
     * Keeps the current input, so a rebuild in m_41805697, which creates a new field, refills it
     * with what was typed.
     */
    private String text;
    private C_16178213 field;

    TextPromptScreen(C_85740840 parent, String title, String initial, Consumer<String> onDone) {
        this(parent, title, initial, false, onDone);
    }

    TextPromptScreen(C_85740840 parent, String title, String initial, boolean allowEmpty, Consumer<String> onDone) {
        this.allowEmpty = allowEmpty;
        this.parent = parent;
        this.title = title;
        this.text = initial;
        this.onDone = onDone;
    }

    @Override
    public void m_41805697() {
        Keyboard.enableRepeatEvents(true);
        this.field = new C_16178213(0, this.f_11884601,
                this.f_05230747 / 2 - 100, this.f_07021018 / 2 - 20, 200, 20);
        // Caps input at 512 characters.
        this.field.m_59977312(512);
        this.field.m_31911570(this.text);
        this.field.m_15958311(true);

        this.f_78519977.clear();
        this.f_78519977.add(new C_85125467(0, this.f_05230747 / 2 - 100, this.f_07021018 / 2 + 8, 98, 20,
                C_38554624.m_54126296("gui.done")));
        this.f_78519977.add(new C_85125467(1, this.f_05230747 / 2 + 2, this.f_07021018 / 2 + 8, 98, 20,
                C_38554624.m_54126296("gui.cancel")));
    }

    @Override
    public void m_47002234() {
        Keyboard.enableRepeatEvents(false);
    }

    @Override
    protected void m_30778170(C_85125467 button) {
        // The text is trimmed before the emptiness check, so input made only of spaces counts as
        // empty.
        String result = this.field.m_79292215().trim();
        // Cancel (id 1) never reaches onDone. The parent is restored in every case.
        if (button.f_92999450 == 0 && (this.allowEmpty || !result.isEmpty())) {
            this.onDone.accept(result);
        }
        this.f_78495264.m_52715402(this.parent);
    }

    @Override
    protected void m_29116903(char typed, int keyCode) {
        if (keyCode == Keyboard.KEY_RETURN || keyCode == Keyboard.KEY_NUMPADENTER) {
            // Index 0 is done and index 1 is cancel, because m_41805697 clears the list and adds
            // them in that order.
            this.m_30778170(this.f_78519977.get(0));
        } else if (keyCode == Keyboard.KEY_ESCAPE) {
            this.m_30778170(this.f_78519977.get(1));
        } else {
            this.field.m_47314154(typed, keyCode);
            // Synced after each key so that text always matches the field for the next rebuild.
            this.text = this.field.m_79292215();
        }
    }

    @Override
    protected void m_23755539(int mouseX, int mouseY, int button) {
        super.m_23755539(mouseX, mouseY, button);
        this.field.m_27301372(mouseX, mouseY, button);
    }

    @Override
    public void m_53520780() {
        this.field.m_85307449();
    }

    @Override
    public void m_93956703(int mouseX, int mouseY, float partialTick) {
        this.m_34695786();
        this.m_50067982(this.f_11884601, this.title,
                this.f_05230747 / 2, this.f_07021018 / 2 - 40, 0xFFFFFF);
        this.field.m_30049367();
        super.m_93956703(mouseX, mouseY, partialTick);
    }
}

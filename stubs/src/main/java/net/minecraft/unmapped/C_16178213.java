/*
 * Stand-in for the game's text field (not the real game): one line of text with a length limit,
 * focus, typing and backspace at the end, drawn as a box.
 */
package net.minecraft.unmapped;

import org.lwjgl.input.Keyboard;

public class C_16178213 extends C_29058632 {
    public int f_62122459;
    public int f_90267608;
    private final C_23014920 font;
    private final int width;
    private final int height;
    private String text = "";
    private int maxLength = 32;
    private boolean focused;
    private int ticks;

    public C_16178213(int id, C_23014920 font, int x, int y, int width, int height) {
        this.font = font;
        this.f_62122459 = x;
        this.f_90267608 = y;
        this.width = width;
        this.height = height;
    }

    public void m_59977312(int maxLength) {
        this.maxLength = maxLength;
        m_31911570(text);
    }

    public void m_31911570(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    public String m_79292215() {
        return text;
    }

    public void m_15958311(boolean focused) {
        this.focused = focused;
    }

    public boolean m_88884748() {
        return focused;
    }

    /** Types into the field while focused; true when the key was used. */
    public boolean m_47314154(char typed, int key) {
        if (!focused) return false;
        // Backspace here always removes the last character, and no other key is read; the game's
        // field deletes before its cursor, or a whole word with Ctrl, and also handles arrows,
        // Home, End, Delete and Ctrl+A, C, V and X.
        if (key == Keyboard.KEY_BACK) {
            if (!text.isEmpty()) text = text.substring(0, text.length() - 1);
            return true;
        }
        if (typed >= ' ' && typed != 127 && typed != '§') {
            m_31911570(text + typed);
            return true;
        }
        return false;
    }

    public void m_27301372(int mouseX, int mouseY, int button) {
        focused = mouseX >= f_62122459 && mouseX < f_62122459 + width && mouseY >= f_90267608 && mouseY < f_90267608 + height;
    }

    public void m_85307449() {
        ticks++;
    }

    public void m_30049367() {
        m_57734177(f_62122459 - 1, f_90267608 - 1, f_62122459 + width + 1, f_90267608 + height + 1, focused ? 0xFFFFFFFF : 0xFFA0A0A0);
        m_57734177(f_62122459, f_90267608, f_62122459 + width, f_90267608 + height, 0xFF000000);
        font.m_27673420(text + (focused && ticks / 6 % 2 == 0 ? "_" : ""), f_62122459 + 4, f_90267608 + (height - 8) / 2, 0xE0E0E0);
    }
}

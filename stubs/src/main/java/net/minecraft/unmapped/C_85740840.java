/*
 * Stand-in for the game's screen base (not the real game): buttons, sizing and layout, and the
 * input handlers. LWJGL mouse and key events are turned into presses, releases, drags and typed
 * keys in scaled coordinates; the modifier queries read the key state kept from the key events
 * dispatched here.
 */
package net.minecraft.unmapped;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

public class C_85740840 extends C_29058632 {
    private static final Set<Integer> HELD = new HashSet<>();

    public Minecraft f_78495264;
    public int f_05230747;
    public int f_07021018;
    protected List<C_85125467> f_78519977 = new ArrayList<>();
    protected C_23014920 f_11884601;
    private int dragButton = -1;
    private long pressTime;

    /** Sets the game and the size, then lays the screen out. */
    public void init(Minecraft minecraft, int width, int height) {
        this.f_78495264 = minecraft;
        this.f_11884601 = minecraft.f_21497584;
        this.f_05230747 = width;
        this.f_07021018 = height;
        this.f_78519977.clear();
        this.m_41805697();
    }

    /** The resize hook. */
    public void m_95528742(Minecraft minecraft, int width, int height) {
        init(minecraft, width, height);
    }

    public void m_41805697() {
    }

    public void m_47002234() {
    }

    public void m_53520780() {
    }

    public void m_93956703(int mouseX, int mouseY, float partialTick) {
        for (C_85125467 button : f_78519977) button.draw(f_78495264, mouseX, mouseY);
    }

    protected void m_30778170(C_85125467 button) {
    }

    protected void m_29116903(char typed, int key) {
        if (key == Keyboard.KEY_ESCAPE) f_78495264.m_52715402(null);
    }

    protected void m_23755539(int mouseX, int mouseY, int button) {
        if (button != 0) return;
        for (C_85125467 candidate : List.copyOf(f_78519977)) {
            if (candidate.visible && candidate.f_89460239 && candidate.isInside(mouseX, mouseY)) m_30778170(candidate);
        }
    }

    protected void m_47537840(int mouseX, int mouseY, int button) {
    }

    protected void m_52921597(int mouseX, int mouseY, int button, long timeSinceLastClick) {
    }

    /** Turns the current LWJGL mouse event into a press, release or drag. */
    public void m_29921564() {
        int x = Mouse.getEventX() * f_05230747 / f_78495264.f_31800787;
        int y = f_07021018 - Mouse.getEventY() * f_07021018 / f_78495264.f_74192110 - 1;
        int button = Mouse.getEventButton();
        if (Mouse.getEventButtonState()) {
            dragButton = button;
            pressTime = Minecraft.m_55160953();
            m_23755539(x, y, button);
        } else if (button != -1) {
            dragButton = -1;
            m_47537840(x, y, button);
        } else if (dragButton != -1 && pressTime > 0) {
            m_52921597(x, y, dragButton, Minecraft.m_55160953() - pressTime);
        }
    }

    /** Turns the current LWJGL key event into a typed key. */
    public void handleKeyboardInput() {
        dispatchKey(Keyboard.getEventCharacter(), Keyboard.getEventKey(), Keyboard.getEventKeyState());
    }

    /** Records the key's state and passes a press on to the screen. */
    public void dispatchKey(char typed, int key, boolean down) {
        if (down) HELD.add(key);
        else HELD.remove(key);
        if (down) m_29116903(typed, key);
    }

    public static boolean m_74343108() {
        return HELD.contains(Keyboard.KEY_LCONTROL) || HELD.contains(Keyboard.KEY_RCONTROL)
                || HELD.contains(Keyboard.KEY_LMETA) || HELD.contains(Keyboard.KEY_RMETA);
    }

    public static boolean m_31868779() {
        return HELD.contains(Keyboard.KEY_LSHIFT) || HELD.contains(Keyboard.KEY_RSHIFT);
    }

    public static boolean m_15599694() {
        return HELD.contains(Keyboard.KEY_LMENU) || HELD.contains(Keyboard.KEY_RMENU);
    }

    public static void m_80874759(String text) {
        try {
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
        } catch (Exception ignored) {
        }
    }

    /** The dark background behind a screen. */
    public void m_34695786() {
        m_57734177(0, 0, f_05230747, f_07021018, 0xC0101010);
    }

    /** The options background. */
    public void m_28963996(int offset) {
        m_57734177(0, 0, f_05230747, f_07021018, 0xFF202020);
    }

    /** A tooltip beside the cursor. */
    public void m_56774112(String text, int mouseX, int mouseY) {
        int width = f_11884601.m_09235706(text);
        m_57734177(mouseX + 8, mouseY - 16, mouseX + 16 + width, mouseY - 4, 0xF0100010);
        f_11884601.m_27673420(text, mouseX + 12, mouseY - 14, 0xFFFFFF);
    }
}

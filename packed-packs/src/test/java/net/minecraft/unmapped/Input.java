package net.minecraft.unmapped;

/** Passes mouse input to any screen's own handlers, as the game's input loop does. */
public final class Input {
    private Input() {
    }

    public static void press(C_85740840 screen, int x, int y, int button) {
        screen.m_23755539(x, y, button);
    }

    public static void drag(C_85740840 screen, int x, int y, int button) {
        screen.m_52921597(x, y, button, 100L);
    }

    public static void release(C_85740840 screen, int x, int y, int button) {
        screen.m_47537840(x, y, button);
    }
}

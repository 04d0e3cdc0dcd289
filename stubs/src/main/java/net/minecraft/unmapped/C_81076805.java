/*
 * Stand-in for a row of the game's resource-pack screen (not the real game): a click on its icon
 * moves it right, left, up or down, each only where its check allows.
 */
package net.minecraft.unmapped;

import java.util.List;

public abstract class C_81076805 {
    protected final C_80955943 f_50933290;

    protected C_81076805(C_80955943 screen) {
        this.f_50933290 = screen;
    }

    public abstract String name();

    /** False for the built-in default pack, which never moves. */
    protected boolean movable() {
        return true;
    }

    private boolean selected() {
        return f_50933290.selected().contains(this);
    }

    /** May leave the selected list. */
    protected boolean m_94255227() {
        return movable() && selected();
    }

    /** May move up; false at the top. */
    protected boolean m_89017177() {
        List<C_81076805> list = f_50933290.m_20463292(this);
        int index = list.indexOf(this);
        return movable() && selected() && index > 0;
    }

    /** May move down; false at the bottom. */
    protected boolean m_72617138() {
        List<C_81076805> list = f_50933290.m_20463292(this);
        int index = list.indexOf(this);
        return movable() && selected() && index >= 0 && index < list.size() - 1 && list.get(index + 1).movable();
    }

    /** A click at (x, y) inside the 32x32 icon. */
    public void click(int x, int y) {
        List<C_81076805> list = f_50933290.m_20463292(this);
        int index = list.indexOf(this);
        if (!selected()) {
            if (movable()) f_50933290.move(this, f_50933290.selected(), 0);
        } else if (x < 16) {
            if (m_94255227()) f_50933290.move(this, f_50933290.available(), 0);
        } else if (y < 16) {
            if (m_89017177()) f_50933290.move(this, list, index - 1);
        } else if (m_72617138()) {
            f_50933290.move(this, list, index + 1);
        }
    }
}

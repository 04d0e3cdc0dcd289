/*
 * Stand-in for the game's resource-pack screen (not the real game): available packs on the left,
 * selected packs on the right with the built-in default pack at the bottom. Done writes the
 * selected packs to the repository and the settings, reloads resources and returns to the parent.
 */
package net.minecraft.unmapped;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.tomgirl.pylon.Platform;

public class C_80955943 extends C_85740840 {
    public static final int ROW_HEIGHT = 36;
    public static final int TOP = 32;

    private final C_85740840 f_12761844;
    private List<C_81076805> f_32006177;
    private List<C_81076805> f_45146303;

    public C_80955943(C_85740840 parent) {
        this.f_12761844 = parent;
    }

    @Override
    public void m_41805697() {
        f_78519977.add(new C_85125467(2, f_05230747 / 2 - 154, f_07021018 - 48, 150, 20, C_38554624.m_54126296("resourcePack.openFolder")));
        f_78519977.add(new C_85125467(1, f_05230747 / 2 + 4, f_07021018 - 48, 150, 20, C_38554624.m_54126296("gui.done")));
        if (f_32006177 == null) {
            f_32006177 = new ArrayList<>();
            f_45146303 = new ArrayList<>();
            C_02398648 repository = f_78495264.m_21067396();
            repository.m_62580839();
            List<C_02398648.C_53553981> available = new ArrayList<>(repository.m_08797075());
            available.removeAll(repository.m_23972443());
            for (C_02398648.C_53553981 pack : available) f_32006177.add(new C_91787686(this, pack));
            for (C_02398648.C_53553981 pack : repository.m_23972443().reversed()) f_45146303.add(new C_91787686(this, pack));
            f_45146303.add(new C_07219440(this));
        }
    }

    public List<C_81076805> available() {
        return f_32006177;
    }

    public List<C_81076805> selected() {
        return f_45146303;
    }

    /** The list holding the row. */
    public List<C_81076805> m_20463292(C_81076805 row) {
        return f_45146303.contains(row) ? f_45146303 : f_32006177;
    }

    void move(C_81076805 row, List<C_81076805> to, int index) {
        m_20463292(row).remove(row);
        to.add(Math.min(index, to.size()), row);
    }

    /** The row at the point, or null. */
    public C_81076805 rowAt(int mouseX, int mouseY) {
        List<C_81076805> list = mouseX < f_05230747 / 2 ? f_32006177 : f_45146303;
        // Rows are laid out without scrolling, so rows below the bottom of the screen are drawn
        // off screen and can't be clicked; the game's pack lists scroll.
        int index = Math.floorDiv(mouseY - TOP, ROW_HEIGHT);
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    @Override
    protected void m_23755539(int mouseX, int mouseY, int button) {
        super.m_23755539(mouseX, mouseY, button);
        C_81076805 row = button == 0 ? rowAt(mouseX, mouseY) : null;
        int left = mouseX < f_05230747 / 2 ? f_05230747 / 2 - 204 : f_05230747 / 2 + 4;
        int x = mouseX - left - 2;
        int y = Math.floorMod(mouseY - TOP, ROW_HEIGHT) - 2;
        if (row != null && x >= 0 && x < 32 && y >= 0 && y < 32) row.click(x, y);
    }

    @Override
    protected void m_30778170(C_85125467 button) {
        if (button.f_92999450 == 2) {
            Platform.CURRENT.open(f_78495264.m_21067396().m_08141491().toURI().toString());
        } else if (button.f_92999450 == 1) {
            // This stub saves the settings and reloads on every Done; the game does so only after
            // a pack was moved between the lists.
            List<C_02398648.C_53553981> packs = new ArrayList<>();
            for (C_81076805 row : f_45146303) {
                if (row instanceof C_91787686 pack) packs.add(pack.m_87276799());
            }
            Collections.reverse(packs);
            C_02398648 repository = f_78495264.m_21067396();
            repository.m_59621098(packs);
            C_76792751 settings = f_78495264.f_58088711;
            settings.f_07752680.clear();
            settings.f_66893237.clear();
            for (C_02398648.C_53553981 pack : repository.m_23972443()) {
                settings.f_07752680.add(pack.m_46157105());
                if (pack.m_91401341() != 1) settings.f_66893237.add(pack.m_46157105());
            }
            settings.m_18664673();
            f_78495264.m_16950819();
            f_78495264.m_52715402(f_12761844);
        }
    }

    @Override
    public void m_93956703(int mouseX, int mouseY, float partialTick) {
        m_28963996(0);
        m_50067982(f_11884601, C_38554624.m_54126296("resourcePack.title"), f_05230747 / 2, 16, 0xFFFFFF);
        for (List<C_81076805> list : List.of(f_32006177, f_45146303)) {
            int left = list == f_32006177 ? f_05230747 / 2 - 204 : f_05230747 / 2 + 4;
            for (int i = 0; i < list.size(); i++) {
                int top = TOP + i * ROW_HEIGHT;
                m_57734177(left, top, left + 200, top + ROW_HEIGHT - 2, 0x80000000);
                m_57734177(left + 2, top + 2, left + 34, top + 34, 0xFF606060);
                f_11884601.m_27673420(list.get(i).name(), left + 36, top + 3, 0xFFFFFF);
            }
        }
        super.m_93956703(mouseX, mouseY, partialTick);
    }
}

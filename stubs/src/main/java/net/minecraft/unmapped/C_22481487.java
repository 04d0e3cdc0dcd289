/* Stand-in for the game's yes/no screen (not the real game): Yes and No call the callback back. */
package net.minecraft.unmapped;

public class C_22481487 extends C_85740840 {
    private final C_51230466 callback;
    public final String title;
    public final String message;
    private final int id;

    public C_22481487(C_51230466 callback, String title, String message, int id) {
        this.callback = callback;
        this.title = title;
        this.message = message;
        this.id = id;
    }

    @Override
    public void m_41805697() {
        f_78519977.add(new C_85125467(0, f_05230747 / 2 - 155, f_07021018 / 6 + 96, 150, 20, C_38554624.m_54126296("gui.yes")));
        f_78519977.add(new C_85125467(1, f_05230747 / 2 + 5, f_07021018 / 6 + 96, 150, 20, C_38554624.m_54126296("gui.no")));
    }

    @Override
    protected void m_30778170(C_85125467 button) {
        callback.m_60132208(button.f_92999450 == 0, id);
    }

    @Override
    public void m_93956703(int mouseX, int mouseY, float partialTick) {
        m_34695786();
        m_50067982(f_11884601, title, f_05230747 / 2, 70, 0xFFFFFF);
        // The message stays one unwrapped line here; the game wraps it to the screen width less
        // 50.
        m_50067982(f_11884601, message, f_05230747 / 2, 90, 0xFFFFFF);
        super.m_93956703(mouseX, mouseY, partialTick);
    }
}

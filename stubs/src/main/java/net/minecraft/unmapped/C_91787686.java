/* Stand-in for a pack row of the game's resource-pack screen (not the real game). */
package net.minecraft.unmapped;

public class C_91787686 extends C_81076805 {
    private final C_02398648.C_53553981 pack;

    public C_91787686(C_80955943 screen, C_02398648.C_53553981 pack) {
        super(screen);
        this.pack = pack;
    }

    public C_02398648.C_53553981 m_87276799() {
        return pack;
    }

    @Override
    public String name() {
        return pack.m_46157105();
    }
}

/* Stand-in for the game's yes/no callback (not the real game). */
package net.minecraft.unmapped;

@FunctionalInterface
public interface C_51230466 {
    void m_60132208(boolean confirmed, int id);
}

/* Stand-in for the game's GL state manager (not the real game): plain GL calls. */
package net.minecraft.unmapped;

import org.lwjgl.opengl.GL11;

public final class C_37925375 {
    private C_37925375() {
    }

    public static void m_64365553(float red, float green, float blue, float alpha) {
        GL11.glColor4f(red, green, blue, alpha);
    }

    public static void m_94088189() {
        GL11.glEnable(GL11.GL_BLEND);
    }
}

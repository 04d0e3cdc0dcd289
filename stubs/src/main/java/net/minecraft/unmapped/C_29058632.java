/*
 * Stand-in for the game's drawing helper (not the real game): rectangles are GL quads; textures
 * and text are not drawn.
 */
package net.minecraft.unmapped;

import org.lwjgl.opengl.GL11;

public class C_29058632 {
    public static void m_57734177(int left, int top, int right, int bottom, int color) {
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glColor4f((color >> 16 & 255) / 255.0F, (color >> 8 & 255) / 255.0F, (color & 255) / 255.0F,
                (color >>> 24) / 255.0F);
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glVertex2i(left, bottom);
        GL11.glVertex2i(right, bottom);
        GL11.glVertex2i(right, top);
        GL11.glVertex2i(left, top);
        GL11.glEnd();
    }

    /** Draws part of the bound texture; textures are not drawn here. */
    public static void m_38144770(int x, int y, float u, float v, int width, int height, float textureWidth,
            float textureHeight) {
    }

    public void m_50067982(C_23014920 font, String text, int x, int y, int color) {
        font.m_27673420(text, x - font.m_09235706(text) / 2.0F, y, color);
    }
}

/* Stand-in for the game's button (not the real game): a grey rectangle, hovered as of its last draw. */
package net.minecraft.unmapped;

import net.minecraft.client.Minecraft;

/**
 * Draws the button as a black-bordered flat rectangle with centered text, shaded by its enabled
 * and hovered state, where the game draws a textured button instead.
 */
public class C_85125467 extends C_29058632 {
    public int f_92999450;
    public int f_99054304;
    public int f_24716782;
    public String f_35112386;
    public boolean f_89460239 = true;
    public boolean visible = true;
    private final int width;
    private final int height;
    private boolean hovered;

    public C_85125467(int id, int x, int y, int width, int height, String message) {
        this.f_92999450 = id;
        this.f_99054304 = x;
        this.f_24716782 = y;
        this.width = width;
        this.height = height;
        this.f_35112386 = message;
    }

    public int m_28570376() {
        return width;
    }

    public boolean m_26949167() {
        return hovered;
    }

    public boolean isInside(int mouseX, int mouseY) {
        return mouseX >= f_99054304 && mouseY >= f_24716782 && mouseX < f_99054304 + width && mouseY < f_24716782 + height;
    }

    public void draw(Minecraft minecraft, int mouseX, int mouseY) {
        if (!visible) return;
        hovered = isInside(mouseX, mouseY);
        int color = !f_89460239 ? 0xFF303030 : hovered ? 0xFF8080A0 : 0xFF606060;
        m_57734177(f_99054304, f_24716782, f_99054304 + width, f_24716782 + height, 0xFF000000);
        m_57734177(f_99054304 + 1, f_24716782 + 1, f_99054304 + width - 1, f_24716782 + height - 1, color);
        m_50067982(minecraft.f_21497584, f_35112386, f_99054304 + width / 2, f_24716782 + (height - 8) / 2, 0xE0E0E0);
    }
}

/* Stand-in for the game's scaled resolution (not the real game): the largest scale that keeps 320x240. */
package net.minecraft.unmapped;

import net.minecraft.client.Minecraft;

public class C_43718703 {
    private final int scale;
    public final int width;
    public final int height;

    public C_43718703(Minecraft minecraft) {
        int scale = 1;
        while (minecraft.f_31800787 / (scale + 1) >= 320 && minecraft.f_74192110 / (scale + 1) >= 240) scale++;
        this.scale = scale;
        this.width = (int) Math.ceil(minecraft.f_31800787 / (double) scale);
        this.height = (int) Math.ceil(minecraft.f_74192110 / (double) scale);
    }

    public int m_51467571() {
        return scale;
    }
}

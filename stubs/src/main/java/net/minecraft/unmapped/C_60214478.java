/* Stand-in for the game's built-in default pack (not the real game): a blank icon. */
package net.minecraft.unmapped;

import java.awt.image.BufferedImage;

public class C_60214478 implements C_81137139 {
    @Override
    public BufferedImage m_56983715() {
        return new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
    }
}

/* Stand-in for the game's resource pack interface (not the real game). */
package net.minecraft.unmapped;

import java.awt.image.BufferedImage;
import java.io.IOException;

public interface C_81137139 {
    /** The pack's icon. */
    BufferedImage m_56983715() throws IOException;
}

/* Stand-in for the game's dynamic texture (not the real game): holds the image it was made from. */
package net.minecraft.unmapped;

import java.awt.image.BufferedImage;

public class C_66554568 {
    public final BufferedImage image;

    public C_66554568(BufferedImage image) {
        this.image = image;
    }
}

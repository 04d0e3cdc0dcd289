/* Stand-in for the game's file resource pack (not the real game): named files of one pack file. */
package net.minecraft.unmapped;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public abstract class C_86148239 implements C_81137139 {
    protected final java.io.File f_39270942;

    protected C_86148239(java.io.File file) {
        this.f_39270942 = file;
    }

    public abstract InputStream m_32064190(String name) throws IOException;

    @Override
    public BufferedImage m_56983715() throws IOException {
        try (InputStream in = m_32064190("pack.png")) {
            return ImageIO.read(in);
        }
    }

    public void close() {
    }
}

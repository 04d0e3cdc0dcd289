/* Stand-in for the game's folder resource pack (not the real game). */
package net.minecraft.unmapped;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class C_22489972 extends C_86148239 {
    public C_22489972(File file) {
        super(file);
    }

    @Override
    public InputStream m_32064190(String name) throws IOException {
        return new FileInputStream(new File(f_39270942, name));
    }
}

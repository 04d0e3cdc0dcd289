/* Stand-in for the game's zip resource pack (not the real game). */
package net.minecraft.unmapped;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class C_14485255 extends C_86148239 {
    private ZipFile zip;

    public C_14485255(File file) {
        super(file);
    }

    @Override
    public InputStream m_32064190(String name) throws IOException {
        if (zip == null) zip = new ZipFile(f_39270942);
        ZipEntry entry = zip.getEntry(name);
        if (entry == null) throw new FileNotFoundException(f_39270942 + "!" + name);
        return zip.getInputStream(entry);
    }

    @Override
    public void close() {
        try {
            if (zip != null) zip.close();
        } catch (IOException ignored) {
        }
        zip = null;
    }
}

/*
 * Stand-in for the game's resource pack repository (not the real game): the packs found in the
 * packs folder, each read once, and the enabled ones, taken from the settings at start.
 */
package net.minecraft.unmapped;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class C_02398648 {
    private final File f_30799771;
    public final C_81137139 f_03305748;
    private List<C_53553981> f_12187650 = new ArrayList<>();
    private List<C_53553981> f_99546701 = new ArrayList<>();

    public C_02398648(File packsDir, C_81137139 defaultPack, C_76792751 settings) {
        this.f_30799771 = packsDir;
        this.f_03305748 = defaultPack;
        packsDir.mkdirs();
        this.m_62580839();
        for (String id : settings.f_07752680) {
            for (C_53553981 pack : this.f_12187650) {
                if (pack.m_46157105().equals(id)) {
                    this.f_99546701.add(pack);
                    break;
                }
            }
        }
    }

    /** The pack files directly in the packs folder: zips and folders with a pack.mcmeta. */
    public List<File> m_30972366() {
        File[] files = f_30799771.listFiles(file -> file.isFile() && file.getName().endsWith(".zip")
                || file.isDirectory() && new File(file, "pack.mcmeta").isFile());
        return files == null ? new ArrayList<>() : new ArrayList<>(List.of(files));
    }

    /** Rescans: known packs are kept, new ones are read, vanished ones are closed and dropped. */
    public void m_62580839() {
        List<C_53553981> found = new ArrayList<>();
        for (File file : this.m_30972366()) {
            C_53553981 pack = new C_53553981(file);
            if (!this.f_12187650.contains(pack)) {
                try {
                    pack.m_43595052();
                    found.add(pack);
                } catch (Exception e) {
                    pack.m_85146665();
                }
            } else {
                int index = this.f_12187650.indexOf(pack);
                if (index > -1) found.add(this.f_12187650.get(index));
            }
        }
        this.f_12187650.removeAll(found);
        for (C_53553981 vanished : this.f_12187650) vanished.m_85146665();
        this.f_12187650 = found;
    }

    public List<C_53553981> m_08797075() {
        return Collections.unmodifiableList(f_12187650);
    }

    public List<C_53553981> m_23972443() {
        return Collections.unmodifiableList(f_99546701);
    }

    public void m_59621098(List<C_53553981> packs) {
        f_99546701.clear();
        f_99546701.addAll(packs);
    }

    public File m_08141491() {
        return f_30799771;
    }

    /** One pack file; equal to another by toString(). */
    public class C_53553981 {
        private final File f_17750045;
        private C_86148239 pack;
        private JsonObject metadata;
        private BufferedImage f_26532153;
        private C_22168528 f_14851712;

        public C_53553981(File file) {
            this.f_17750045 = file;
        }

        /** Opens the pack and reads its pack.mcmeta, then its icon. */
        public void m_43595052() throws IOException {
            this.pack = f_17750045.isDirectory() ? new C_22489972(f_17750045) : new C_14485255(f_17750045);
            try (InputStream in = this.pack.m_32064190("pack.mcmeta")) {
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                this.metadata = json.getAsJsonObject("pack");
                if (this.metadata == null) throw new IOException("No pack section in " + f_17750045);
            } catch (IllegalStateException | com.google.gson.JsonParseException e) {
                throw new IOException(e);
            }
            C_81137139 resources = this.pack;
            try {
                this.f_26532153 = resources.m_56983715();
            } catch (IOException ignored) {
            }
        }

        public C_86148239 pack() {
            return pack;
        }

        public String m_46157105() {
            return f_17750045.getName();
        }

        public String m_29195402() {
            JsonElement description = metadata.get("description");
            return description == null ? "" : description.isJsonPrimitive() ? description.getAsString() : description.toString();
        }

        public int m_91401341() {
            return metadata.get("pack_format").getAsInt();
        }

        /** Binds the pack's icon, made into a texture on first use. */
        public void m_02283218(C_82920792 textures) {
            if (this.f_14851712 == null) {
                BufferedImage icon = this.f_26532153;
                // The default pack's icon is fetched here at first bind, and a blank 16x16 image
                // is used if that fails; the game takes the default icon while reading the pack
                // and has no blank fallback.
                if (icon == null) {
                    try {
                        icon = f_03305748.m_56983715();
                    } catch (IOException e) {
                        icon = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
                    }
                }
                this.f_14851712 = textures.m_87114534("texturepackicon", new C_66554568(icon));
            }
            textures.m_69671809(this.f_14851712);
        }

        public void m_85146665() {
            if (pack != null) pack.close();
        }

        @Override
        public boolean equals(Object other) {
            return this == other || other instanceof C_53553981 entry && toString().equals(entry.toString());
        }

        @Override
        public int hashCode() {
            return toString().hashCode();
        }

        @Override
        public String toString() {
            return f_17750045.getName() + ":" + (f_17750045.isDirectory() ? "folder" : "zip") + ":" + f_17750045.lastModified();
        }
    }
}

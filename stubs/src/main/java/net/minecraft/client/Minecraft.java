/*
 * Stand-in for the game (not the real game): the settings, the resource pack repository over
 * gameDir/resourcepacks, a plain font renderer and texture manager, an LWJGL window, the current
 * screen and the frame loop. main starts it and opens the game's resource-pack screen.
 */
package net.minecraft.client;

import java.io.File;
import java.io.InputStream;

import net.minecraft.unmapped.C_02398648;
import net.minecraft.unmapped.C_23014920;
import net.minecraft.unmapped.C_43718703;
import net.minecraft.unmapped.C_60214478;
import net.minecraft.unmapped.C_76792751;
import net.minecraft.unmapped.C_80955943;
import net.minecraft.unmapped.C_82920792;
import net.minecraft.unmapped.C_85740840;

import org.apache.logging.log4j.LogManager;
import org.lwjgl.LWJGLException;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;

public class Minecraft {
    private static Minecraft instance;

    public final File gameDir;
    public final C_76792751 f_58088711;
    private final C_02398648 repository;
    public final C_23014920 f_21497584 = new C_23014920();
    private final C_82920792 textures = new C_82920792();
    public int f_31800787 = 854;
    public int f_74192110 = 480;
    public C_85740840 f_70816363;
    private long lastTick = m_55160953();

    public Minecraft(File gameDir) throws LWJGLException {
        instance = this;
        this.gameDir = gameDir;
        gameDir.mkdirs();
        this.f_58088711 = new C_76792751(gameDir);
        Display.setDisplayMode(new DisplayMode(f_31800787, f_74192110));
        Display.setTitle("Minecraft 1.8.9 (stand-in)");
        Display.setResizable(true);
        Display.create();
        this.repository = new C_02398648(new File(gameDir, "resourcepacks"), new C_60214478(), f_58088711);
    }

    public static void main(String[] args) throws Exception {
        Minecraft minecraft = new Minecraft(new File(args.length > 0 ? args[0] : "run"));
        minecraft.m_52715402(new C_80955943(null));
        while (!Display.isCloseRequested() && minecraft.f_70816363 != null) minecraft.m_67975642();
        Display.destroy();
    }

    public static Minecraft m_20213497() {
        return instance;
    }

    public static long m_55160953() {
        return System.nanoTime() / 1_000_000L;
    }

    public C_02398648 m_21067396() {
        return repository;
    }

    public C_82920792 m_65924382() {
        return textures;
    }

    /** Switches screens: the old one is told it closes, the new one is sized and laid out. */
    public void m_52715402(C_85740840 screen) {
        if (this.f_70816363 != null) this.f_70816363.m_47002234();
        // A null screen is simply stored in this stub, which ends main's loop; the game instead
        // opens its main menu when no world is loaded.
        this.f_70816363 = screen;
        if (screen != null) {
            C_43718703 scaled = new C_43718703(this);
            screen.init(this, scaled.width, scaled.height);
        }
    }

    /** Reloads resources: reads each enabled pack's pack.mcmeta through its pack object. */
    public void m_16950819() {
        for (C_02398648.C_53553981 pack : repository.m_23972443()) {
            try (InputStream in = pack.pack().m_32064190("pack.mcmeta")) {
                in.readAllBytes();
            } catch (Exception e) {
                LogManager.getLogger("minecraft").warn("Failed to read pack.mcmeta of {}", pack.m_46157105(), e);
            }
        }
    }

    /** One frame: input, ticks (20 a second), drawing. */
    public void m_67975642() {
        if (Display.wasResized()) {
            f_31800787 = Display.getWidth();
            f_74192110 = Display.getHeight();
            if (f_70816363 != null) {
                C_43718703 scaled = new C_43718703(this);
                f_70816363.m_95528742(this, scaled.width, scaled.height);
            }
        }
        while (Mouse.next()) if (f_70816363 != null) f_70816363.m_29921564();
        while (Keyboard.next()) if (f_70816363 != null) f_70816363.handleKeyboardInput();
        long now = m_55160953();
        // Every missed 50 ms tick runs here with no cap, so a long stall runs them all in one
        // frame; the game's timer runs at most ten ticks a frame.
        for (; now - lastTick >= 50; lastTick += 50) if (f_70816363 != null) f_70816363.m_53520780();

        C_43718703 scaled = new C_43718703(this);
        GL11.glViewport(0, 0, f_31800787, f_74192110);
        GL11.glClearColor(0, 0, 0, 1);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
        GL11.glMatrixMode(GL11.GL_PROJECTION);
        GL11.glLoadIdentity();
        GL11.glOrtho(0, scaled.width, scaled.height, 0, -1, 1);
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glLoadIdentity();
        if (f_70816363 != null) {
            int mouseX = Mouse.getX() * scaled.width / f_31800787;
            int mouseY = scaled.height - Mouse.getY() * scaled.height / f_74192110 - 1;
            f_70816363.m_93956703(mouseX, mouseY, (now - lastTick) / 50.0F);
        }
        Display.update();
        Display.sync(60);
    }
}

/*
 * Shared base for the screen tests. start creates the game only when m_20213497 returns null, so
 * later test classes reuse the running instance, and reset runs before each test to empty the
 * resourcepacks folder, the config folder, options.txt and cached state. Tests build packs on disk
 * with pack and zip, get the mod's screen from open, and then act only through simulated input:
 * click, row, arrow and menu send mouse events at computed coordinates, while key, hold and type
 * send key events. get, set and invoke reach private fields and methods by reflection.
 */
package io.github.alrefen.packed_packs.gui.screens;

import static org.junit.jupiter.api.Assumptions.assumeTrue;

import io.github.alrefen.packed_packs.Folders;
import io.github.alrefen.packed_packs.gui.components.Entry;
import io.github.alrefen.packed_packs.gui.components.PackList;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.unmapped.C_02398648;
import net.minecraft.unmapped.C_80955943;
import net.minecraft.unmapped.C_85125467;
import net.minecraft.unmapped.C_85740840;
import net.minecraft.unmapped.Input;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.lwjgl.input.Keyboard;

/** Starts the stand-in game once (with its window) and gives each test an empty game directory. */
abstract class GameTest {
    /**
     * dir is the loader's game directory and packs its resourcepacks folder; all subclasses share
     * these.
     */
    static Minecraft mc;
    static File dir;
    static File packs;

    @BeforeAll
    static void start() throws Exception {
        // On other CPU architectures the class is skipped rather than failed.
        assumeTrue(System.getProperty("os.arch").matches("amd64|x86_64|x86|i386"), "LWJGL 2 has x86 natives only");
        dir = FabricLoader.getInstance().getGameDir().toFile();
        packs = new File(dir, "resourcepacks");
        // The directory is wiped only before the first creation; later test classes keep the
        // existing instance and its directory.
        if (Minecraft.m_20213497() == null) {
            FileUtils.deleteDirectory(dir);
            new Minecraft(dir);
        }
        mc = Minecraft.m_20213497();
    }

    @BeforeEach
    void reset() throws Exception {
        mc.m_52715402(null);
        // cleanDirectory keeps resourcepacks itself but removes everything in it, and the config
        // folder and options.txt go too, so no saved state reaches the next test.
        FileUtils.cleanDirectory(packs);
        FileUtils.deleteDirectory(new File(dir, "config"));
        Files.deleteIfExists(new File(dir, "options.txt").toPath());
        mc.f_58088711.f_07752680.clear();
        mc.f_58088711.f_66893237.clear();
        Folders.expire();
        repository().m_59621098(new ArrayList<>());
        // Nulling the private static instance fields makes Config.get and DevConfig.get load again
        // from the now-empty config folder; DevConfig.load then falls back to defaults because the
        // file is missing.
        for (String type : List.of("config.Config", "config.DevConfig")) {
            set(Class.forName("io.github.alrefen.packed_packs." + type), null, "instance", null);
        }
    }

    static C_02398648 repository() {
        return mc.m_21067396();
    }

    static File pack(String id, int format) throws IOException {
        return pack(packs, id, format);
    }

    /**
     * The id may contain slashes, and mkdirs creates every parent, which is how tests make nested
     * packs such as f/a; the description is the id itself.
     */
    static File pack(File root, String id, int format) throws IOException {
        File pack = new File(root, id);
        pack.mkdirs();
        Files.writeString(new File(pack, "pack.mcmeta").toPath(),
                "{\"pack\":{\"pack_format\":" + format + ",\"description\":\"" + id + "\"}}");
        return pack;
    }

    /**
     * The id is the file name inside packs, so callers add the .zip extension themselves; the
     * archive holds only pack.mcmeta.
     */
    static File zip(String id, int format) throws IOException {
        File zip = new File(packs, id);
        zip.getParentFile().mkdirs();
        try (var out = new ZipOutputStream(Files.newOutputStream(zip.toPath()))) {
            out.putNextEntry(new ZipEntry("pack.mcmeta"));
            out.write(("{\"pack\":{\"pack_format\":" + format + ",\"description\":\"zip\"}}").getBytes());
        }
        return zip;
    }

    static PackedPacksScreen open() {
        mc.m_52715402(new C_80955943(null));
        // The cast fails unless f_70816363 is a PackedPacksScreen after the call.
        return (PackedPacksScreen) mc.f_70816363;
    }

    static List<String> enabledIds() {
        return repository().m_23972443().stream().map(C_02398648.C_53553981::m_46157105).toList();
    }

    static PackList list(PackedPacksScreen screen, String name) {
        return get(screen, name);
    }

    /**
     * name is a private field of the screen, such as available or selected, read by reflection;
     * view gives the rows as shown, including .. and folder rows.
     */
    static List<String> rows(PackedPacksScreen screen, String name) {
        return list(screen, name).view().stream().map(entry -> entry.id).toList();
    }

    static List<String> ids(List<Entry> entries) {
        return entries.stream().map(entry -> entry.id).toList();
    }

    static C_85125467 button(C_85740840 screen, int id) {
        List<C_85125467> buttons = get(screen, "f_78519977");
        // Throws if no button in the screen's f_78519977 list has that f_92999450 value.
        return buttons.stream().filter(button -> button.f_92999450 == id).findFirst().orElseThrow();
    }

    /** Presses and releases the left button on a game button. */
    static void press(C_85740840 screen, int id) {
        C_85125467 button = button(screen, id);
        // Clicks one pixel past the button's f_99054304 and f_24716782.
        click(screen, button.f_99054304 + 1, button.f_24716782 + 1, 0);
    }

    static void click(C_85740840 screen, int x, int y, int button) {
        Input.press(screen, x, y, button);
        Input.release(screen, x, y, button);
    }

    static void row(PackedPacksScreen screen, PackList list, int index, int button) {
        // Clicks 60 pixels in from the list's left edge and 10 below the row's top; tests call it
        // twice with button 0 to open a folder and with button 1 before menu.
        click(screen, list.x + 60, list.rowTop(index) + 10, button);
    }

    /** Clicks a row's icon at (x, y) inside it: its arrows. */
    static void arrow(PackedPacksScreen screen, PackList list, int index, int x, int y) {
        // Offsets count from 2 pixels inside the row's top-left corner; in these tests (8, 8)
        // moves a pack to the other list and (24, 24) moves it down one place.
        click(screen, list.x + 2 + x, list.rowTop(index) + 2 + y, 0);
    }

    /** Clicks the item of the open menu whose label starts with the text. */
    static void menu(PackedPacksScreen screen, String label) throws ReflectiveOperationException {
        Object menu = get(screen, "menu");
        List<String> labels = get(menu, "labels");
        // When nothing matches, the failure lists every label; when several labels share the
        // prefix, the first one wins.
        int index = labels.indexOf(labels.stream().filter(item -> item.startsWith(label)).findFirst().orElseThrow(() -> new AssertionError(labels)));
        int x = (int) invoke(menu, "left") + 2;
        // Items are taken as 12 pixels tall from the menu's top, and the click lands 2 pixels
        // inside the item.
        int y = (int) invoke(menu, "top") + index * 12 + 2;
        click(screen, x, y, 0);
    }

    static Object invoke(Object object, String name) throws ReflectiveOperationException {
        var method = object.getClass().getDeclaredMethod(name);
        method.setAccessible(true);
        return method.invoke(object);
    }

    /** Replaces the text of the open prompt and presses Enter. */
    static void type(String text) {
        // Forty backspaces clear the prompt, so any longer existing text would keep its start;
        // each character is then sent with key code 0.
        for (int i = 0; i < 40; i++) key(Keyboard.KEY_BACK);
        for (char typed : text.toCharArray()) key(0, typed);
        key(Keyboard.KEY_RETURN);
    }

    static void key(int key) {
        key(key, (char) 0);
    }

    /** Presses a key while holding a modifier. */
    static void key(int modifier, int key) {
        hold(modifier, () -> key(key));
    }

    static void hold(int modifier, Runnable action) {
        // Key-down and key-up events for the modifier wrap the action; if the action throws, the
        // key-up is never sent.
        mc.f_70816363.dispatchKey((char) 0, modifier, true);
        action.run();
        mc.f_70816363.dispatchKey((char) 0, modifier, false);
    }

    static void key(int key, char typed) {
        C_85740840 screen = mc.f_70816363;
        screen.dispatchKey(typed, key, true);
        screen.dispatchKey(typed, key, false);
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object object, String name) {
        try {
            return (T) field(object.getClass(), name).get(object);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Class<?> type, Object object, String name, Object value) throws ReflectiveOperationException {
        field(type, name).set(object, value);
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        // Walks from the given class up through its superclasses, so inherited private fields are
        // found; the first class that declares the name wins.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }
}

/*
 * Scans the main pack folder and any configured extra folders for packs, which are either
 * directories holding a regular pack.mcmeta or regular files ending in ".zip", and records a Stat
 * for each one keyed by its path relative to its root. discover must run first, because it fills
 * the static roots, stats and scanned lists that id, stat, preload, stale and changed all read.
 * preload then caches each pack's pack.mcmeta text in a JSON file keyed by path and modification
 * time, and mcmeta answers from that cache only while both fresh and serving are set. A metadata
 * file inside each folder stores a module flag and a saved child order, which order, setOrder and
 * contents use to lay packs out folder by folder.
 */
package io.github.alrefen.packed_packs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import io.github.alrefen.packed_packs.config.Config;
import io.github.alrefen.packed_packs.config.DevConfig;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryIteratorException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.unmapped.C_02398648;
import net.minecraft.unmapped.C_22168528;
import net.minecraft.unmapped.C_66554568;
import net.minecraft.unmapped.C_76792751;
import net.minecraft.unmapped.C_82920792;

import org.jetbrains.annotations.Nullable;

public final class Folders {
    public static final String META_FILENAME = "packed_packs.folderpack.json";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * A saved id that begins with this prefix is relative to its folder, so for folder "a/" the
     * saved id "relative/b.zip" is normalized to "a/b.zip".
     */
    private static final String RELATIVE_PREFIX = "relative/";
    /**
     * collect only descends while depth < 4, so a pack is found under at most four nested plain
     * folders below a root: root/a/b/c/d/x.zip is reached, but root/a/b/c/d/e/x.zip is not.
     */
    private static final int MAX_DEPTH = 4;
    private static final int MAX_ICON_SIZE = 128;

    /**
     * Folder metadata read on demand by meta and replaced by save; discover clears it so that
     * every rescan reads the files again.
     */
    private static final Map<File, Meta> metas = new HashMap<>();
    private static List<File> roots = List.of();
    private static List<Path> rootPaths = List.of();
    /**
     * Every directory that collect visited; stamp hashes their modification times to notice packs
     * being added or removed.
     */
    private static List<File> scanned = List.of();
    /**
     * Files of packs that were missing from the last loaded call; stamp also hashes their time and
     * size, so editing a failed pack counts as a change.
     */
    private static List<File> failed = List.of();
    /**
     * Background stamp started by changed; it is null when none is pending. discover and loaded
     * reset it so that a result from older lists is never compared against a new baseline.
     */
    private static @Nullable CompletableFuture<Long> probe;
    private static Map<File, Stat> stats = Map.of();
    private static Map<String, Stat> statsById = Map.of();
    /**
     * pack.mcmeta text keyed by cacheKey, loaded lazily by the first preload. An empty string
     * marks a pack whose read failed, and mcmeta returns null for it.
     */
    private static Map<String, String> cache;
    /**
     * Set by preload and cleared by expire; mcmeta serves from the cache only while both this flag
     * and serving are true.
     */
    private static boolean fresh;
    private static boolean serving;
    /**
     * Baseline stamp taken by discover and loaded, which stale and changed compare against.
     */
    private static long scannedStamp;
    private static C_22168528 defaultIcon;

    private Folders() {
    }

    public record Meta(boolean module, List<String> packIds) {
    }

    public record Stat(String id, boolean directory, long lastModified) {
        /**
         * Joins id, kind and time, e.g. id "a/b.zip" for a zip modified at 1000 gives
         * "a/b.zip:zip:1000".
         */
        public String key() {
            return this.id + (this.directory ? ":folder:" : ":zip:") + this.lastModified;
        }
    }

    /**
     * Returns the modification time of a regular pack.mcmeta inside the directory, or -1 when it
     * is missing, is not a regular file or cannot be read; collect treats any value >= 0 as
     * marking a directory pack.
     */
    private static long metaModified(Path directory) {
        try {
            BasicFileAttributes attributes = Files.readAttributes(directory.resolve("pack.mcmeta"), BasicFileAttributes.class);
            return attributes.isRegularFile() ? attributes.lastModifiedTime().toMillis() : -1L;
        } catch (IOException e) {
            return -1L;
        }
    }

    /**
     * Rebuilds the roots and scans them in order. When two packs share an id, the first one found
     * wins, so "x.zip" in both the main folder and an extra folder keeps the main folder's copy.
     * It also clears failed and probe and takes a new baseline stamp, and it returns the pack
     * files in scan order.
     */
    public static List<File> discover(File directory) {
        List<File> folders = new ArrayList<>();
        folders.add(directory);

        for (String path : Config.get().additionalFolders) {
            File folder = new File(path);
            // Configured paths that are not existing directories are skipped silently.
            if (folder.isDirectory()) {
                folders.add(folder);
            }
        }

        roots = folders;
        // Absolute paths are stored so that id can match any file by prefix.
        rootPaths = folders.stream().map(folder -> folder.toPath().toAbsolutePath()).toList();
        metas.clear();

        Map<File, Stat> byFile = new LinkedHashMap<>();
        Map<String, Stat> byId = new HashMap<>();
        // This is a concurrent queue because collect adds to it from parallel stream threads.
        Collection<File> directories = new ConcurrentLinkedQueue<>();

        for (File folder : folders) {
            List<Object> ancestors = new ArrayList<>();
            try {
                // The root's file key seeds the ancestor list, so a link leading back to the root
                // is not followed; when the system gives no key, only the depth limit stops loops.
                Object key = Files.readAttributes(folder.toPath(), BasicFileAttributes.class).fileKey();
                if (key != null) {
                    ancestors.add(key);
                }
            } catch (IOException ignored) {
            }

            for (Map.Entry<File, Stat> pack : collect(folder.toPath(), 0, ancestors, directories)) {
                // putIfAbsent makes the first pack with a given id win, and later duplicates are
                // left out of both maps.
                if (byId.putIfAbsent(pack.getValue().id(), pack.getValue()) == null) {
                    byFile.put(pack.getKey(), pack.getValue());
                }
            }
        }

        stats = byFile;
        scanned = new ArrayList<>(directories);
        statsById = byId;
        failed = List.of();
        probe = null;
        // The baseline uses an empty failed list until loaded reports which packs failed.
        scannedStamp = stamp(scanned, failed);

        return new ArrayList<>(byFile.keySet());
    }

    /**
     * Records the directory, then lists and sorts its children and checks them in parallel. Packs
     * become entries, and plain directories are searched recursively. The parallel stream is
     * ordered, so toList returns entries in sorted order, and that order decides which duplicate
     * id discover keeps.
     */
    private static List<Map.Entry<File, Stat>> collect(Path directory, int depth, List<Object> ancestors, Collection<File> directories) {
        directories.add(directory.toFile());

        List<Path> children = new ArrayList<>();
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(directory)) {
            stream.forEach(children::add);
        } catch (IOException | DirectoryIteratorException e) {
            PackedPacks.LOGGER.error("[packed_packs] Failed to scan '{}'.", directory, e);
            // The directory was already added to directories above, so its modification time still
            // counts toward stamp even when listing it fails.
            return List.of();
        }

        // Sorting makes the result independent of the order in which the file system lists
        // children.
        children.sort(Comparator.comparing(Path::toFile));

        return children.parallelStream().flatMap(child -> {
            BasicFileAttributes attributes;
            try {
                attributes = Files.readAttributes(child, BasicFileAttributes.class);
            } catch (IOException ignored) {
                // A child whose attributes cannot be read is skipped.
                return Stream.empty();
            }

            long meta = attributes.isDirectory() ? metaModified(child) : -1L;

            // A directory pack uses the later of its own time and its pack.mcmeta time, e.g.
            // folder 1000 and pack.mcmeta 2000 give 2000, so editing pack.mcmeta changes the cache
            // key. A directory that is a pack is never searched further.
            if (meta >= 0L || attributes.isRegularFile() && child.getFileName().toString().endsWith(".zip")) {
                File pack = child.toFile();
                return Stream.of(Map.entry(pack, new Stat(
                        id(pack), attributes.isDirectory(),
                        Math.max(meta, attributes.lastModifiedTime().toMillis())
                )));
            }

            // Descend into plain folders, skipping symlink loops via the file keys already on the path
            if (attributes.isDirectory() && depth < MAX_DEPTH && !ancestors.contains(attributes.fileKey())) {
                // Each branch gets its own copy of the ancestor list, because siblings run in
                // parallel.
                List<Object> path = new ArrayList<>(ancestors);
                if (attributes.fileKey() != null) {
                    path.add(attributes.fileKey());
                }
                return collect(child, depth + 1, path, directories).stream();
            }

            return Stream.empty();
        }).toList();
    }

    /**
     * Reads one named entry from a directory pack or a zip. A missing zip entry raises
     * NoSuchFileException, just as a missing file does. Files not found by the scan fall back to
     * isDirectory through stat.
     */
    private static byte[] read(File pack, String name) throws IOException {
        if (stat(pack).directory()) {
            return Files.readAllBytes(new File(pack, name).toPath());
        }

        try (ZipFile zip = new ZipFile(pack)) {
            ZipEntry entry = zip.getEntry(name);
            if (entry == null) {
                throw new NoSuchFileException(name);
            }
            try (InputStream stream = zip.getInputStream(entry)) {
                return stream.readAllBytes();
            }
        }
    }

    private static Path cachePath() {
        return PackedPacks.getConfigDir().resolve("__mcmeta_cache.json");
    }

    /**
     * The key is the absolute path, a "|" and the modification time, e.g. "/r/a.zip|2000". Any
     * change of time yields a new key, and the old entry is dropped the next time the cache is
     * saved.
     */
    private static String cacheKey(File pack, Stat stat) {
        return pack.getAbsolutePath() + "|" + stat.lastModified();
    }

    /**
     * A missing file quietly gives an empty map, and any other failure is logged and also gives an
     * empty map. The result is copied into a HashMap because preload adds to it and prunes it.
     */
    private static Map<String, String> readCache() {
        try {
            Map<String, String> cached = GSON.fromJson(
                    Files.readString(cachePath()),
                    new TypeToken<Map<String, String>>() {
                    }.getType()
            );
            if (cached != null) {
                return new HashMap<>(cached);
            }
        } catch (NoSuchFileException ignored) {
        } catch (Exception e) {
            PackedPacks.LOGGER.warn("[packed_packs] Ignoring unreadable pack metadata cache.", e);
        }
        return new HashMap<>();
    }

    /**
     * Reads pack.mcmeta in parallel only for packs that have no entry under their current key. A
     * failed read is stored as an empty string, so it is not retried until the pack's time
     * changes. The fresh and serving flags are set even when nothing new was read.
     */
    public static void preload(List<File> packs) {
        if (cache == null) {
            cache = readCache();
        }

        // A concurrent map is needed because forEach runs on several threads.
        Map<String, String> read = new ConcurrentHashMap<>();

        packs.parallelStream()
                .filter(pack -> !cache.containsKey(cacheKey(pack, stat(pack))))
                .forEach(pack -> {
                    String mcmeta;
                    try {
                        mcmeta = new String(read(pack, "pack.mcmeta"), StandardCharsets.UTF_8);
                    } catch (Exception ignored) {
                        mcmeta = "";
                    }
                    read.put(cacheKey(pack, stat(pack)), mcmeta);
                });

        fresh = true;
        serving = true;

        // With nothing new, the file is neither rewritten nor pruned.
        if (read.isEmpty()) {
            return;
        }

        cache.putAll(read);

        Set<String> present = new HashSet<>();
        stats.forEach((pack, stat) -> present.add(cacheKey(pack, stat)));
        // Keeps only keys that match the current scan, which drops removed packs and the old keys
        // of modified ones.
        cache.keySet().retainAll(present);

        try {
            Files.createDirectories(cachePath().getParent());
            Files.writeString(cachePath(), new Gson().toJson(cache));
        } catch (IOException e) {
            PackedPacks.LOGGER.error("[packed_packs] Failed to save pack metadata cache.", e);
        }
    }

    public static void expire() {
        fresh = false;
    }

    public static void stopServing() {
        serving = false;
    }

    /**
     * Unlike changed, this hashes the file system right away on the calling thread.
     */
    public static boolean stale() {
        return !fresh || scannedStamp != stamp(scanned, failed);
    }

    public static boolean expired() {
        return !fresh;
    }

    /**
     * Records every scanned pack whose id is not among those loaded; for a directory pack its
     * pack.mcmeta is tracked, and for a zip the archive itself. It then takes a new baseline that
     * includes those files.
     */
    public static void loaded(Set<String> ids) {
        List<File> files = new ArrayList<>();
        stats.forEach((pack, stat) -> {
            if (!ids.contains(stat.id())) {
                files.add(stat.directory() ? new File(pack, "pack.mcmeta") : pack);
            }
        });

        failed = files;
        probe = null;
        scannedStamp = stamp(scanned, failed);
    }

    // Computes the stamp in the background; the result is compared on a later call
    public static boolean changed() {
        if (probe == null) {
            // The current lists are captured so that the background task hashes a fixed snapshot.
            List<File> directories = scanned;
            List<File> packs = failed;
            probe = CompletableFuture.supplyAsync(() -> stamp(directories, packs));
            // The first call only starts the probe, so a change shows up only on a later call
            // after the probe has finished.
            return false;
        }

        if (!probe.isDone()) {
            return false;
        }

        long stamp = probe.join();
        // Clearing the probe lets the next call start a new one.
        probe = null;
        return stamp != scannedStamp;
    }

    public static byte @Nullable [] mcmeta(File pack) {
        // Returns null unless the cache is fresh and serving and the pack was found by discover.
        Stat stat = fresh && serving ? stats.get(pack) : null;
        String mcmeta = stat != null ? cache.get(cacheKey(pack, stat)) : null;
        // Both a missing entry and the empty string stored for a failed read give null.
        return mcmeta == null || mcmeta.isEmpty() ? null : mcmeta.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Returns the icon unchanged when both sides are at most 128 pixels, or null when ImageIO
     * cannot decode it. A larger icon is stretched to exactly 128x128 without keeping its aspect
     * ratio, e.g. 256x128 becomes 128x128. Any exception gives null.
     */
    public static @Nullable BufferedImage readIcon(File pack) {
        try {
            BufferedImage icon = ImageIO.read(new ByteArrayInputStream(read(pack, "pack.png")));
            if (icon == null || icon.getWidth() <= MAX_ICON_SIZE && icon.getHeight() <= MAX_ICON_SIZE) {
                return icon;
            }

            BufferedImage scaled = new BufferedImage(MAX_ICON_SIZE, MAX_ICON_SIZE, BufferedImage.TYPE_INT_ARGB);
            Graphics2D graphics = scaled.createGraphics();
            graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            graphics.drawImage(icon, 0, 0, MAX_ICON_SIZE, MAX_ICON_SIZE, null);
            graphics.dispose();
            return scaled;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Built on the first call through manager.m_87114534 and kept in a static field, so later
     * calls ignore their manager argument. An IOException is rethrown unchecked.
     */
    public static C_22168528 defaultIcon(C_82920792 manager) {
        if (defaultIcon == null) {
            try {
                defaultIcon = manager.m_87114534("texturepackicon",
                        new C_66554568(Minecraft.m_20213497().m_21067396().f_03305748.m_56983715()));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return defaultIcon;
    }

    // Hash of modification times (and sizes of failed packs) used to detect changes on disk
    private static long stamp(List<File> directories, List<File> packs) {
        // A polynomial hash with multiplier 31, so order matters: directory times 1 then 2 give
        // (0*31+1)*31+2 = 33. Long overflow wraps, which does not matter because the value is only
        // compared for equality.
        long stamp = 0L;
        for (File directory : directories) {
            stamp = stamp * 31L + directory.lastModified();
        }
        for (File pack : packs) {
            stamp = stamp * 31L + pack.lastModified();
            stamp = stamp * 31L + pack.length();
        }
        return stamp;
    }

    /**
     * A file the scan did not find gets a new Stat built from the file itself.
     */
    public static Stat stat(File file) {
        Stat stat = stats.get(file);
        return stat != null
                ? stat
                : new Stat(id(file), file.isDirectory(), file.lastModified());
    }

    /**
     * Falls back to the first root holding the id, then to 0 when no root holds it.
     */
    public static long lastModified(String id) {
        Stat stat = statsById.get(id);
        if (stat != null) {
            return stat.lastModified();
        }

        File file = file(id);
        return file != null ? file.lastModified() : 0L;
    }

    /**
     * Gives the path relative to the first root that contains the file, with forward slashes: root
     * /r and file /r/a/b.zip give "a/b.zip". A file outside every root gets its bare name.
     */
    public static String id(File file) {
        Path path = file.toPath().toAbsolutePath();
        for (Path rootPath : rootPaths) {
            if (path.startsWith(rootPath)) {
                return rootPath.relativize(path).toString().replace('\\', '/');
            }
        }
        return file.getName();
    }

    /**
     * Tries each root in order and returns the first one where the id names an existing file, or
     * null.
     */
    public static @Nullable File file(String id) {
        for (File root : roots) {
            File file = new File(root, id);
            if (file.exists()) {
                return file;
            }
        }
        return null;
    }

    /**
     * A NullPointerException from m_91401341 is turned into 0.
     */
    public static int format(C_02398648.C_53553981 pack) {
        try {
            return pack.m_91401341();
        } catch (NullPointerException e) {
            return 0;
        }
    }

    public static Meta meta(File folder) {
        return metas.computeIfAbsent(folder, Folders::readMeta);
    }

    private static Meta readMeta(File folder) {
        try {
            JsonObject json = GSON.fromJson(Files.readString(new File(folder, META_FILENAME).toPath()), JsonObject.class);
            if (json != null) {
                // module is true unless "module" is a primitive that reads as false, so
                // {"packIds":[]} gives true whatever foldersModuleByDefault says.
                boolean module = !json.has("module") || !json.get("module").isJsonPrimitive() || json.get("module").getAsBoolean();
                List<String> packIds = new ArrayList<>();
                if (json.has("packIds") && json.get("packIds").isJsonArray()) {
                    json.getAsJsonArray("packIds").forEach(id -> packIds.add(id.getAsString()));
                }
                return new Meta(module, packIds);
            }
        } catch (NoSuchFileException ignored) {
        } catch (Exception e) {
            PackedPacks.LOGGER.error("[packed_packs] Failed to load folder pack metadata of '{}'.", folder, e);
        }

        // This default is used when the file is missing, holds JSON null or fails to parse, and it
        // has no saved order.
        return new Meta(Config.get().foldersModuleByDefault, List.of());
    }

    private static void save(File folder, Meta meta) {
        JsonObject json = new JsonObject();
        JsonArray packIds = new JsonArray();
        meta.packIds().forEach(packIds::add);

        // The cache is updated before the write, so the new value stays in effect until the next
        // discover even if the write fails.
        metas.put(folder, meta);

        json.addProperty("module", meta.module());
        json.add("packIds", packIds);

        try {
            Files.writeString(new File(folder, META_FILENAME).toPath(), GSON.toJson(json));
        } catch (IOException e) {
            PackedPacks.LOGGER.error("[packed_packs] Failed to save folder pack metadata of '{}'.", folder, e);
        }
    }

    public static void setModule(File folder, boolean module) {
        save(folder, new Meta(module, meta(folder).packIds()));
    }

    private static String stripSlash(String id) {
        // Removes one trailing slash, so a subfolder child "a/b/" matches a saved "a/b".
        return id.endsWith("/") ? id.substring(0, id.length() - 1) : id;
    }

    private static String normalize(String folderId, String savedId) {
        if (savedId.startsWith(RELATIVE_PREFIX)) {
            return stripSlash(folderId + savedId.substring(RELATIVE_PREFIX.length()));
        }

        // A "file/" prefix is removed, so "file/a/b/" becomes "a/b"; any other id is only stripped
        // of its trailing slash.
        return stripSlash(savedId.startsWith("file/") ? savedId.substring("file/".length()) : savedId);
    }

    /**
     * Sorts children by the position of their first saved match. Children that were never saved
     * rank Integer.MAX_VALUE and keep their input order after the rest, because the sort is
     * stable. With folder "f/", saved [relative/c, relative/a] and children [f/a, f/b, f/c], the
     * result is f/c, f/a, f/b.
     */
    public static List<String> order(String folderId, Collection<String> children) {
        File folder = file(folderId);
        Map<String, Integer> saved = new HashMap<>();

        if (folder != null) {
            for (String id : meta(folder).packIds()) {
                // The rank is the number of distinct ids seen so far, so a duplicate saved id
                // neither moves nor uses up a rank.
                saved.putIfAbsent(normalize(folderId, id), saved.size());
            }
        }

        return children.stream()
                .sorted(Comparator.comparingInt(child -> saved.getOrDefault(stripSlash(child), Integer.MAX_VALUE)))
                .toList();
    }

    /**
     * Visible children come first, in relative form, with the folderId prefix cut off by length.
     * Saved entries that are still children but are not visible are put back near their old index
     * in their original saved form, and saved entries that are no longer children are dropped.
     */
    public static void setOrder(String folderId, List<String> visible, Collection<String> children) {
        File folder = file(folderId);
        if (folder == null) {
            return;
        }

        Meta meta = meta(folder);
        Set<String> visiblePaths = new HashSet<>();
        Set<String> childPaths = new HashSet<>();

        visible.forEach(id -> visiblePaths.add(stripSlash(id)));
        children.forEach(id -> childPaths.add(stripSlash(id)));

        List<String> packIds = new ArrayList<>();
        for (String id : visible) {
            packIds.add(RELATIVE_PREFIX + stripSlash(id).substring(folderId.length()));
        }

        // Keep hidden children near their previously saved positions
        int insertAt = 0;
        for (String id : meta.packIds()) {
            String path = normalize(folderId, id);
            if (!visiblePaths.contains(path) && childPaths.contains(path)) {
                packIds.add(insertAt, id);
            }
            // Example: saved [h, v] with only v visible gives packIds [relative/v]. Then h goes in
            // at index 0, giving [h, relative/v], and insertAt becomes 1, then min(2, 2) = 2.
            insertAt = Math.min(insertAt + 1, packIds.size());
        }

        // The file is written only when the order actually changed.
        if (!packIds.equals(meta.packIds())) {
            save(folder, new Meta(meta.module(), packIds));
        }
    }

    /**
     * Groups the packs under folderId by their direct child, which is either the pack itself or a
     * subfolder prefix ending with "/": with folder "f/", "f/s/x.zip" falls under "f/s/". The
     * children are sorted with order, and subfolders are expanded recursively into one flat list.
     */
    public static List<C_02398648.C_53553981> contents(String folderId, Collection<C_02398648.C_53553981> packs) {
        Map<String, List<C_02398648.C_53553981>> byChild = new LinkedHashMap<>();
        for (C_02398648.C_53553981 pack : packs) {
            String id = pack.m_46157105();
            if (!id.startsWith(folderId)) {
                continue;
            }

            // The search starts after the prefix, so slashes inside folderId itself are ignored.
            int slash = id.indexOf('/', folderId.length());
            byChild.computeIfAbsent(slash < 0 ? id : id.substring(0, slash + 1), child -> new ArrayList<>()).add(pack);
        }

        List<C_02398648.C_53553981> contents = new ArrayList<>();
        for (String child : order(folderId, byChild.keySet())) {
            contents.addAll(child.endsWith("/") ? contents(child, byChild.get(child)) : byChild.get(child));
        }
        return contents;
    }

    /**
     * Writes the version marker if it is absent. It then rebuilds f_07752680 and f_66893237 from
     * the default profile when options.txt is missing, or when the marker was absent and the dev
     * condition is NO_OPTIONS_OR_VERSION_FILE. Otherwise it only maps the existing ids through
     * dev.resolve.
     */
    public static void onFirstReload(List<C_02398648.C_53553981> available, C_76792751 options) {
        DevConfig.Packs dev = DevConfig.get();
        Map<String, C_02398648.C_53553981> byId = new LinkedHashMap<>();

        for (C_02398648.C_53553981 pack : available) {
            byId.put(pack.m_46157105(), pack);
        }

        Path version = PackedPacks.getConfigDir().resolve("__version.json");
        // Checked before writing, so the run that creates the marker still sees it as missing.
        boolean noVersion = !Files.exists(version);
        if (noVersion) {
            try {
                Files.createDirectories(version.getParent());
                Files.writeString(version, "{\"version\": 1}");
            } catch (IOException e) {
                PackedPacks.LOGGER.error("[packed_packs] Failed to save file at '{}'.", version, e);
            }
        }

        Config.Profile profile = Config.get().getDefaultProfile();
        boolean noOptions = !Files.exists(FabricLoader.getInstance().getGameDir().resolve("options.txt"));

        // && binds tighter than ||, so a missing options.txt is enough on its own.
        if (profile != null && (noOptions || noVersion && dev.loadDefaultCondition == DevConfig.LoadDefaultCondition.NO_OPTIONS_OR_VERSION_FILE)) {
            PackedPacks.LOGGER.info("[packed_packs] Applying default resource pack profile due to load condition: {}", dev.loadDefaultCondition);

            options.f_07752680.clear();
            options.f_66893237.clear();

            // The profile is walked in reverse, with folder entries expanded by contents and
            // reversed, so the last profile entry is added first. Folder ids are used as written,
            // without dev.resolve.
            for (String id : profile.packs.reversed()) {
                String resolved = dev.resolve(id, byId.keySet());
                List<C_02398648.C_53553981> packs = id.endsWith("/")
                        ? contents(id, available).reversed()
                        : resolved != null ? List.of(byId.get(resolved)) : List.of();

                for (C_02398648.C_53553981 pack : packs) {
                    options.f_07752680.add(pack.m_46157105());
                    // Every added pack whose format is not 1 also goes into f_66893237, including
                    // those where format fell back to 0.
                    if (format(pack) != 1) {
                        options.f_66893237.add(pack.m_46157105());
                    }
                }
            }
            return;
        }

        // An id that dev.resolve cannot map is kept as it is.
        options.f_07752680.replaceAll(id -> Objects.requireNonNullElse(dev.resolve(id, byId.keySet()), id));
    }
}

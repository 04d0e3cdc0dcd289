/*
 * Stand-in for the mod loader's test launch (not the real loader): boots the loader when JUnit
 * opens a session, so test classes load through the game class loader and see the mixins. The
 * game directory comes from the system property loader.gameDir.
 */
package net.fabricmc.loader.impl;

import java.nio.file.Path;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

public final class TestSession implements LauncherSessionListener {
    @Override
    public void launcherSessionOpened(LauncherSession session) {
        try {
            Launch.boot(Path.of(System.getProperty("loader.gameDir", "run")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

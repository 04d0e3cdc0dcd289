/*
 * Checks that button 2 of PackedPacksScreen opens a C_80955943 listing the same single pack.
 * Passing that screen to mc.m_52715402 again keeps it current instead of replacing it. With
 * replaceOriginal off, a new C_80955943 stays as given.
 */
package io.github.alrefen.packed_packs.gui.screens;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import io.github.alrefen.packed_packs.config.Config;

import java.util.List;

import net.minecraft.unmapped.C_80955943;

import org.junit.jupiter.api.Test;

/** The game's resource-pack screen is replaced while "replace screen" is on. */
class ReplaceScreenTest extends GameTest {
    @Test
    void replacesTheGameScreenAndOpensTheOriginalOnce() throws Exception {
        pack("Alpha", 1);
        PackedPacksScreen screen = open();
        assertEquals(List.of("Alpha"), rows(screen, "available"));

        press(screen, 2);
        C_80955943 original = assertInstanceOf(C_80955943.class, mc.f_70816363);
        assertEquals(1, original.available().size());
        mc.m_52715402(original);
        // The same instance remains current, so the game screen is not swapped out a second time.
        assertSame(original, mc.f_70816363);
        assertInstanceOf(PackedPacksScreen.class, open());

        Config.get().replaceOriginal = false;
        mc.m_52715402(new C_80955943(null));
        assertInstanceOf(C_80955943.class, mc.f_70816363);
    }
}

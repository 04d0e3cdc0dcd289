package io.github.alrefen.packed_packs.transform.interfaces;

import net.minecraft.client.gui.screens.Screen;

import org.jspecify.annotations.Nullable;

public interface ChildScreen {
    void packed_packs$setPrevious(Screen previous);

    /**
     * Nullable, so callers must handle a missing previous screen.
     */
    @Nullable Screen packed_packs$getPrevious();

    void packed_packs$setActualScreen(Screen actualScreen);

    /**
     * Also nullable; check before use.
     */
    @Nullable Screen packed_packs$getActualScreen();
}

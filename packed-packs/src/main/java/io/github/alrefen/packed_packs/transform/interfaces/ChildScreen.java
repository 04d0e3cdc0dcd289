/*
 * Declares paired setters and nullable getters for two C_85740840 references, one called previous
 * and one called actual.
 */
package io.github.alrefen.packed_packs.transform.interfaces;

import net.minecraft.unmapped.C_85740840;

import org.jspecify.annotations.Nullable;

public interface ChildScreen {
    void packed_packs$setPrevious(C_85740840 previous);

    /**
     * Callers must check for null, since the annotation permits it.
     */
    @Nullable C_85740840 packed_packs$getPrevious();

    void packed_packs$setActualScreen(C_85740840 actualScreen);

    @Nullable C_85740840 packed_packs$getActualScreen();
}

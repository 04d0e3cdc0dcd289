/*
 * Exposes the private field f_12761844 of C_80955943, typed as a screen, through a generated
 * getter so other code can read it.
 */
package io.github.alrefen.packed_packs.transform.mixin;

import net.minecraft.unmapped.C_80955943;
import net.minecraft.unmapped.C_85740840;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(C_80955943.class)
public interface ResourcePacksScreenAccessor {
    @Accessor("f_12761844")
    C_85740840 packed_packs$getParent();
}

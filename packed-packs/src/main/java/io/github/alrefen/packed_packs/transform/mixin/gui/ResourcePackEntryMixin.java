/*
 * Turns a true result from three boolean checks on C_81076805 into false. m_94255227 becomes false
 * when the entry is a C_91787686 whose m_87276799() Overrides reports as required. m_89017177 and
 * m_72617138 become false when this entry, or its neighbour above or below, has an Overrides
 * position. The neighbour comes from the list that the shadowed f_50933290 returns from
 * m_20463292.
 */
package io.github.alrefen.packed_packs.transform.mixin.gui;

import io.github.alrefen.packed_packs.Overrides;

import java.util.List;

import net.minecraft.unmapped.C_80955943;
import net.minecraft.unmapped.C_81076805;
import net.minecraft.unmapped.C_91787686;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(C_81076805.class)
public abstract class ResourcePackEntryMixin {
    @Shadow
    @Final
    protected C_80955943 f_50933290;

    @Unique
    private static boolean packed_packs$isFixed(Object entry) {
        // Entries that are not C_91787686 never count as fixed, and a null position counts as
        // unfixed.
        return entry instanceof C_91787686 custom
                && Overrides.position(custom.m_87276799()) != null;
    }

    // True if this entry or its neighbour at the given offset has a fixed position.
    @Unique
    private boolean packed_packs$isFixed(int offset) {
        List<C_81076805> siblings = this.f_50933290.m_20463292((C_81076805) (Object) this);
        // This short-circuits, so the neighbour is looked up only when this entry is unfixed. With
        // this entry at index 3, offset -1 checks index 2 and offset 1 checks index 4.
        return packed_packs$isFixed(this)
                || packed_packs$isFixed(siblings.get(siblings.indexOf(this) + offset));
    }

    @Inject(method = "m_94255227", at = @At("RETURN"), cancellable = true)
    private void packed_packs$keepRequired(CallbackInfoReturnable<Boolean> cir) {
        if ((Object) this instanceof C_91787686 custom
                && Overrides.isRequired(custom.m_87276799())) {
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "m_89017177", at = @At("RETURN"), cancellable = true)
    private void packed_packs$keepFixedBelow(CallbackInfoReturnable<Boolean> cir) {
        // The original result is tested first, so the sibling list is fetched only when that
        // result was true.
        if (cir.getReturnValue() && packed_packs$isFixed(-1)) {
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "m_72617138", at = @At("RETURN"), cancellable = true)
    private void packed_packs$keepFixedAbove(CallbackInfoReturnable<Boolean> cir) {
        if (cir.getReturnValue() && packed_packs$isFixed(1)) {
            cir.setReturnValue(false);
        }
    }
}

/*
 * Adjusts lists held by C_80955943. After m_41805697 it removes hidden C_91787686 entries from
 * both shadowed lists. Before m_93956703 it reorders f_45146303: TOP entries first, then
 * unpositioned ones, then BOTTOM ones, and other entry types last. When m_30778170 passes a list
 * to C_02398648.m_59621098, hidden packs from the earlier list are put back into it.
 */
package io.github.alrefen.packed_packs.transform.mixin.gui;

import io.github.alrefen.packed_packs.Overrides;
import io.github.alrefen.packed_packs.config.Config;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.unmapped.C_02398648;
import net.minecraft.unmapped.C_80955943;
import net.minecraft.unmapped.C_81076805;
import net.minecraft.unmapped.C_91787686;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(C_80955943.class)
public abstract class ResourcePacksScreenMixin {
    @Shadow
    private List<C_81076805> f_32006177;

    @Shadow
    private List<C_81076805> f_45146303;

    @Unique
    private static boolean packed_packs$isHidden(C_81076805 entry) {
        return entry instanceof C_91787686 custom
                && Overrides.isHidden(custom.m_87276799());
    }

    @Inject(method = "m_41805697", at = @At("TAIL"))
    private void packed_packs$hidePacks(CallbackInfo ci) {
        // Both lists are filtered with the same test, so a hidden pack is absent from each.
        f_32006177.removeIf(ResourcePacksScreenMixin::packed_packs$isHidden);
        f_45146303.removeIf(ResourcePacksScreenMixin::packed_packs$isHidden);
    }

    @Inject(method = "m_93956703", at = @At("HEAD"))
    private void packed_packs$arrangeFixedPacks(CallbackInfo ci) {
        List<C_81076805> arranged = new ArrayList<>(f_45146303.size());

        // Each pass keeps the list's relative order, so this is a stable partition. For example,
        // [A bottom, B unpositioned, C top, D of another type] becomes [C, B, A, D].
        for (Config.Position position : new Config.Position[]{Config.Position.TOP, null, Config.Position.BOTTOM}) {
            for (C_81076805 entry : f_45146303) {
                if (entry instanceof C_91787686 custom
                        && Overrides.position(custom.m_87276799()) == position) {
                    arranged.add(entry);
                }
            }
        }

        for (C_81076805 entry : f_45146303) {
            if (!(entry instanceof C_91787686)) {
                arranged.add(entry);
            }
        }

        // List.equals compares element by element, so the shadowed list is rewritten only when the
        // order actually changed.
        if (!arranged.equals(f_45146303)) {
            f_45146303.clear();
            f_45146303.addAll(arranged);
        }
    }

    @ModifyArg(
            method = "m_30778170",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/unmapped/C_02398648;m_59621098(Ljava/util/List;)V"
            )
    )
    private List<C_02398648.C_53553981> packed_packs$keepHiddenPacks(List<C_02398648.C_53553981> packs) {
        List<C_02398648.C_53553981> previous = Minecraft.m_20213497()
                .m_21067396()
                .m_23972443();

        for (int i = 0; i < previous.size(); i++) {
            C_02398648.C_53553981 pack = previous.get(i);

            if (Overrides.isHidden(pack) && !packs.contains(pack)) {
                // Insert right after the nearest preceding pack that is still selected.
                int index = 0;
                // Walks back from i-1 to the nearest earlier pack still in packs and inserts after
                // it, or at index 0 if there is none. For example, with previous [A, H, B], packs
                // [B, A] and H hidden, A is at 1, so packs becomes [B, A, H].
                for (int j = i - 1; j >= 0 && index == 0; j--) {
                    index = packs.indexOf(previous.get(j)) + 1;
                }
                // The argument is changed in place, so it must be a mutable list, and reinserted
                // packs can anchor later ones.
                packs.add(index, pack);
            }
        }

        return packs;
    }
}

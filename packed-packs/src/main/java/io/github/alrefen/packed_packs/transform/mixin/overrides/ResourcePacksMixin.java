/*
 * Hooks C_02398648 so that Overrides.enforce, given f_12187650, is applied at construction and to
 * every list handed to m_59621098. m_30972366 is replaced by Folders.discover on f_30799771, with
 * the files preloaded before they are returned. Inside m_62580839, a head hook maps each element
 * of f_12187650 to its index, and redirects route contains and indexOf through that map and
 * removeAll through a HashSet. The tail then clears the map and runs Folders.onFirstReload once
 * per instance.
 */
package io.github.alrefen.packed_packs.transform.mixin.overrides;

import io.github.alrefen.packed_packs.Folders;
import io.github.alrefen.packed_packs.Overrides;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.unmapped.C_02398648;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(C_02398648.class)
public abstract class ResourcePacksMixin {
    @Shadow
    @Final
    private File f_30799771;

    @Shadow
    private List<C_02398648.C_53553981> f_12187650;

    @Shadow
    private List<C_02398648.C_53553981> f_99546701;

    @Unique
    private boolean packed_packs$loaded;

    /**
     * The map is empty outside m_62580839; it is filled at that method's head and reset at its
     * tail.
     */
    @Unique
    private Map<Object, Integer> packed_packs$index = Map.of();

    @Inject(method = "<init>", at = @At("RETURN"))
    private void packed_packs$enforceOverridesOnLoad(CallbackInfo ci) {
        // Called only for its effect; the returned list is discarded here.
        Overrides.enforce(f_99546701, f_12187650);
    }

    @ModifyVariable(
            method = "m_59621098",
            at = @At("HEAD"),
            argsOnly = true
    )
    private List<C_02398648.C_53553981> packed_packs$enforceOverrides(List<C_02398648.C_53553981> packs) {
        // Replacing the argument at HEAD means the original body only ever sees the enforced list.
        return Overrides.enforce(packs, f_12187650);
    }

    @Inject(method = "m_30972366", at = @At("HEAD"), cancellable = true)
    private void packed_packs$discoverFolders(CallbackInfoReturnable<List<File>> cir) {
        List<File> files = Folders.discover(f_30799771);
        Folders.preload(files);
        // Setting a return value on a cancellable HEAD injection returns at once, so the original
        // body never runs.
        cir.setReturnValue(files);
    }

    // Caches the first position of each pack so lookups during the reload avoid linear scans.
    @Inject(method = "m_62580839", at = @At("HEAD"))
    private void packed_packs$indexPacks(CallbackInfo ci) {
        Map<Object, Integer> index = new HashMap<>();
        for (int i = 0; i < f_12187650.size(); i++) {
            // putIfAbsent keeps the first position, matching List.indexOf on duplicates: [A, B, A]
            // maps A to 0 and B to 1.
            index.putIfAbsent(f_12187650.get(i), i);
        }
        packed_packs$index = index;
    }

    @Redirect(
            method = "m_62580839",
            at = @At(
                    value = "INVOKE",
                    target = "Ljava/util/List;contains(Ljava/lang/Object;)Z"
            )
    )
    private boolean packed_packs$containsIndexed(List<?> packs, Object pack) {
        // The receiver list is ignored; the answer reflects f_12187650 as it was when the map was
        // built.
        return packed_packs$index.containsKey(pack);
    }

    @Redirect(
            method = "m_62580839",
            at = @At(
                    value = "INVOKE",
                    target = "Ljava/util/List;indexOf(Ljava/lang/Object;)I"
            )
    )
    private int packed_packs$indexOfIndexed(List<?> packs, Object pack) {
        return packed_packs$index.getOrDefault(pack, -1);
    }

    @Redirect(
            method = "m_62580839",
            at = @At(
                    value = "INVOKE",
                    target = "Ljava/util/List;removeAll(Ljava/util/Collection;)Z"
            )
    )
    private boolean packed_packs$removeAllHashed(List<?> packs, Collection<?> kept) {
        // Copying into a HashSet makes each membership test a hash lookup; the result still
        // reports whether the list changed.
        return packs.removeAll(new HashSet<>(kept));
    }

    @Inject(method = "m_62580839", at = @At("TAIL"))
    private void packed_packs$applyDefaults(CallbackInfo ci) {
        packed_packs$index = Map.of();

        // The flag is per instance, so Folders.onFirstReload runs only after the first completed
        // m_62580839.
        if (!packed_packs$loaded) {
            packed_packs$loaded = true;
            Folders.onFirstReload(f_12187650, Minecraft.m_20213497()
                    .f_58088711);
        }
    }
}

/*
 * Makes an unopened pack entry of C_02398648 take its name and its toString key from Folders.stat
 * of its file, computed lazily and cached per instance. Its icon is read off the calling thread.
 * m_43595052 no longer reads the icon. Instead, m_02283218 starts one background Folders.readIcon
 * task, polls it without blocking on each call and binds a default icon until an image arrives.
 * Once the task ends with no image, the default is stored in f_14851712, so later calls return
 * early.
 */
package io.github.alrefen.packed_packs.transform.mixin.folders;

import io.github.alrefen.packed_packs.Folders;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.CompletableFuture;

import net.minecraft.unmapped.C_02398648;
import net.minecraft.unmapped.C_22168528;
import net.minecraft.unmapped.C_81137139;
import net.minecraft.unmapped.C_82920792;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(C_02398648.C_53553981.class)
public abstract class UnopenedPackMixin {
    @Shadow
    @Final
    private File f_17750045;
    @Shadow
    private BufferedImage f_26532153;
    @Shadow
    private C_22168528 f_14851712;

    @Unique
    private Folders.Stat packed_packs$stat;
    @Unique
    private String packed_packs$key;
    @Unique
    private CompletableFuture<BufferedImage> packed_packs$iconTask;

    /**
     * Lazy: Folders.stat runs once per instance, unless it returns null, in which case it runs
     * again on the next call.
     */
    @Unique
    private Folders.Stat packed_packs$stat() {
        if (this.packed_packs$stat == null) {
            this.packed_packs$stat = Folders.stat(this.f_17750045);
        }
        return this.packed_packs$stat;
    }

    @Inject(method = "m_46157105", at = @At("HEAD"), cancellable = true)
    private void packed_packs$nameByPath(CallbackInfoReturnable<String> cir) {
        cir.setReturnValue(this.packed_packs$stat().id());
    }

    /**
     * toString returns the stat key, cached in its own field, so anything that compares or sorts
     * by string sees that key.
     */
    @Inject(method = "toString", at = @At("HEAD"), cancellable = true)
    private void packed_packs$compareByPath(CallbackInfoReturnable<String> cir) {
        if (this.packed_packs$key == null) {
            this.packed_packs$key = this.packed_packs$stat().key();
        }
        cir.setReturnValue(this.packed_packs$key);
    }

    // Skip the synchronous icon read; the icon is loaded asynchronously in packed_packs$loadIcon
    @Redirect(method = "m_43595052", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/unmapped/C_81137139;m_56983715()Ljava/awt/image/BufferedImage;"))
    private BufferedImage packed_packs$deferIcon(C_81137139 resources) {
        return null;
    }

    @Inject(method = "m_02283218", at = @At("HEAD"), cancellable = true)
    private void packed_packs$loadIcon(C_82920792 textureManager, CallbackInfo ci) {
        if (this.f_14851712 != null || this.f_26532153 != null) {
            return;
        }
        // Created only once per entry. exceptionally turns a failure into a null result, so a
        // failed read counts as done with no icon.
        if (this.packed_packs$iconTask == null) {
            File file = this.f_17750045;
            this.packed_packs$iconTask = CompletableFuture
                    .supplyAsync(() -> Folders.readIcon(file))
                    .exceptionally(error -> null);
        }

        // getNow never blocks and yields null while the task is still running.
        this.f_26532153 = this.packed_packs$iconTask.getNow(null);
        if (this.f_26532153 != null) {
            return;
        }

        // Show the default icon while loading; keep it only once loading has finished without an icon
        C_22168528 fallback = Folders.defaultIcon(textureManager);
        // While the task runs, the fallback is not stored, so the next call checks the task again.
        if (this.packed_packs$iconTask.isDone()) {
            this.f_14851712 = fallback;
        }
        textureManager.m_69671809(fallback);
        // Cancelling skips the original body of m_02283218 while the fallback is bound.
        ci.cancel();
    }
}

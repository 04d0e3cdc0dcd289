/*
 * Applied to both C_14485255 and C_22489972, it runs at the start of m_32064190. For the name
 * pack.mcmeta only, it answers with bytes that Folders.mcmeta returns for the pack's f_39270942.
 * When those bytes are null, the original method runs unchanged, and it never touches other file
 * names.
 */
package io.github.alrefen.packed_packs.transform.mixin.folders;

import io.github.alrefen.packed_packs.Folders;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

import net.minecraft.unmapped.C_14485255;
import net.minecraft.unmapped.C_22489972;
import net.minecraft.unmapped.C_86148239;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin({C_14485255.class, C_22489972.class})
public abstract class PackMcmetaMixin extends C_86148239 {

    // Present only to satisfy the superclass constructor. Mixin constructors are not merged into
    // the target.
    private PackMcmetaMixin(File file) {
        super(file);
    }

    // Serve pack.mcmeta from the cache when one is available
    @Inject(method = "m_32064190", at = @At("HEAD"), cancellable = true)
    private void packed_packs$cachedMcmeta(String filename, CallbackInfoReturnable<InputStream> cir) {
        if (!"pack.mcmeta".equals(filename)) {
            return;
        }
        byte[] mcmeta = Folders.mcmeta(this.f_39270942);
        if (mcmeta != null) {
            // A new stream is made on each call, so every caller reads the cached bytes from the
            // start.
            cir.setReturnValue(new ByteArrayInputStream(mcmeta));
        }
    }
}

/*
 * Hooks three client methods. Every screen passed to m_52715402 first goes through
 * PackedPacksScreen.replace, and its result is what the method receives. At the start of
 * m_67975642, an inactive window triggers Folders.expire. m_16950819 calls Folders.stopServing
 * before its own body runs.
 */
package io.github.alrefen.packed_packs.transform.mixin.folders.additional;

import io.github.alrefen.packed_packs.Folders;
import io.github.alrefen.packed_packs.gui.screens.PackedPacksScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.unmapped.C_85740840;

import org.lwjgl.opengl.Display;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Minecraft.class)
public abstract class MinecraftMixin {
    @ModifyVariable(method = "m_52715402", at = @At("HEAD"), argsOnly = true)
    private C_85740840 packed_packs$replacePackScreen(C_85740840 screen) {
        return PackedPacksScreen.replace(screen);
    }

    @Inject(method = "m_67975642", at = @At("HEAD"))
    private void packed_packs$noteFocusLoss(CallbackInfo ci) {
        // Checked on every call of m_67975642, so Folders.expire keeps running for as long as the
        // window stays inactive.
        if (!Display.isActive()) {
            Folders.expire();
        }
    }

    @Inject(method = "m_16950819", at = @At("HEAD"))
    private void packed_packs$readMcmetaFromDisk(CallbackInfo ci) {
        Folders.stopServing();
    }
}

/*
 * Swaps the screen that the target class's openDataPackSelectionScreen passes to setScreen for a
 * PackedPacksScreen when the datapacks config asks to replace the original. The pack repository
 * and directory come from the local Pair already present in that method, and the replacement
 * screen's apply callback reuses the two shadowed target methods.
 */
package io.github.alrefen.packed_packs.transform.mixin.gui;

import com.llamalad7.mixinextras.sugar.Local;
import com.mojang.datafixers.util.Pair;

import io.github.alrefen.packed_packs.PackedPacks;
import io.github.alrefen.packed_packs.gui.metadata.PackSelectionScreenArgs;
import io.github.alrefen.packed_packs.gui.screens.PackedPacksScreen;
import io.github.alrefen.packed_packs.transform.mixin.PackSelectionScreenAccessor;

import java.nio.file.Path;
import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_3283;
import net.minecraft.class_437;
import net.minecraft.class_525;
import net.minecraft.class_5375;
import net.minecraft.class_7712;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(class_525.class)
public abstract class CreateWorldScreenMixin {
    @Shadow
    protected abstract void method_29682(class_3283 packRepository, boolean bl, Consumer<class_7712> consumer);

    @Shadow
    abstract void method_29694(class_7712 worldCreationContext);

    /**
     * The value returned here becomes the argument of that setScreen call, so whatever this
     * returns is the screen actually shown.
     */
    @ModifyArg(
            method = "openDataPackSelectionScreen",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/Minecraft;setScreen(Lnet/minecraft/client/gui/screens/Screen;)V"
            ))
    @Nullable
    public class_437 replaceScreen(
            @Nullable class_437 screen,
            @Local(ordinal = 0) Pair<Path, class_3283> pair) {
        if (!PackedPacks.CONFIG.getDatapacks().isReplaceOriginal()) return screen;

        // The vanilla screen was already constructed but will never be shown, so its watcher is
        // closed before it is dropped.
        if (screen instanceof class_5375 packScreen) {
            ((PackSelectionScreenAccessor) packScreen).invokeCloseWatcher();
        }
        // Chosen repositories go back through method_29682 with true and method_29694 as the
        // consumer.
        return new PackedPacksScreen((class_525) (Object) this, new PackSelectionScreenArgs(
                pair.getSecond(),
                repository -> method_29682(repository, true, this::method_29694),
                pair.getFirst(),
                class_2561.method_43471("dataPack.title")
        ));
    }
}

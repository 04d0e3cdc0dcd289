/*
 * Defines how a context menu item draws itself from its bounds, hover state and mouse position.
 */
package io.github.alrefen.fidgetz.gui.components.contextmenu;

import io.github.alrefen.fidgetz.gui.renderables.RenderableRect;

import net.minecraft.class_332;

public interface MenuItemRenderer extends RenderableRect {
    void render(class_332 guiGraphics, int x, int y, int width, int height, int mouseX,
            boolean isHovered, double mouseXFull, double mouseYFull, float partialTick);

    /**
     * Empty, so rendering through the plain RenderableRect signature draws nothing; only the
     * hover-aware overload draws.
     */
    @Override
    default void render(class_332 guiGraphics, int x, int y, int width, int height,
            float partialTick) {}
}

/* Stand-in for the built-in default pack's row of the game's resource-pack screen (not the real game). */
package net.minecraft.unmapped;

public class C_07219440 extends C_81076805 {
    public C_07219440(C_80955943 screen) {
        super(screen);
    }

    @Override
    protected boolean movable() {
        return false;
    }

    @Override
    public String name() {
        return "Default";
    }
}

/* Stand-in for the game's key binding (not the real game): a key code. */
package net.minecraft.unmapped;

public class C_90460163 {
    private int code;

    public C_90460163(int code) {
        this.code = code;
    }

    public int m_31350030() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}

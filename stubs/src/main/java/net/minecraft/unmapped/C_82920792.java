/*
 * Stand-in for the game's texture manager (not the real game): registers dynamic textures under
 * new locations and remembers the last bound location; nothing reaches GL.
 */
package net.minecraft.unmapped;

import java.util.HashMap;
import java.util.Map;

public class C_82920792 {
    public final Map<C_22168528, C_66554568> dynamic = new HashMap<>();
    public C_22168528 bound;
    private int count;

    public C_22168528 m_87114534(String name, C_66554568 texture) {
        C_22168528 location = new C_22168528("dynamic/" + name + "_" + ++count);
        dynamic.put(location, texture);
        return location;
    }

    public void m_69671809(C_22168528 location) {
        bound = location;
    }
}

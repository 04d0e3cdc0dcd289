/* Stand-in for the game's resource location (not the real game): a namespace and a path. */
package net.minecraft.unmapped;

public class C_22168528 {
    private final String namespace;
    private final String path;

    public C_22168528(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public C_22168528(String path) {
        this("minecraft", path);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof C_22168528 location && location.toString().equals(toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}

/*
 * Declares a paired setter and getter for one boolean shadow flag.
 */
package io.github.alrefen.fidgetz.transform.interfaces;

public interface TextRenderer {
    void fidgetz$setShadow(boolean shadow);

    boolean fidgetz$hasShadow();
}

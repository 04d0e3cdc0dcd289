/*
 * Stand-in for the game's font renderer (not the real game): text is not drawn; every character
 * measures a fixed width, so truncation and wrapping still run.
 */
package net.minecraft.unmapped;

import java.util.ArrayList;
import java.util.List;

public class C_23014920 {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    /** Draws text with a shadow; returns the x after it. */
    public int m_27673420(String text, float x, float y, int color) {
        return (int) x + m_09235706(text);
    }

    public int m_09235706(String text) {
        return text == null ? 0 : text.length() * CHAR_WIDTH;
    }

    /** The longest start of the text that fits the width. */
    public String m_62332220(String text, int width) {
        return text.substring(0, Math.clamp(width / CHAR_WIDTH, 0, text.length()));
    }

    /** Splits the text into lines that fit the width, at spaces where it can. */
    public List<String> m_99776868(String text, int width) {
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\n", -1)) {
            String rest = paragraph;
            while (m_09235706(rest) > width && width >= CHAR_WIDTH) {
                String head = m_62332220(rest, width);
                int space = head.lastIndexOf(' ');
                int cut = space > 0 ? space : head.length();
                lines.add(rest.substring(0, cut));
                rest = rest.substring(cut).stripLeading();
            }
            lines.add(rest);
        }
        return lines;
    }
}

package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's TextRenderer (class_327): a fixed-width font, 6 px a character. */
public class class_327 {
    public static final int CHAR_WIDTH = 6;
    public final int field_2000 = 9;

    /**
     * Every character counts 6 here, formatting codes included; Minecraft measures each glyph and
     * skips codes.
     */
    public int method_27525(class_5348 text) { return text.getString().length() * CHAR_WIDTH; }

    public int method_30880(class_5481 line) { return line.text().length() * CHAR_WIDTH; }

    /** wrapLines: breaks at spaces to fit the width, splitting a word that is wider than a line. */
    public List<class_5481> method_1728(class_5348 text, int width) {
        class_2583 style = text instanceof class_2561 t ? t.method_10866() : class_2583.field_24360;
        int perLine = Math.max(1, width / CHAR_WIDTH);
        List<class_5481> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.getString().split(" ")) {
            if (!line.isEmpty() && line.length() + 1 + word.length() > perLine) {
                lines.add(new class_5481(line.toString(), style));
                line.setLength(0);
            }
            if (!line.isEmpty()) line.append(' ');
            line.append(word);
            while (line.length() > perLine) {
                lines.add(new class_5481(line.substring(0, perLine), style));
                line.delete(0, perLine);
            }
        }
        if (!line.isEmpty() || lines.isEmpty()) lines.add(new class_5481(line.toString(), style));
        return lines;
    }
}

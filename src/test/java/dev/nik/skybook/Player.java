package dev.nik.skybook;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_332;

import standin.game.Game;

/** A player at the stand-in game: typed commands, and ticks pumped until the reader settles. */
public final class Player {
    /**
     * Item JSON for "give": a name plus data. Pet info is a JSON string inside JSON, hence the
     * doubled escapes.
     */
    public static final String AOTE = "{\"name\": \"§9Aspect of the End\", \"data\": {\"id\": \"ASPECT_OF_THE_END\"}}";
    public static final String TIGER = "{\"name\": \"§6[Lvl 100] Tiger\", \"data\": {\"id\": \"PET\", "
            + "\"petInfo\": \"{\\\"type\\\":\\\"TIGER\\\",\\\"tier\\\":\\\"LEGENDARY\\\"}\"}}";
    public static final String BOOK = "{\"name\": \"Enchanted Book\", \"data\": {\"id\": \"ENCHANTED_BOOK\", "
            + "\"enchantments\": {\"sharpness\": 5}}}";

    public final Game game;

    public Player(Path gameDir, String... flags) throws IOException {
        List<String> args = new ArrayList<>(List.of(flags));
        args.addAll(List.of("--gamedir", gameDir.toString()));
        // Game output goes to a null stream to keep test logs quiet.
        game = Game.start(args, new PrintStream(OutputStream.nullOutputStream()));
    }

    /**
     * Runs the lines in order and returns only the last line's output.
     */
    public String run(String... lines) {
        String last = "";
        for (String line : lines) last = game.run(line);
        return last;
    }

    /** Renders a frame and returns the text drawn in it. */
    public String frame() {
        return run("render");
    }

    /** Ticks until a frame shows the text (and no "Loading"), and returns that frame. */
    public String until(String text) {
        String frame = "";
        // At most 150 waits of 100 ms, about 15 s per text. A frame still showing Loading never
        // counts, even if it holds the text.
        for (int i = 0; i < 150; i++) {
            run("wait 100");
            frame = frame();
            if (frame.contains(text) && !frame.contains("Loading")) return frame;
        }
        // fail throws, so this return never completes; it is only there for the return type.
        return fail("never showed '" + text + "':\n" + frame);
    }

    /** The text of every frame while the wheel scrolls down the page. */
    public String readDown() {
        StringBuilder all = new StringBuilder(frame());
        // Eight scrolls of two wheel steps each, keeping each scroll's own output as well as its
        // frame.
        for (int i = 0; i < 8; i++) all.append(run("scroll -2")).append(frame());
        return all.toString();
    }

    /** Moves the mouse onto the first drawn text that holds {@code text} and clicks that button. */
    public String clickOn(String text, int button) {
        frame();
        class_332.Drawn d = game.frame.drawnText.stream().filter(t -> t.text().contains(text)).findFirst()
                .orElseThrow(() -> new AssertionError("no '" + text + "' on screen"));
        // The +3, +4 offset aims inside the first glyph rather than at the text's corner.
        run("move " + (d.x() + 3) + " " + (d.y() + 4));
        return run("click " + button);
    }
}

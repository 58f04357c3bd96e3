package dev.nik.skybook.cmd;

import com.mojang.brigadier.arguments.StringArgumentType;

import dev.nik.skybook.input.OpenWikiAction;
import dev.nik.skybook.ui.WikiScreen;
import dev.nik.skybook.util.SkyBookExecutors;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.minecraft.class_310;

/** {@code /skybook <text>}: opens the SkyBook screen with the reader on a search for the text. */
public final class SkyBookCommand {

    private SkyBookCommand() {}

    /**
     * greedyString takes the rest of the line, spaces included, so "/skybook aspect of" passes
     * "aspect of" as one argument.
     */
    public static void register() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> dispatcher.register(
                ClientCommandManager.literal("skybook").then(
                        ClientCommandManager.argument("text", StringArgumentType.greedyString())
                                .executes(context -> {
                                    String text = StringArgumentType.getString(context, "text");
                                    // The chat screen closes right after a command runs: open ours after that.
                                    SkyBookExecutors.onMainThread(() -> {
                                        // The screen is set before the query starts, so the reader
                                        // opens on this screen.
                                        class_310.method_1551().method_1507(new WikiScreen());
                                        OpenWikiAction.openFromQuery(text);
                                    });
                                    // The page loads later, so the command only reports that it
                                    // ran.
                                    return 1;
                                }))));
    }
}

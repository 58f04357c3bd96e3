package dev.nik.skybook.resolve;

import dev.nik.skybook.SkyBookClient;
import dev.nik.skybook.resolve.jei.JeiResolver;
import dev.nik.skybook.resolve.rei.ReiResolver;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1799;
import net.minecraft.class_437;

/**
 * Ordered, fallback-safe list of {@link HoveredItemResolver}s. Tries each in
 * registration order and returns the first non-empty result; a resolver that
 * throws is logged and skipped, never propagated.
 *
 * <p>{@link #init()} seeds the built-in chain. The REI and JEI resolvers are
 * only registered when their mod is actually loaded;
 * {@link VanillaScreenResolver} is always registered.
 */
public final class ResolverChain {

    /**
     * Order is priority, because resolve returns the first hit. VanillaScreenResolver is added
     * first, so it wins over REI and JEI on container slots. The list is never cleared.
     */
    private static final List<HoveredItemResolver> RESOLVERS = new ArrayList<>();

    private ResolverChain() {
    }

    /** Register the built-in resolvers for whichever integration mods are loaded. */
    public static void init() {
        // Added before the optional integrations so that a failed REI or JEI load still leaves a
        // working chain. Calling init twice appends every resolver again.
        RESOLVERS.add(new VanillaScreenResolver());
        if (FabricLoader.getInstance().isModLoaded("roughlyenoughitems")) {
            // Throwable rather than Exception, because class-loading failures in the integration
            // are Errors; catching them skips that integration instead of aborting init.
            try {
                RESOLVERS.add(new ReiResolver());
                SkyBookClient.LOGGER.info("[SkyBook] REI integration enabled");
            } catch (Throwable t) {
                SkyBookClient.LOGGER.warn("[SkyBook] REI present but integration failed to load", t);
            }
        }
        if (FabricLoader.getInstance().isModLoaded("jei")) {
            try {
                RESOLVERS.add(new JeiResolver());
                SkyBookClient.LOGGER.info("[SkyBook] JEI integration enabled");
            } catch (Throwable t) {
                SkyBookClient.LOGGER.warn("[SkyBook] JEI present but integration failed to load", t);
            }
        }
    }

    /** Append a resolver to the end of the chain. */
    public static void register(HoveredItemResolver resolver) {
        RESOLVERS.add(resolver);
    }

    /**
     * Returns the first non-empty item stack found by any resolver, in
     * registration order. Empty if every resolver came up empty.
     */
    public static Optional<class_1799> resolve(class_437 screen, double mouseX, double mouseY) {
        for (HoveredItemResolver resolver : RESOLVERS) {
            try {
                Optional<class_1799> stack = resolver.resolve(screen, mouseX, mouseY);
                // A resolver that returns a present stack with method_7960 true must not shadow
                // the resolvers after it, so that case is treated as a miss.
                if (stack.isPresent() && !stack.get().method_7960()) {
                    return stack;
                }
            } catch (Throwable t) {
                SkyBookClient.LOGGER.warn("[SkyBook] resolver {} failed", resolver.getClass().getSimpleName(), t);
            }
        }
        return Optional.empty();
    }
}

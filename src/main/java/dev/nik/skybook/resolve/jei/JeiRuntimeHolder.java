package dev.nik.skybook.resolve.jei;

import mezz.jei.api.runtime.IJeiRuntime;

import org.jetbrains.annotations.Nullable;

/**
 * Late-bound holder for JEI's runtime: {@link SkyBookJeiPlugin} sets it via
 * {@code onRuntimeAvailable}/{@code onRuntimeUnavailable}, and
 * {@link JeiResolver} reads it on each lookup.
 */
public final class JeiRuntimeHolder {

    /**
     * It is volatile so that writes from the plugin callbacks are visible to lookups. It is null
     * before the runtime is available and after it becomes unavailable.
     */
    public static volatile @Nullable IJeiRuntime runtime;

    private JeiRuntimeHolder() {
    }
}

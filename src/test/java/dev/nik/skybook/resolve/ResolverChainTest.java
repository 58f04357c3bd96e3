/*
 * Registers five resolvers in order and checks that ResolverChain.resolve returns the item from
 * the first one that gives a usable result. It passes over a resolver that throws, one that
 * returns empty, and one that returns class_1799.field_8037.
 */
package dev.nik.skybook.resolve;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Optional;

import net.minecraft.class_1799;

import org.junit.jupiter.api.Test;

class ResolverChainTest {

    @Test
    void theFirstNonEmptyResultWinsAndAThrowingResolverIsSkipped() {
        class_1799 first = new class_1799("First");
        // This must come before any register call, because registrations stay in the static chain;
        // with none registered, the result is empty.
        assertEquals(Optional.empty(), ResolverChain.resolve(null, 0, 0));
        ResolverChain.register((screen, x, y) -> {
            throw new IllegalStateException("broken integration");
        });
        ResolverChain.register((screen, x, y) -> Optional.empty());
        ResolverChain.register((screen, x, y) -> Optional.of(class_1799.field_8037));
        ResolverChain.register((screen, x, y) -> Optional.of(first));
        ResolverChain.register((screen, x, y) -> Optional.of(new class_1799("Second")));
        // assertSame proves the exact instance comes back, not just an equal item.
        assertSame(first, ResolverChain.resolve(null, 0, 0).orElseThrow());
    }
}

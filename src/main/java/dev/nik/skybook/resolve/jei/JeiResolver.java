/*
 * Looks up the item stack under the cursor in JEI's overlays, using the runtime that
 * SkyBookJeiPlugin publishes to JeiRuntimeHolder. It checks the ingredient list, then bookmarks,
 * then the recipes GUI, and returns the first non-empty stack. Empty stacks count as no hit, so
 * the lookup falls through.
 */
package dev.nik.skybook.resolve.jei;

import dev.nik.skybook.resolve.HoveredItemResolver;

import java.util.Optional;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.class_1799;
import net.minecraft.class_437;

/**
 * Resolves the item under the cursor from JEI's own overlays — item list,
 * bookmarks panel, and recipes GUI. No-op until JEI reports a runtime.
 */
public final class JeiResolver implements HoveredItemResolver {

    @Override
    public Optional<class_1799> resolve(class_437 screen, double mouseX, double mouseY) {
        // The volatile field is read once into a local so that clearing it mid-lookup cannot
        // change the runtime used by the checks below.
        IJeiRuntime runtime = JeiRuntimeHolder.runtime;
        if (runtime == null) {
            return Optional.empty();
        }

        Optional<ITypedIngredient<?>> listIngredient =
                runtime.getIngredientListOverlay().getIngredientUnderMouse();
        if (listIngredient.isPresent()) {
            // When this ingredient yields no item stack, the lookup falls through to bookmarks.
            Optional<class_1799> stack = listIngredient.get().getItemStack();
            if (stack.isPresent() && !stack.get().method_7960()) {
                return stack;
            }
        }

        class_1799 bookmark = runtime.getBookmarkOverlay()
                .getIngredientUnderMouse(VanillaTypes.ITEM_STACK);
        if (bookmark != null && !bookmark.method_7960()) {
            return Optional.of(bookmark);
        }

        // Recipe-for/usages-of popups
        Optional<class_1799> recipeStack =
                runtime.getRecipesGui().getIngredientUnderMouse(VanillaTypes.ITEM_STACK);
        if (recipeStack.isPresent() && !recipeStack.get().method_7960()) {
            return recipeStack;
        }

        return Optional.empty();
    }
}

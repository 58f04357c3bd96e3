package mezz.jei.api.runtime;

import java.util.Optional;

import mezz.jei.api.ingredients.IIngredientType;

/** Stand-in for JEI's IRecipesGui: the ingredient of that type under the mouse in a recipe view. */
public interface IRecipesGui {
    <T> Optional<T> getIngredientUnderMouse(IIngredientType<T> type);
}

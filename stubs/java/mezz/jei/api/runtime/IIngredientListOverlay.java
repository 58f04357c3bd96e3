package mezz.jei.api.runtime;

import java.util.Optional;

import mezz.jei.api.ingredients.ITypedIngredient;

/** Stand-in for JEI's IIngredientListOverlay: the ingredient under the mouse in JEI's list. */
public interface IIngredientListOverlay {
    Optional<ITypedIngredient<?>> getIngredientUnderMouse();
}

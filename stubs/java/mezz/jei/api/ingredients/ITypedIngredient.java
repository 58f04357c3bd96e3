package mezz.jei.api.ingredients;

import java.util.Optional;

import net.minecraft.class_1799;

/** Stand-in for JEI's ITypedIngredient: an ingredient, and its item stack if it is one. */
public interface ITypedIngredient<T> {
    Optional<class_1799> getItemStack();
}

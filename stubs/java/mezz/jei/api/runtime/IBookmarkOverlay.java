package mezz.jei.api.runtime;

import mezz.jei.api.ingredients.IIngredientType;

/** Stand-in for JEI's IBookmarkOverlay: the bookmarked ingredient of that type under the mouse, or null. */
public interface IBookmarkOverlay {
    <T> T getIngredientUnderMouse(IIngredientType<T> type);
}

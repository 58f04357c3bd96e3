package mezz.jei.api.runtime;

/** Stand-in for JEI's IJeiRuntime: its three overlays. */
public interface IJeiRuntime {
    IIngredientListOverlay getIngredientListOverlay();

    IBookmarkOverlay getBookmarkOverlay();

    IRecipesGui getRecipesGui();
}

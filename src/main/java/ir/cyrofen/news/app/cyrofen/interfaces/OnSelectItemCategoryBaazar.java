package ir.cyrofen.news.app.cyrofen.interfaces;

/**
 * Result of a category picker: the kind (or root id) of the choice, its title, its id and a second index.
 */
public interface OnSelectItemCategoryBaazar {
    void onSelectCategory(String type, String title, int id, int position);
}

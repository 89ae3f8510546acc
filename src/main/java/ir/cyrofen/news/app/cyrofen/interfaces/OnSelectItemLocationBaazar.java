package ir.cyrofen.news.app.cyrofen.interfaces;

/**
 * Result of a location picker: type "city", "state" or "all", the place's name and id.
 */
public interface OnSelectItemLocationBaazar {
    void onSelectLocation(String type, String title, int id);
}

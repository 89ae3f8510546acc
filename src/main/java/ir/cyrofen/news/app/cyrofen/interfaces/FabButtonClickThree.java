package ir.cyrofen.news.app.cyrofen.interfaces;

/**
 * Click on the third floating action button of a screen, passed on to the page that handles it.
 */
public interface FabButtonClickThree {
    void onFabClickedThree();
}

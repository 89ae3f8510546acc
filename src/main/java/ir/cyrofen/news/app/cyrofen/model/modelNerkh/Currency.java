package ir.cyrofen.news.app.cyrofen.model.modelNerkh;

/**
 * An entry of the "currency" list; the page only keeps a list of these, the widget reads the items string itself.
 */
public class Currency {
}

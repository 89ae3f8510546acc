package ir.cyrofen.news.app.cyrofen.model;

/**
 * Depth of a comment row: a top-level comment or a reply under it.
 */
public enum Level {
    LEVEL_ONE, LEVEL_TWO
}

package ir.cyrofen.news.app.cyrofen.model;

/**
 * A comment row of the threaded list: the comment and its depth.
 */
public class DataModalComment {

    private final Level level;
    private final Comments comments;

    public DataModalComment(Level level, Comments comments) {
        this.level = level;
        this.comments = comments;
    }

    public Level getLevel() {
        return level;
    }

    public Comments getComments() {
        return comments;
    }
}

package ir.cyrofen.news.app.cyrofen.helper.p;

/**
 * Puts Arabic forms of text into their Persian forms for display: Arabic yeh and kaf become the
 * Persian letters, and Arabic-Indic digits become Persian digits. Other characters stay.
 */
public class TextNormalizer {

    public static String normalize(String text) {
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '\u0660' && c <= '\u0669') c = (char) ('\u06f0' + (c - '\u0660'));
            else if (c == '\u064a') c = '\u06cc';
            else if (c == '\u0643') c = '\u06a9';
            builder.append(c);
        }
        return builder.toString();
    }
}

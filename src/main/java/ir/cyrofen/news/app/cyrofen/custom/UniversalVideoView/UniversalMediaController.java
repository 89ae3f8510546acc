package ir.cyrofen.news.app.cyrofen.custom.UniversalVideoView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.MediaController;

/**
 * Play, pause and seek controls laid out under the post screen's video.
 */
public class UniversalMediaController extends MediaController {

    public UniversalMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

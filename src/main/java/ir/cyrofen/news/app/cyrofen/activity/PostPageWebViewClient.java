/*
 * WebView client for the post body. When the page finishes, it asks the page to report its height
 * through the resize bridge, ends the loading shimmer and fades the content in. Every link tap is
 * intercepted: image links open the full-screen viewer, mp4 links start a permission-checked
 * download, and other URLs go to an external app.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ir.cyrofen.news.app.cyrofen.model.Posts;

import java.util.ArrayList;
import java.util.Objects;

class PostPageWebViewClient extends WebViewClient {
    final PostDataListener dataListener;
    final Posts post;

    PostPageWebViewClient(PostDataListener dataListener, Posts post) {
        this.dataListener = dataListener;
        this.post = post;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Passes the rendered body height to the bridge registered under AndroidFunction in
        // PostDataListener.
        view.loadUrl("javascript:AndroidFunction.resize(document.body.scrollHeight)");
        dataListener.postActivity.shimmerLayout.stopShimmer();
        dataListener.postActivity.shimmerLayout.setVisibility(View.GONE);
        dataListener.postActivity.frameLayout.setVisibility(View.VISIBLE);
        dataListener.postActivity.fadeInView(view);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if ((Objects.equals(post.getType(), "post") && url.endsWith("jpg")) || url.endsWith("png") || url.endsWith("jpeg")) {
            ArrayList<String> pic = new ArrayList<>();
            pic.add(url);
            Intent intent = new Intent(dataListener.postActivity, FullScreenViewActivity.class);
            intent.putExtra("pic", pic);
            intent.putExtra("titel", "");
            dataListener.postActivity.startActivity(intent);
        } else if (url.endsWith("mp4")) {
            // The post title becomes the name passed along with the download.
            dataListener.postActivity.startDownloadWithPermission(url, dataListener.postActivity.postTitleText.toString());
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                dataListener.postActivity.startActivity(intent);
            } catch (Exception e) {
                // When no app can open the URL, the WebView loads it itself instead.
                view.loadUrl(url);
            }
        }
        // Returning true stops the WebView's own navigation for every intercepted link.
        return true;
    }
}

/*
 * Handles the string responses of the post screen's network requests, with requestType choosing
 * the branch: readPost, readComments or insertNewView. A post response fills the activity's views
 * for one of three layouts and builds styled right-to-left HTML for the body. It loads that HTML
 * into the WebView with two JavaScript bridges, then sets up the gallery slider and sends the
 * view-count request and, when needed, the first comment request. A comment response either
 * replaces the list or appends a page to the adapter. Failures hide every loading indicator and
 * offer a retry, except for view-count requests.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import android.annotation.SuppressLint;
import android.text.Html;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.androidnetworking.error.ANError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.androidnetworking.interfaces.StringRequestListener;

import app.network.response.CommentsResponse;
import app.network.response.ReportResponse;
import app.network.response.LikeResponse;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.custom.LoadingDialog;
import ir.cyrofen.news.app.cyrofen.helper.GallerySlider;
import ir.cyrofen.news.app.cyrofen.model.Comments;
import ir.cyrofen.news.app.cyrofen.model.DataModalComment;
import ir.cyrofen.news.app.cyrofen.model.Level;
import ir.cyrofen.news.app.cyrofen.model.Posts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PostDataListener implements StringRequestListener {
    final PostActivity postActivity;
    /**
     * Expected to be readPost, readComments or insertNewView. Any other value makes onResponse do
     * nothing beyond resetting indicators, and makes onError retry the whole post.
     */
    final String requestType;
    /**
     * Only used for comments: true replaces the shown list with the response, false appends a page
     * to the existing adapter. RetryCommentsCallback passes the same value on, so a retried page
     * is handled like the first attempt.
     */
    final boolean replaceComments;
    PostDataListener(PostActivity postActivity, String requestType, boolean replaceComments) {
        this.postActivity = postActivity;
        this.requestType = requestType;
        this.replaceComments = replaceComments;
    }

    @Override
    public void onError(ANError error) {
        // All indicators are cleared first so none stays spinning after a failure, whichever retry
        // follows.
        LoadingDialog.dismiss();
        postActivity.shimmerLayout.stopShimmer();
        postActivity.shimmerLayout.setVisibility(View.GONE);
        postActivity.commentsProgress.setVisibility(View.GONE);
        postActivity.swipeRefresh.setRefreshing(false);
        // Comment failures retry only the comment read, view-count failures show nothing, and
        // every other request type retries the full post load.
        if (requestType.equals("readComments")) {
            G.showRetryDialog(postActivity.activity, "خطا در اتصال اینترنت", false, new RetryCommentsCallback(this));
        } else if (!requestType.equals("insertNewView")) {
            G.showRetryDialog(postActivity.activity, "خطا در اتصال اینترنت", true, new RetryPostCallback(this));
        }
    }

    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    public void onResponse(String response) {
        // The indicators are reset before the try block, so they clear even when parsing throws.
        LoadingDialog.dismiss();
        int j;
        postActivity.commentsProgress.setVisibility(View.GONE);
        postActivity.swipeRefresh.setRefreshing(false);
        // Any exception while parsing or filling views ends handling of this response at the catch
        // below, leaving the screen as it was at that point.
        try {
            switch (requestType) {
                case "readPost":
                    LikeResponse post = G.getGson().fromJson(response, LikeResponse.class);
                    // The response's error flag gates all work; when it is set, nothing on the
                    // post page changes.
                    if (!post.getError()) {
                        if (post.getRecommendedPosts() != null) {
                            postActivity.showRecommendedPosts(post.getRecommendedPosts());
                        }
                        // Only the first news item is used; an empty list throws and ends in the
                        // catch.
                        Posts getPostDetails = post.getNews().get(0);
                        postActivity.postTitle.setText(getPostDetails.getTitle());
                        postActivity.dateText.setText(getPostDetails.getDate());
                        postActivity.commentCountText.setText(getPostDetails.getCommentCount());
                        postActivity.viewCountText.setText(getPostDetails.getViewCount());

                        // The type picks the layout: post shows a cover with author and source,
                        // media shows a video area, and gallery shows a photo slider. A type
                        // matching none of these skips the layout step but still gets the shared
                        // fields and body below.
                        if (Objects.equals(getPostDetails.getType(), "post")) {
                            postActivity.videoContainer.removeAllViews();
                            postActivity.appBarLayout.setVisibility(View.VISIBLE);
                            postActivity.collapsedTitle = getPostDetails.getTitle();
                            postActivity.writerName = getPostDetails.getShortTitle();
                            postActivity.recommendedTitle.setText("اخبار پیشنهادی");
                            // The short title row shows only for a non-null, non-empty value.
                            if (getPostDetails.getShortTitle() != null && !getPostDetails.getShortTitle().equals("")) {
                                postActivity.shortTitle.setVisibility(View.VISIBLE);
                                postActivity.shortTitle.setText(getPostDetails.getShortTitle());
                            } else {
                                postActivity.shortTitle.setVisibility(View.GONE);
                            }
                            postActivity.authorName = getPostDetails.getLead();

                            Glide.with(postActivity.getApplicationContext())
                                    .load(getPostDetails.getImage())
                                    .centerCrop()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .placeholder(R.drawable.logo)
                                    .into(postActivity.coverImage);
                            // The separator line hides when either author or source is empty, and
                            // the combined row hides only when both are. For example, an author
                            // with no source keeps the row but hides the source part and the line.
                            if (getPostDetails.getAuthor().isEmpty()) {
                                postActivity.writerLayout.setVisibility(View.GONE);
                                postActivity.borderLine.setVisibility(View.GONE);
                            } else {
                                postActivity.writerText.setText(getPostDetails.getAuthor());
                            }
                            if (getPostDetails.getSource().isEmpty()) {
                                postActivity.sourceLayout.setVisibility(View.GONE);
                                postActivity.borderLine.setVisibility(View.GONE);
                            } else {
                                postActivity.sourceText.setText(getPostDetails.getSource());
                            }
                            if (getPostDetails.getAuthor().isEmpty() && getPostDetails.getSource().isEmpty()) {
                                postActivity.writerSourceLayout.setVisibility(View.GONE);
                            }
                            // The cover becomes the first slider entry; images found in the body
                            // are appended later, so at least one body image turns the cover into
                            // a slider.
                            postActivity.imageUrls.add(getPostDetails.getImage());
                        } else if (Objects.equals(getPostDetails.getType(), "media")) {
                            // Media drops the app bar's children and zeroes the swipe layout's
                            // margins. The cast requires the swipe layout's params to be margin
                            // params, otherwise the catch ends handling.
                            postActivity.appBarLayout.removeAllViews();
                            postActivity.videoContainer.setVisibility(View.VISIBLE);
                            // getMode true selects night colors here, matching the dark page
                            // styling applied to the WebView later; -1 is opaque white.
                            if (G.getUserHelper().getMode()) {
                                postActivity.detailsLayout.setBackgroundColor(ContextCompat.getColor(postActivity, R.color.card_view_night));
                            } else {
                                postActivity.detailsLayout.setBackgroundColor(-1);
                            }
                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) postActivity.swipeRefresh.getLayoutParams();
                            params.setMargins(0, 0, 0, 0);
                            postActivity.swipeRefresh.requestLayout();
                            postActivity.videoThumbnail.setVisibility(View.VISIBLE);
                            Glide.with(postActivity.getApplicationContext())
                                    .load(getPostDetails.getImage())
                                    .centerCrop()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .placeholder(R.drawable.logo)
                                    .into(postActivity.videoThumbnail);
                            postActivity.videoPath = getPostDetails.getLink();
                            postActivity.sourceLayout.setVisibility(View.GONE);
                            postActivity.borderLine.setVisibility(View.GONE);
                            postActivity.writerLabel.setText("گزارشگر: ");
                            postActivity.writerIcon.setImageResource(R.drawable.ic_videocam_black_24dp);

                            if (getPostDetails.getVideoReporter().isEmpty()) {
                                postActivity.writerLayout.setVisibility(View.GONE);
                            } else {
                                postActivity.writerText.setText(getPostDetails.getVideoReporter());
                            }

                            // imageLinks maps each quality label to its link, with main holding
                            // the same link stored in videoPath.
                            postActivity.imageLinks.put("720", getPostDetails.getLink720());
                            postActivity.imageLinks.put("480", getPostDetails.getLink480());
                            postActivity.imageLinks.put("360", getPostDetails.getLink360());
                            postActivity.imageLinks.put("240", getPostDetails.getLink240());
                            postActivity.imageLinks.put("main", getPostDetails.getLink());

                            postActivity.recommendedTitle.setText("فیلم های پیشنهادی");
                        } else if (Objects.equals(getPostDetails.getType(), "gallery")) {
                            postActivity.videoContainer.removeAllViews();
                            postActivity.appBarLayout.setVisibility(View.VISIBLE);
                            postActivity.sourceLayout.setVisibility(View.GONE);
                            postActivity.borderLine.setVisibility(View.GONE);
                            postActivity.writerLabel.setText("عکاس: ");
                            postActivity.writerIcon.setImageResource(R.drawable.ic_photo_camera_black_24dp);

                            if (getPostDetails.getPhotographer().isEmpty()) {
                                postActivity.writerLayout.setVisibility(View.GONE);
                            } else {
                                postActivity.writerText.setText(getPostDetails.getPhotographer());
                            }

                            // Images are merged only while imageUrls is still empty, so they are
                            // not added twice. The cover's first occurrence is removed from the
                            // model's list and reinserted at index 0, for example [b, cover, c]
                            // becomes [cover, b, c]. The list is changed in place.
                            if (getPostDetails.getImages() != null && postActivity.imageUrls.isEmpty()) {
                                if (getPostDetails.getImages().contains(getPostDetails.getImage())) {
                                    getPostDetails.getImages().remove(getPostDetails.getImage());
                                }
                                getPostDetails.getImages().add(0, getPostDetails.getImage());
                                postActivity.imageUrls.addAll(getPostDetails.getImages());
                            } else {
                                Toast.makeText(postActivity.activity, "هیچ تصویری یافت نشد", Toast.LENGTH_SHORT).show();
                            }

                            Glide.with(postActivity.getApplicationContext())
                                    .load(getPostDetails.getImage())
                                    .centerCrop()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .placeholder(R.drawable.logo)
                                    .into(postActivity.coverImage);
                            // The image count badge shows only for two or more images.
                            if (postActivity.imageUrls.size() > 1) {
                                postActivity.imageCountText.setText(postActivity.imageUrls.size() + " عکس");
                                postActivity.imageCountLayout.setVisibility(View.VISIBLE);
                            } else {
                                postActivity.imageCountLayout.setVisibility(View.GONE);
                            }

                            postActivity.recommendedTitle.setText("تصاویر پیشنهادی");
                        }
                        postActivity.postTitleText = getPostDetails.getTitle();
                        postActivity.publishDate = getPostDetails.getDate();
                        postActivity.postUrl = "https://www.cyrofen.ir/post/?p=" + getPostDetails.getId();

                        // reporterName receives the body as plain text with HTML tags removed; an
                        // empty body gives an empty string.
                        if (getPostDetails.getContent().isEmpty()) {
                            postActivity.reporterName = "";
                        } else {
                            postActivity.reporterName = Html.fromHtml(getPostDetails.getContent()).toString();
                        }

                        String contentHead = "";
                        String contentCss = "";
                        String contentBody = "";
                        // Only the post type puts the lead before the body; media and gallery show
                        // the content alone.
                        if (Objects.equals(getPostDetails.getType(), "post")) {
                            contentBody = getPostDetails.getLead() + getPostDetails.getContent();
                        } else {
                            contentBody = getPostDetails.getContent();
                        }

                        // Template with two %s slots: the font's asset path and the line height in
                        // pixels. The body tag opens right-to-left.
                        contentHead = "<html><head><style type=\"text/css\">" +
                                "@font-face " +
                                "     {font-family: MyFont;" +
                                "src: url(\"file:///android_asset/%s\")}" +
                                "body " +
                                "{font-family: MyFont;" +
                                "font-size: medium;" +
                                "text-align: justify; " +
                                "line-height: %spx;" +
                                "}" +
                                "</style></head>" +
                                "<body dir='rtl'>";
                        // Fills the template with the bundled light font and a 34px line height;
                        // %s formats the int as text.
                        contentCss = String.format(contentHead, "fonts/IRANSansMobile(FaNum)_Light.ttf", 34);

                        // strip the server's inline styling so the local font and layout apply
                        contentBody = contentBody.replace("text-align:", "");
                        contentBody = contentBody.replace("font-family:", "");
                        contentBody = contentBody.replace("line-height:", "");
                        contentBody = contentBody.replace("dir=", "");
                        contentBody = contentBody.replace("width=", "width=" + "\"100%;\"");
                        contentBody = contentBody.replace("width=", "width=" + "\"100%;\"");

                        if (Objects.equals(getPostDetails.getType(), "post")) {
                            // Every img tag gets an onclick that passes its src to the JSInterface
                            // bridge, so tapping an inline picture reaches native code.
                            contentBody = contentBody.replace("<img ", "<img onclick=\"window.JSInterface.openImage(this.src);\" ");
                            // WEB_URL scans the whole body text, not only img tags, so any URL
                            // ending in jpg, png or jpeg is added to imageUrls, link targets
                            // included. Repeats are not filtered, so one image referenced twice
                            // counts twice.
                            Pattern IMAGE_PATTERN = Patterns.WEB_URL;
                            Matcher imgMatcher = IMAGE_PATTERN.matcher(contentBody);
                            while (imgMatcher.find()) {
                                String imgUrl = imgMatcher.group();
                                if (imgUrl.endsWith("jpg") || imgUrl.endsWith("png") || imgUrl.endsWith("jpeg")) {
                                    postActivity.imageUrls.add(imgUrl);
                                }
                            }
                            if (postActivity.imageUrls.size() > 1) {
                                postActivity.imageCountText.setText(postActivity.imageUrls.size() + " عکس");
                                postActivity.imageCountLayout.setVisibility(View.VISIBLE);
                            } else {
                                postActivity.imageCountLayout.setVisibility(View.GONE);
                            }

                            // Expands the video shortcode into an HTML5 player. For example [video
                            // mp4="X"][/video] becomes <video controls preload="metadata"
                            // src="X#t=15,20" ...></video>, where the media fragment limits
                            // playback to seconds 15 to 20.
                            contentBody = contentBody.replace("[video mp4=\"", "<video controls=\"controls\" preload=\"metadata\" src=\"");
                            contentBody = contentBody.replace("\"][/video]", "#t=15,20\" width=\"auto\" height=\"auto\"></video>");
                        }

                        // Links of the form domain/<digits> become anchors that call
                        // JSInterface.openPost with the captured number; for example a link ending
                        // in /123 becomes openPost(123).
                        contentBody = contentBody.replaceAll("https://sedayezarand\\.ir/(\\d+)", "<a href='javascript:window.JSInterface.openPost($1)'>لینک</a>");
                        // Complete styled document that is embedded into the themed wrapper built
                        // below.
                        String html = contentCss + contentBody + "</body></html>";
                        WebSettings settings = postActivity.contentWebView.getSettings();
                        settings.setDefaultFontSize(Integer.parseInt(18 + ""));
                        settings.setSupportZoom(true);
                        settings.setDisplayZoomControls(true);
                        // SINGLE_COLUMN reflows content to the view's width, together with the
                        // max-width rules the wrapper adds for images and videos.
                        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                        // Two bridges are registered. VideoResizeBridge answers as
                        // AndroidFunction, which onPageFinished calls with the page height.
                        // WebLinkBridge answers as JSInterface, which the injected onclick
                        // handlers and openPost links call.
                        PostActivity.WebLinkBridge bridge = postActivity.new WebLinkBridge(postActivity.activity);
                        // JavaScript must be on for the onclick handlers, the openPost anchors and
                        // the resize call to run.
                        postActivity.contentWebView.getSettings().setJavaScriptEnabled(true);
                        postActivity.contentWebView.addJavascriptInterface(postActivity.new VideoResizeBridge(), "AndroidFunction");
                        postActivity.contentWebView.addJavascriptInterface(bridge, "JSInterface");
                        if (G.getUserHelper().getMode()) {
                            // In night mode the wrapper sets light text on a dark gray body. Both
                            // variants cap images and videos at the view width and differ only in
                            // the body colors and the view background.
                            postActivity.contentWebView.loadDataWithBaseURL(null, "<html><head><style>img{max-width: 100%; width:auto; height: auto;}</style><style> video{max-width: 100%; width:auto; height: auto; }</style><script language=\"javascript\">\n" +
                                    "function loadAlert() {\n" +
                                    "    var loadFlag;\n" +
                                    "    if (document.readyState === \"complete\") {\n" +
                                    "       loadFlag=1;\n" +
                                    "\n" +
                                    "    }else{\n" +
                                    "        loadFlag=0;\n" +
                                    "    }\n" +
                                    "\n" +
                                    "    window.pageload.sendToAndroid(loadFlag);\n" +
                                    "}\n" +
                                    "</script>" +
                                    "<style type=\"text/css\">body{color: #fff; background-color: #333333;}</style></head>" + html + "</html>", "text/html", "UTF-8", "");
                            // Fully transparent, so the view draws no background of its own behind
                            // the dark page.
                            postActivity.contentWebView.setBackgroundColor(0x00000000);

                        } else {
                            postActivity.contentWebView.loadDataWithBaseURL(null, "<html><head><style>img{max-width: 100%; width:auto; height: auto;}</style><style> video{max-width: 100%; width:auto; height: auto;}</style><script language=\"javascript\">\n" +
                                    "function loadAlert() {\n" +
                                    "    var loadFlag;\n" +
                                    "    if (document.readyState === \"complete\") {\n" +
                                    "       loadFlag=1;\n" +
                                    "\n" +
                                    "    }else{\n" +
                                    "        loadFlag=0;\n" +
                                    "    }\n" +
                                    "\n" +
                                    "    window.pageload.sendToAndroid(loadFlag);\n" +
                                    "}\n" +
                                    "</script>" +
                                    "<style type=\"text/css\">body{color: #212121; background-color: #fff;}</style></head>" + html + "</html>", "text/html", "UTF-8", "");
                            // Opaque white, matching the light body background.
                            postActivity.contentWebView.setBackgroundColor(-1);
                        }
                        // The client receives the parsed post so that its link handling can check
                        // the post type.
                        postActivity.contentWebView.setWebViewClient(new PostPageWebViewClient(this, getPostDetails));

                        // With two or more images the cover hides and a GallerySlider, kept in
                        // typefaceHelper, cycles through imageUrls. The left button steps it back
                        // and the right button steps it forward. With one image or none, the
                        // slider area hides and the cover stays.
                        if (postActivity.imageUrls.size() > 1) {
                            postActivity.coverImage.setVisibility(View.GONE);
                            postActivity.typefaceHelper = new GallerySlider(postActivity.activity, postActivity.slider, postActivity.imageUrls);
                            postActivity.typefaceHelper.start();
                            postActivity.leftButton.setOnClickListener(new PlayClickListener(this));
                            postActivity.rightButton.setOnClickListener(new PauseClickListener(this));
                        } else {
                            postActivity.sliderRelativeLayout.setVisibility(View.GONE);
                        }

                        // A view-count request goes out on each successful post load; its listener
                        // type is insertNewView, so its failures never open a retry dialog.
                        postActivity.sendRequest("https://www.cyrofen.ir/app-api/post/insertNewView", postActivity.buildViewParams(), postActivity.createResponseListener(false, "insertNewView"));

                        // A count of exactly "0" shows the empty note without any request.
                        // Otherwise comments are requested in replace mode only while shouldReload
                        // is set. The flag is cleared right after, so later post reloads do not
                        // request comments again.
                        if (getPostDetails.getCommentCount() != null && getPostDetails.getCommentCount().equals("0")) {
                            postActivity.commentsEmptyText.setVisibility(View.VISIBLE);
                        } else if (postActivity.shouldReload) {
                            postActivity.commentsProgress.setVisibility(View.VISIBLE);
                            postActivity.sendRequest("https://www.cyrofen.ir/app-api/comment/readComments", postActivity.buildCommentParams(true), postActivity.createResponseListener(true, "readComments"));
                            postActivity.shouldReload = false;
                        }
                        if (Objects.equals(getPostDetails.getType(), "media")) {
                            // Playback starts last, after the page, slider and requests are set
                            // up.
                            postActivity.playVideo();
                        }
                    }
                    break;

                case "readComments":
                    CommentsResponse getComments = G.getGson().fromJson(response, CommentsResponse.class);
                    // An error flag marks the end of paging by setting isNoMoreComments; in
                    // replace mode it also shows the empty note.
                    if (!getComments.getErrorComments()) {
                        // Replace mode hands the whole list to showComments, and append mode adds
                        // to the existing adapter. With no adapter, only a response for page 0 is
                        // shown.
                        if (replaceComments) {
                            postActivity.showComments(getComments.getComments());
                        }
                        else if (postActivity.commentsAdapter != null) {
                            List<Comments> parentComments = new ArrayList<>();
                            List<Comments> safeChildredComments = new ArrayList<>();
                            // Null entries are skipped; comments without a parent are top-level,
                            // and the rest are replies.
                            for (j = 0; j < getComments.getComments().size(); j++) {
                                if (getComments.getComments().get(j) != null) {
                                    if (getComments.getComments().get(j).getParentComment() == null) {
                                        parentComments.add(getComments.getComments().get(j));
                                    } else {
                                        safeChildredComments.add(getComments.getComments().get(j));
                                    }
                                }
                            }
                            // Replies are reversed before grouping, so within each parent they
                            // appear opposite to the server's order; server order r1, r2 under p
                            // is shown as p, r2, r1.
                            Collections.reverse(safeChildredComments);
                            // each top-level comment is followed by its replies
                            for (j = 0; j < parentComments.size(); j++) {
                                if (parentComments.get(j) != null) {
                                    postActivity.commentsAdapter.addComment(new DataModalComment(Level.LEVEL_ONE, parentComments.get(j)));
                                    for (int g = 0; g < safeChildredComments.size(); g++) {
                                        // Replies are matched by parent id, so a reply whose
                                        // parent is not in this page is never added. The scan
                                        // checks every reply for each parent, so 10 parents and 20
                                        // replies make 200 comparisons.
                                        if (Objects.equals(safeChildredComments.get(g).getParentComment(), parentComments.get(j).getId())) {
                                            postActivity.commentsAdapter.addComment(new DataModalComment(Level.LEVEL_TWO, safeChildredComments.get(g)));
                                        }

                                    }
                                }
                            }
                        } else {
                            if (postActivity.commentPage == 0) {
                                postActivity.showComments(getComments.getComments());
                            }

                        }
                    } else {
                        postActivity.isNoMoreComments = true;
                        if (replaceComments) {
                            postActivity.commentsEmptyText.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case "insertNewView":
                    G.getGson().fromJson(response, ReportResponse.class).getError().booleanValue();
                    break;
            }

        } catch (Exception e) {
        }
    }
}

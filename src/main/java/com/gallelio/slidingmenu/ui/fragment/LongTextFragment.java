/*
 * Renders a ResourceVO as HTML in a web view by reading a template from the app's assets and
 * replacing its placeholders with the item's fields. The template is read in onViewCreated, or
 * taken from saved state in onCreate. Filling runs from whichever of onViewCreated and setNews
 * comes last, so setNews may be called before or after the view exists; until both the template
 * and the view are present, it does nothing.
 */
package com.gallelio.slidingmenu.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.ui.component.CustomerWebview;
import com.gallelio.slidingmenu.ui.vo.ResourceVO;
import com.velrilin.main.R;

import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public class LongTextFragment extends BaseFragment {

    private CustomerWebview webView;
    private ResourceVO news;
    private String htmlTemplate;

    private void fillTemplate() {
        if (!CommonUtils.isNullOrEmpty(htmlTemplate)) {
            if (webView != null) {
                webView.setImgs(news.getTags());
                // @title receives the address, and @comeAndTime receives the title plus the
                // formatted timestamp, both HTML-escaped. @content receives the share URL without
                // encoding, so any markup in it is rendered, and @ad is blanked.
                String html = htmlTemplate.replace("@title", htmlText(news.getAddress()))
                        .replace("@comeAndTime", htmlText(news.getTitle() + "  "
                                + CommonUtils.formatTimestamp(news.getTimestamp(), false)))
                        .replace("@content", news.getShareUrl()).replace("@ad", "");
                webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            }
        }
    }

    /**
     * A null value becomes an empty string; anything else is HTML-escaped before it goes into the
     * template.
     */
    private static String htmlText(String text) {
        return text == null ? "" : TextUtils.htmlEncode(text);
    }

    private void setupViews(View view) {
        // first load the html template

        loadTemplate(view);
        if (news != null) {
            fillTemplate();
        }
    }

    private void loadTemplate(View view) {
        webView = (CustomerWebview) view.findViewById(R.id.webview);

        InputStream htmlFile;
        try {
            // The whole asset is read in one call into a buffer sized by available(). Any
            // exception only logs, leaving htmlTemplate as it was, so fillTemplate then does
            // nothing.
            htmlFile = getActivity().getAssets().open("news_detail_template.txt");

            byte buffer[] = new byte[htmlFile.available()];
            htmlFile.read(buffer);
            htmlFile.close();

            htmlTemplate = EncodingUtils.getString(buffer, "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.online_news_details, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the template from saved state. onViewCreated still reads the asset again,
        // overwriting this value when that read succeeds.
        if (savedInstanceState != null && savedInstanceState.containsKey("html")) {
            htmlTemplate = savedInstanceState.getString("html");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
    }


    public void setNews(ResourceVO vo) {
        this.news = vo;
        if (news != null) {
            fillTemplate();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the template is saved, not the news item, so after recreation nothing is shown
        // until setNews is called again.
        outState.putString("html", htmlTemplate);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onPageStart(getActivity(), "LongTextFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(getActivity(), "LongTextFragment");
    }

}

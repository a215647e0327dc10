/*
 * Fetches web pages with Jsoup and scrapes them for video links. One method picks a link out of a
 * playlist block, and the other cuts an .m3u8 stream address out of a page's raw HTML. Both make a
 * blocking request with a desktop browser user agent and a 60-second timeout, so callers should
 * run them off the UI thread. Any exception is logged and swallowed, and the method then returns
 * null.
 */
package com.dorletec.watermarkdownload;

import android.text.TextUtils;
import android.util.Log;

import java.net.URLDecoder;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HtmlParser {

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly constructed instance.
     */
    private static volatile HtmlParser mInstance;

    public static HtmlParser getInstance() {
        if (mInstance == null) {
            synchronized (HtmlParser.class) {
                // The second check inside the lock stops two threads that both passed the first
                // check from each creating an instance.
                if (mInstance == null) {
                    mInstance = new HtmlParser();
                }
            }
        }
        return mInstance;
    }


    /**
     * Returns the href of the last anchor inside the matched playlist elements, exactly as written
     * in the page, so it may be relative; null for an empty url, no anchors, or any failure.
     */
    public String parseContentFindPlayerUrl(String url) {

        if (TextUtils.isEmpty(url)) {
            return null;
        }

        String href = null;
        try {
            Document doc = Jsoup.connect(url).userAgent("Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/42.0.2311.22 Safari/537.36").timeout(60 * 1000).get();

            Elements ul=doc.getElementsByClass("stui-content__playlist clearfix");
            // Collects anchors with an href across every matched block, in document order.
            Elements link = ul. select("a[href]");

            // the last link in the playlist wins
            for (Element link1 : link) {
                href = link1.attr("href");
            }


            Elements details = doc.getElementsByClass("stui-content__detail");
            for (Element listEle : details) {
                Elements titles = listEle.getElementsByClass("title");
                for (Element title : titles) {

                }
            }

        } catch (Exception e) {
            Log.i("jw","parse xml error:"+Log.getStackTraceString(e));
        }

        return href;
    }

    /**
     * Returns the decoded stream address, or null for an empty url or when the page has no usable
     * ".m3u8" address.
     */
    public String parseVideoUrl(String url) {

        if (TextUtils.isEmpty(url)) {
            return null;
        }

        String videoplayurl=null;
        try {
            Document doc = Jsoup.connect(url).userAgent("Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/42.0.2311.22 Safari/537.36").timeout(60 * 1000).get();
            // take the last "http..." address that ends with the first ".m3u8" in the page
            String d=doc.html().substring(0,doc.html().indexOf(".m3u8")+5);
            // Example: a page containing "https:\/\/a.com\/v\/index.m3u8" is cut just after
            // "m3u8", and the last "http" gives that escaped string; with no "http" before the
            // cut, lastIndexOf is -1 and substring throws, so null is returned.
            videoplayurl=d.substring(d.lastIndexOf("http"));
            System.out.println("videoplayurl======="+videoplayurl);
            videoplayurl= URLDecoder.decode(videoplayurl,"utf-8");
            videoplayurl = videoplayurl.replace("\\","");
            System.out.println("videoplayur2======="+videoplayurl);
        } catch (Exception e) {
            Log.i("jw","parse xml error:"+Log.getStackTraceString(e));
        }

        return videoplayurl;
    }


}

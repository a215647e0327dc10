/*
 * A plain holder of four strings with no checks, so any field stays null until its setter is
 * called.
 */
package com.dorletec.watermarkdownload;

/**
 * A film search result or a play address of VipFragment.
 */
public class DateInfo {
    private String title;
    private String id;
    private String pic;
    /**
     * MyAdapter2 shows this address on the line under the title in each play-list row.
     */
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

/*
 * Mutable holder for one content row, filled field by field through the setters and read back
 * through the getters. It has no logic of its own, so any check on type codes, ids or languages
 * lies with the code that fills it.
 */
package hu.jalmetra.EContentViewer.db.Bean;

/**
 * A row of the content table: one page or list item in one language. Types: 1 content, 2 list,
 * 10 native event, 11 event list or calendar, 22 dynamic list, 23 place list item, 24 walk.
 */
public class Content {
    private int id;
    private String lang;
    private int projectId;
    /**
     * Holds one of the type codes listed above. Nothing here rejects other numbers, and an unset
     * row reads 0, which is none of them.
     */
    private int type;
    private int nextPage;
    /**
     * Matches City.getZipNumKey rather than City.getId. It reads 0 until set.
     */
    private int city;
    /**
     * ordering and defaultOrdering are independent ints, and setting one leaves the other
     * unchanged.
     */
    private int ordering;
    private int defaultOrdering;
    private String content_start;
    private String content_end;
    /**
     * The share fields are plain strings, null when unset; nothing here builds or checks a link.
     */
    private String shareLink;
    private String shareName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public int getProjectId() {
        return projectId;
    }

    public void setProjectId(int projectId) {
        this.projectId = projectId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getNextPage() {
        return nextPage;
    }

    public void setNextPage(int nextPage) {
        this.nextPage = nextPage;
    }

    public int getCity() {
        return city;
    }

    public void setCity(int city) {
        this.city = city;
    }

    public int getOrdering() {
        return ordering;
    }

    public void setOrdering(int ordering) {
        this.ordering = ordering;
    }

    public int getDefaultOrdering() {
        return defaultOrdering;
    }

    public void setDefaultOrdering(int defaultOrdering) {
        this.defaultOrdering = defaultOrdering;
    }

    public String getContent_start() {
        return content_start;
    }

    public void setContent_start(String content_start) {
        this.content_start = content_start;
    }

    public String getContent_end() {
        return content_end;
    }

    public void setContent_end(String content_end) {
        this.content_end = content_end;
    }

    public String getShareLink() {
        return shareLink;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    public String getShareName() {
        return shareName;
    }

    public void setShareName(String shareName) {
        this.shareName = shareName;
    }
}

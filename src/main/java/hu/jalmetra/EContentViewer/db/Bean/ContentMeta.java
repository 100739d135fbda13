/*
 * Plain holder of one meta entry. Nothing here checks the key, the value or the language, or that
 * contentId names an existing content.
 */
package hu.jalmetra.EContentViewer.db.Bean;

/**
 * A row of content_meta: one key/value of a content in one language.
 */
public class ContentMeta {
    private int contentId;
    private String key;
    private String value;
    /**
     * This field is named language, while the other rows use lang.
     */
    private String language;

    public int getContentId() {
        return contentId;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}

/*
 * Plain holder of one category row. Every field starts as 0 or null and changes only through the
 * setters.
 */
package hu.jalmetra.EContentViewer.db.Bean;

/**
 * A row of content_category. The icon path has the form file://@ANDROID_PACKAGE_PATH@/www/res/...
 */
public class ContentCategory {
    private int id;
    private String lang;
    private String name;
    private int categoryGroup;
    private String iconPath;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCategoryGroup() {
        return categoryGroup;
    }

    public void setCategoryGroup(int categoryGroup) {
        this.categoryGroup = categoryGroup;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }
}

/*
 * Plain holder of one marker category row. It ties a category id, in one language and one project,
 * to a name, an icon path and a group number, and it only stores values.
 */
package hu.jalmetra.EContentViewer.db.Bean;

/**
 * A row of gps_categories: a map marker category. The icon path starts with
 * "@ANDROID_PACKAGE_PATH@/www/res".
 */
public class GpsCategories {
    private int gpsCategoryId;
    private String lang;
    private String name;
    private String iconPath;
    /**
     * A plain int, as in ContentCategory; nothing in this class ties the two together.
     */
    private int categoryGroup;
    private int projectId;

    public int getGpsCategoryId() {
        return gpsCategoryId;
    }

    public void setGpsCategoryId(int gpsCategoryId) {
        this.gpsCategoryId = gpsCategoryId;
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

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public int getCategoryGroup() {
        return categoryGroup;
    }

    public void setCategoryGroup(int categoryGroup) {
        this.categoryGroup = categoryGroup;
    }

    public int getProjectId() {
        return projectId;
    }

    public void setProjectId(int projectId) {
        this.projectId = projectId;
    }
}

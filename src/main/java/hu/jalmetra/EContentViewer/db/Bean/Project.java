/*
 * Holds one project row: its id and language, display name, package version and framework level,
 * the ids of its special pages, and two flags. It only stores values, and every decision made on
 * them lies with the code that reads it.
 */
package hu.jalmetra.EContentViewer.db.Bean;

/**
 * A row of the project table: a downloaded guide in one language, with its special page ids.
 */
public class Project {
    private int id;
    private String lang;
    private String name;
    /**
     * Kept as text and never parsed here, so any version format the server sends fits. The update
     * check sends a project's stored version string to the server rather than comparing it
     * locally.
     */
    private String version;
    /**
     * An int framework level of the package. ProjectUpdateData carries the server's newest level
     * in maxFrameworkOnMarket, but this class compares nothing.
     */
    private int framework;
    /**
     * Each page field is an int id that reads 0 until set. Nothing here checks that it names an
     * existing content.
     */
    private int start_page;
    private int calendar_page;
    private int event_list_page;
    private int event_page;
    private int event_list_item_page;
    private int help_page;
    /**
     * The getter is isDefault() and the setter setDefault(boolean). Bean tools that infer property
     * names from accessors therefore see this property as "default", not "isDefault".
     */
    private boolean isDefault;
    private boolean collectRss;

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

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getFramework() {
        return framework;
    }

    public void setFramework(int framework) {
        this.framework = framework;
    }

    public int getStart_page() {
        return start_page;
    }

    public void setStart_page(int start_page) {
        this.start_page = start_page;
    }

    public int getCalendar_page() {
        return calendar_page;
    }

    public void setCalendar_page(int calendar_page) {
        this.calendar_page = calendar_page;
    }

    public int getEvent_list_page() {
        return event_list_page;
    }

    public void setEvent_list_page(int event_list_page) {
        this.event_list_page = event_list_page;
    }

    public int getEvent_page() {
        return event_page;
    }

    public void setEvent_page(int event_page) {
        this.event_page = event_page;
    }

    public int getEvent_list_item_page() {
        return event_list_item_page;
    }

    public void setEvent_list_item_page(int event_list_item_page) {
        this.event_list_item_page = event_list_item_page;
    }

    public int getHelp_page() {
        return help_page;
    }

    public void setHelp_page(int help_page) {
        this.help_page = help_page;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public boolean isCollectRss() {
        return collectRss;
    }

    public void setCollectRss(boolean collectRss) {
        this.collectRss = collectRss;
    }
}

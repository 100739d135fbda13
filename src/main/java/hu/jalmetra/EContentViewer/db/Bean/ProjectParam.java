package hu.jalmetra.EContentViewer.db.Bean;

/**
 * A key/value setting of a project (project_param), for example the id of a special page.
 */
public class ProjectParam {
    private int projectId;
    private String key;
    private String value;

    public int getProjectId() {
        return projectId;
    }

    public void setProjectId(int projectId) {
        this.projectId = projectId;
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
}

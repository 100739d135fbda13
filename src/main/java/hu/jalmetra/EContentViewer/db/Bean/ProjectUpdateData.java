package hu.jalmetra.EContentViewer.db.Bean;

import java.util.HashMap;
import java.util.Map;

/**
 * The content server's answer about one project: whether a newer package exists, its version,
 * its size in KB, the newest framework on the market and the update text per language.
 */
public class ProjectUpdateData {
    private int id;
    private boolean updateable;
    private String version;
    private long size;
    private int maxFrameworkOnMarket;
    private Map<String, String> updateMessages = new HashMap<String, String>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isUpdateable() {
        return updateable;
    }

    public void setUpdateable(boolean updateable) {
        this.updateable = updateable;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /** The package size in KB. */
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getMaxFrameworkOnMarket() {
        return maxFrameworkOnMarket;
    }

    public void setMaxFrameworkOnMarket(int maxFrameworkOnMarket) {
        this.maxFrameworkOnMarket = maxFrameworkOnMarket;
    }

    public Map<String, String> getUpdateMessages() {
        return updateMessages;
    }
}

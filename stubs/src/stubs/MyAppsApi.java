/*
 * Stand-in for the "myapps" API (host myapps.example, POST /api/ with the XML request in the form field
 * "request", Basic auth) and its push registration host (push.myapps.example). Users, passwords and channels
 * come from data/myappsapi/myapps.properties; the known projects and pages from the content server's guide
 * data (data/contentserver). It keeps the page ratings it was sent and the registered devices per channel,
 * and answers with MyConn's codes: "1" done, 1002 user invalid, 1003 password invalid, 1009 project (or
 * channel) invalid, 1010 internal error, 1012 page invalid, 1013 page rating invalid.
 */
package stubs;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

public class MyAppsApi implements Handler {

    static final String OK = "1", USER_INVALID = "1002", PASSWORD_INVALID = "1003", PROJECT_INVALID = "1009",
            INTERNAL = "1010", PAGE_INVALID = "1012", PAGE_RATING_INVALID = "1013";
    static final String PUSH_URL = "http://push.myapps.example/";

    /** Every stored rating: project, page, device_id, rated_attribute, value, comment. */
    public final List<Map<String, String>> ratings = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** Channel id -> (device guid -> language) of the registered devices. */
    public final Map<String, Map<String, String>> devices = Collections.synchronizedMap(new HashMap<String, Map<String, String>>());

    @Override
    public StubServer.Reply handle(StubServer.Request r) throws Exception {
        Properties data = load();
        if (!"POST".equals(r.method)) {
            return new StubServer.Reply(405, "text/plain", new byte[0]);
        }
        if ("push.myapps.example".equals(r.host)) {
            return StubServer.Reply.text(push(data, r.path));
        }
        if (!"/api/".equals(r.path)) {
            return new StubServer.Reply(404, "text/plain", new byte[0]);
        }
        if (!authorized(data, r.headers.get("authorization"))) {
            return new StubServer.Reply(401, "text/plain", new byte[0]);
        }
        Element req;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            Document doc = f.newDocumentBuilder().parse(new InputSource(new StringReader(r.params.get("request"))));
            req = doc.getDocumentElement();
        } catch (Exception e) {
            return StubServer.Reply.text(INTERNAL);
        }
        String password = data.getProperty("user." + text(req, "username"));
        if (password == null) {
            return StubServer.Reply.text(USER_INVALID);
        }
        if (!password.equals(text(req, "password"))) {
            return StubServer.Reply.text(PASSWORD_INVALID);
        }
        String project = text(req, "project");
        if (!ContentServer.projectIds().contains(project)) {
            return StubServer.Reply.text(PROJECT_INVALID);
        }
        String action = text(req, "action");
        if ("setPageRating".equals(action)) {
            return StubServer.Reply.text(rate(req, project));
        }
        if ("getPushNotificationChannels".equals(action)) {
            return StubServer.Reply.xml(channels(data, project));
        }
        return StubServer.Reply.text(INTERNAL);
    }

    private String rate(Element req, String project) {
        String page = text(req, "page");
        if (!ContentServer.pageIds().contains(page)) {
            return PAGE_INVALID;
        }
        NodeList list = req.getElementsByTagName("rating");
        List<Map<String, String>> got = new ArrayList<Map<String, String>>();
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            if (!e.getAttribute("rated_attribute").matches("\\d+") || !e.getAttribute("value").matches("-?\\d+")) {
                return PAGE_RATING_INVALID;
            }
            Map<String, String> rating = new LinkedHashMap<String, String>();
            rating.put("project", project);
            rating.put("page", page);
            rating.put("device_id", text(req, "device_id"));
            rating.put("rated_attribute", e.getAttribute("rated_attribute"));
            rating.put("value", e.getAttribute("value"));
            rating.put("comment", e.getTextContent());
            got.add(rating);
        }
        if (got.isEmpty()) {
            return PAGE_RATING_INVALID;
        }
        ratings.addAll(got);
        return OK;
    }

    private String channels(Properties data, String project) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><channels>");
        for (Map.Entry<String, String[]> c : channelsOf(data).entrySet()) {
            if (c.getValue()[0].equals(project)) {
                String id = c.getKey();
                sb.append("<channel id=\"").append(id).append("\"><name>").append(c.getValue()[2]).append("</name>")
                        .append("<registration_url>").append(PUSH_URL).append("register/").append(id).append("</registration_url>")
                        .append("<unregistration_url>").append(PUSH_URL).append("unregister/").append(id).append("</unregistration_url></channel>");
            }
        }
        return sb.append("</channels></response>").toString();
    }

    /** /register|unregister/{channel}/language/{l}/platform/{p}/device_id/{token}/device_guid/{guid} */
    private String push(Properties data, String path) {
        String[] seg = path.split("/", -1);
        if (seg.length != 11 || !"language".equals(seg[3]) || !"platform".equals(seg[5]) || !"device_id".equals(seg[7])
                || !"device_guid".equals(seg[9]) || !"android".equals(seg[6])) {
            return INTERNAL;
        }
        String[] channel = channelsOf(data).get(seg[2]);
        if (channel == null || !("|" + channel[1] + "|").contains("|" + seg[4] + "|")) {
            return PROJECT_INVALID;
        }
        String guid = seg[10];
        if (guid.isEmpty()) {
            return USER_INVALID;
        }
        synchronized (devices) {
            Map<String, String> registered = devices.get(seg[2]);
            if (registered == null) {
                devices.put(seg[2], registered = new LinkedHashMap<String, String>());
            }
            if ("register".equals(seg[1])) {
                registered.put(guid, seg[4]);
                return OK;
            }
            if ("unregister".equals(seg[1])) {
                return registered.remove(guid) != null ? OK : USER_INVALID;
            }
        }
        return INTERNAL;
    }

    private static Map<String, String[]> channelsOf(Properties data) {
        Map<String, String[]> out = new TreeMap<String, String[]>();
        for (String key : data.stringPropertyNames()) {
            if (key.startsWith("channel.")) {
                out.put(key.substring(8), data.getProperty(key).split(",", 3));
            }
        }
        return out;
    }

    private static boolean authorized(Properties data, String header) {
        if (header == null || !header.startsWith("Basic ")) {
            return false;
        }
        String userPass = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        int colon = userPass.indexOf(':');
        return colon > 0 && userPass.substring(colon + 1).equals(data.getProperty("auth." + userPass.substring(0, colon)));
    }

    private static String text(Element req, String tag) {
        NodeList list = req.getElementsByTagName(tag);
        return list.getLength() == 0 ? "" : list.item(0).getTextContent();
    }

    private static Properties load() throws Exception {
        Properties data = new Properties();
        File file = new File(StubServer.dataDir("myappsapi"), "myapps.properties");
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            data.load(in);
        }
        return data;
    }
}

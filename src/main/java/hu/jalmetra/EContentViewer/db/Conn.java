/*
 * Talks to two servers. Content-server calls build an XML request document with request(), send it
 * as the form field request through open(), which also sets Basic authorization, and read the
 * reply with post() and parse(); parse() turns any error element into an ApplicationException.
 * downloadProjects stores its reply body as a zip file instead. Events calls go through
 * eventsGet(), a plain GET with group_id and api_key added, and map the JSON answer with Gson; a
 * failed call or an unreadable answer becomes null, false or an empty list rather than an
 * exception. The send methods queue progress intents on the main thread, and every field is static
 * and final.
 */
package hu.jalmetra.EContentViewer.db;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.EventCategory;
import hu.jalmetra.EContentViewer.Bean.EventCity;
import hu.jalmetra.EContentViewer.Bean.NativeEvent;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.ProjectUpdateData;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Network calls of the framework, and the in-process progress broadcasts (action "receiver")
 * that DownloadReceiver hands to the progress dialog. The content server is asked like the
 * myapps API: an XML request in the form field "request", with Basic authorization.
 */
public class Conn {

    private static final String TAG = "Conn";

    public static final String MYAPPS_URL = "http://myapps.example/api/";
    public static final String MYAPPS_PASSWORD = "YOUR_MYAPPS_PASSWORD";

    /** The content server: projects, packages, update check, application size. */
    public static final String CONTENT_URL = "http://content-server.example/api/";

    /**
     * There are two credential pairs. The CONNECTION pair goes into the HTTP Basic header, and the
     * CONTENT pair goes inside the XML request document built by request().
     */
    private static final String CONNECTION_USERNAME = "admin";
    private static final String CONNECTION_PASSWORD = "YOUR_CONNECTION_PASSWORD";
    private static final String CONTENT_USERNAME = "appuser";
    private static final String CONTENT_PASSWORD = "YOUR_CONTENT_PASSWORD";
    private static final String PLATFORM = "android";

    /**
     * These action names are written into the request's action element, and the server chooses its
     * answer by them.
     */
    private static final String ACTION_GET_APPLICATION_SIZE = "getApplicationSize";
    private static final String ACTION_GET_APPLICATION_PROJECTS = "getApplicationProjects";
    private static final String ACTION_CHECK_PROJECTS_UPDATE = "checkProjectsUpdate";
    private static final String ACTION_DOWNLOAD_PROJECTS = "downloadProjects";

    /**
     * The intent action of every progress broadcast. Each intent carries exactly one extra: show,
     * title, message, max, progress or close.
     */
    public static final String ACTION_RECEIVER = "receiver";

    /**
     * 0 offline, 1 download without asking (Wi-Fi or another unmetered network), 2 ask first
     * (mobile data).
     */
    public static int isOnline() {
        Context ctx = ApplicationContext.getAppContext();
        // A null application context counts as offline instead of throwing.
        if (ctx == null) return 0;
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Any connected network that is not mobile, such as Wi-Fi or Ethernet, falls through to 1.
        // The type checked is the one getActiveNetworkInfo reports.
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return 2;
        }
        return 1;
    }

    /**
     * Sent once the UI thread has ended its current step, so that a receiver which an activity
     * registers in onResume also gets what its onCreate started.
     */
    private static synchronized void send(final Intent intent) {
        final Context ctx = ApplicationContext.getAppContext();
        // Without an application context, the intent is dropped without notice.
        if (ctx != null) {
            // The broadcast is posted even when send is already on the main thread. Posts to one
            // looper run in order, so the receivers see the sends in the order they were made.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ctx.sendBroadcast(intent);
                }
            });
        }
    }

    /** Asks the receivers to show their progress dialog. */
    public static void sendShow() {
        send(new Intent(ACTION_RECEIVER).putExtra("show", true));
    }

    public static void sendTitle(String title) {
        send(new Intent(ACTION_RECEIVER).putExtra("title", title));
    }

    public static void sendMessage(String message) {
        send(new Intent(ACTION_RECEIVER).putExtra("message", message));
    }

    public static void sendMax(int max) {
        send(new Intent(ACTION_RECEIVER).putExtra("max", max));
    }

    public static void sendProgress(int progress) {
        send(new Intent(ACTION_RECEIVER).putExtra("progress", progress));
    }

    public static void sendClose() {
        send(new Intent(ACTION_RECEIVER).putExtra("close", true));
    }

    public static String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        // Pairs come in HashMap order, which is unspecified; with the single request field that
        // open() sends, this does not matter. Example: {request=<a b>} gives request=%3Ca+b%3E.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first) first = false;
            else result.append("&");
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }

    /**
     * The byte count of the first download (every project of the application); 0 when the server
     * cannot tell.
     */
    public static long getApplicationSize() {
        try {
            Element root = parse(post(ACTION_GET_APPLICATION_SIZE, ""));
            // A reply without a size element makes text() return null, and Long.parseLong(null)
            // throws. The catch turns that, like any network failure or error answer, into 0.
            return Long.parseLong(text(root, "size"));
        } catch (Exception e) {
            Log.e(TAG, "getApplicationSize", e);
            return 0;
        }
    }

    /**
     * The ids of the application's projects on the content server, the default project first.
     */
    public static ArrayList<Integer> downloadApplicationFW2() throws Exception {
        Element root = parse(post(ACTION_GET_APPLICATION_PROJECTS, ""));
        ArrayList<Integer> ids = new ArrayList<Integer>();
        NodeList projects = root.getElementsByTagName("project");
        for (int i = 0; i < projects.getLength(); i++) {
            Element p = (Element) projects.item(i);
            // A missing id attribute reads "", so parseInt throws NumberFormatException and the
            // whole call fails.
            int id = Integer.parseInt(p.getAttribute("id"));
            // A project marked default="1" is moved to the front: projects 3, 5 (default) and 7
            // give [5, 3, 7]. With two defaults, the later one ends up first.
            if ("1".equals(p.getAttribute("default"))) ids.add(0, id);
            else ids.add(id);
        }
        return ids;
    }

    /**
     * Sends the stored version of each project; the server answers which have a newer package.
     */
    public static ArrayList<ProjectUpdateData> checkProjectsUpdate(ArrayList<Integer> projectIds) throws Exceptions.ApplicationException {
        ArrayList<ProjectUpdateData> result = new ArrayList<ProjectUpdateData>();
        try {
            StringBuilder sb = new StringBuilder("<projects>");
            for (Integer id : projectIds) {
                // Each id costs one database lookup. A project with no stored version is sent with
                // an empty version attribute.
                String version = ProjectDAO.getInstance(ApplicationContext.getAppContext()).selectVersion(id);
                // For id 4 and version 1.2, this writes <project id="4" version="1.2"/>.
                sb.append(String.format("<project id=\"%d\" version=\"%s\"/>", id, version == null ? "" : escape(version)));
            }
            sb.append("</projects>");
            Element root = parse(post(ACTION_CHECK_PROJECTS_UPDATE, sb.toString()));
            NodeList projects = root.getElementsByTagName("project");
            for (int i = 0; i < projects.getLength(); i++) {
                Element p = (Element) projects.item(i);
                ProjectUpdateData data = new ProjectUpdateData();
                // A missing attribute reads "" from getAttribute, so parseInt or parseLong throws,
                // and the catch below wraps it as a failed update check.
                data.setId(Integer.parseInt(p.getAttribute("id")));
                data.setUpdateable("1".equals(p.getAttribute("updateable")));
                data.setVersion(p.getAttribute("version"));
                data.setSize(Long.parseLong(p.getAttribute("size")));
                data.setMaxFrameworkOnMarket(Integer.parseInt(p.getAttribute("max_framework")));
                NodeList messages = p.getElementsByTagName("update_message");
                for (int j = 0; j < messages.getLength(); j++) {
                    Element m = (Element) messages.item(j);
                    // There is one entry per lang attribute; a repeated lang keeps the last text.
                    data.getUpdateMessages().put(m.getAttribute("lang"), m.getTextContent());
                }
                result.add(data);
            }
        } catch (Exceptions.ApplicationException e) {
            throw e;
        } catch (Exception e) {
            throw new Exceptions.ApplicationException("Update check failed", e);
        }
        return result;
    }

    /**
     * Downloads the packages of the projects as one zip into the cache folder and returns its path.
     */
    public static String downloadProjects(ArrayList<Integer> projectIds, Boolean preserveContent) throws Exception {
        StringBuilder sb = new StringBuilder("<projects>");
        for (Integer id : projectIds) {
            sb.append(String.format("<project id=\"%d\"/>", id));
        }
        sb.append("</projects>");
        // preserve_content follows </projects> as a sibling element in the request body; null or
        // false sends 0.
        sb.append(String.format("<preserve_content>%d</preserve_content>", Boolean.TRUE.equals(preserveContent) ? 1 : 0));
        // The name is made from the current time in ms, so a new download does not overwrite an
        // earlier zip.
        File zip = new File(ApplicationContext.getAppContext().getCacheDir(), "projects_" + System.currentTimeMillis() + ".zip");
        HttpURLConnection connection = open(ACTION_DOWNLOAD_PROJECTS, sb.toString());
        try {
            // The status is checked before any file is opened for writing, so a failed answer
            // leaves no zip on disk.
            if (connection.getResponseCode() != 200) {
                throw new IOException("content server answered " + connection.getResponseCode());
            }
            String type = connection.getContentType();
            // An XML content type means the server sent a document instead of the package. parse()
            // throws the document's error if it has one; otherwise the call still fails with "no
            // package".
            if (type != null && type.contains("xml")) {
                // an error document instead of the package
                parse(Toolkit.toString(connection.getInputStream()));
                throw new IOException("no package");
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(zip);
            try {
                Toolkit.copy(in, out);
            } finally {
                in.close();
                out.close();
            }
        } finally {
            // Runs whether the copy succeeds or throws.
            connection.disconnect();
        }
        Log.d(TAG, "downloaded " + zip + " (" + zip.length() + " bytes)");
        return zip.getAbsolutePath();
    }

    /** The request document of an action; body is the action's own elements. */
    private static String request(String action, String body) {
        // The fixed fields come first, then the action, then the action's own elements, all inside
        // one request element. The body is inserted as is, so it must already be well-formed XML.
        return String.format("<request><username>%s</username><password>%s</password><platform>%s</platform>"
                        + "<application>%s</application><framework>%s</framework><action>%s</action>%s</request>",
                CONTENT_USERNAME, CONTENT_PASSWORD, PLATFORM, ApplicationContext.getGuid(), ApplicationContext.getFWVersion(),
                action, body);
    }

    private static HttpURLConnection open(String action, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(CONTENT_URL).openConnection();
        // Allows 60 s to read and 30 s to connect.
        connection.setReadTimeout(60000);
        connection.setConnectTimeout(30000);
        connection.setRequestMethod("POST");
        connection.setDoInput(true);
        connection.setDoOutput(true);
        // NO_WRAP keeps the Base64 text on one line. The default flag adds line breaks, including
        // one at the end, which would break the header value.
        connection.setRequestProperty("Authorization", "Basic "
                + Base64.encodeToString((CONNECTION_USERNAME + ":" + CONNECTION_PASSWORD).getBytes(), Base64.NO_WRAP));
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("request", request(action, body));
        // Writing the body opens the connection and sends the request. The caller reads the
        // response and owns the connection, so it must disconnect it.
        OutputStream os = connection.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
        writer.write(getPostDataString(params));
        writer.flush();
        writer.close();
        os.close();
        return connection;
    }

    private static String post(String action, String body) throws IOException {
        HttpURLConnection connection = open(action, body);
        try {
            // Any status other than 200 becomes an IOException, before the body is read.
            if (connection.getResponseCode() != 200) {
                throw new IOException("content server answered " + connection.getResponseCode());
            }
            return Toolkit.toString(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    /** The root of an answer; an error answer throws with its text. */
    private static Element parse(String xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        Element root = doc.getDocumentElement();
        // getElementsByTagName searches the root's descendants at any depth, though not the root
        // itself, so an error element nested anywhere fails the whole answer. Example: <error
        // code="401">denied</error> throws with "401 denied".
        NodeList errors = root.getElementsByTagName("error");
        if (errors.getLength() > 0) {
            Element e = (Element) errors.item(0);
            throw new Exceptions.ApplicationException(e.getAttribute("code") + " " + e.getTextContent(), null);
        }
        return root;
    }

    private static String text(Element root, String tag) {
        NodeList nodes = root.getElementsByTagName(tag);
        // Returns the first match at any depth, trimmed, or null when the tag is absent.
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }

    private static String escape(String s) {
        // & is replaced first, so the & inside &lt; and &quot; is not escaped again; a"b&c becomes
        // a&quot;b&amp;c.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    // ---- events service calls ----
    /**
     * The framework's own events server and credentials, used by the calls that get no URL. The
     * paths below it: programs/all-active, programs/categories, programs/updated and cities.
     */
    public static final String EVENTS_URL = "http://api.turisztikaiadatbazis.hu/v1/";
    /**
     * The group id and key used by the default-server calls. checkEventsUpdate takes its own pair
     * from the caller instead.
     */
    private static final String EVENTS_GROUP_ID = "7";
    private static final String EVENTS_API_KEY = "YOUR_API_KEY";

    /**
     * Whether the default events server changed anything since lastMs (0 = never downloaded).
     * False when the server cannot be reached.
     */
    public static boolean checkEventsUpdate(long lastMs, String apiKey, String groupId) {
        return checkEventsUpdate(EVENTS_URL + "programs/updated", lastMs, apiKey, groupId);
    }

    public static boolean checkEventsUpdate(String updateUrl, long lastMs, String apiKey, String groupId) {
        // lastMs is sent as since=<ms> with no encoding; a first check sends since=0.
        String json = eventsGet(updateUrl, groupId, apiKey, "since=" + lastMs);
        try {
            // A null body, an answer that is not a JSON object, or one without updated all end as
            // false. The last two throw RuntimeExceptions, which the catch absorbs.
            return json != null && JsonParser.parseString(json).getAsJsonObject().get("updated").getAsBoolean();
        } catch (RuntimeException e) {
            Log.e(TAG, "bad events update answer: " + json, e);
            return false;
        }
    }

    /**
     * The active events of the default server in one language, without images; null on failure.
     */
    public static ArrayList<NativeEvent> getAllEventsReduced(String lang) {
        return getAllEventsReduced(
                EVENTS_URL + "programs/all-active", EVENTS_GROUP_ID, EVENTS_API_KEY, lang);
    }

    /**
     * The active events at url in one language, without images; null on failure.
     */
    public static ArrayList<NativeEvent> getAllEventsReduced(String url, String groupId,
            String apiKey, String lang) {
        // Sends the same request as getAllEvents, plus reduced=1 in the query.
        return getEvents(url, groupId, apiKey, lang, true);
    }

    /**
     * The active events at url in one language, with images; null on failure.
     */
    public static ArrayList<NativeEvent> getAllEvents(String url, String groupId,
            String apiKey, String lang) {
        return getEvents(url, groupId, apiKey, lang, false);
    }

    /**
     * The event categories of the default server in one language; empty on failure.
     */
    public static ArrayList<EventCategory> getEventCategories(String lang) {
        // lang is placed in the query without encoding.
        ArrayList<EventCategory> categories = fromJson(
                eventsGet(EVENTS_URL + "programs/categories", EVENTS_GROUP_ID, EVENTS_API_KEY, "lang=" + lang),
                new TypeToken<ArrayList<EventCategory>>() {
                });
        // A failed call or an unreadable answer becomes an empty list here, whereas getEvents and
        // getCities return null.
        if (categories == null) {
            return new ArrayList<EventCategory>();
        }
        for (EventCategory category : categories) {
            // Each mapped category is stamped with the language that was requested.
            category.setLang(lang);
        }
        return categories;
    }

    /**
     * The cities of the default server; null on failure.
     */
    public static ArrayList<EventCity> getCities() {
        // A null query adds nothing after api_key.
        return fromJson(eventsGet(EVENTS_URL + "cities", EVENTS_GROUP_ID, EVENTS_API_KEY, null),
                new TypeToken<ArrayList<EventCity>>() {
                });
    }

    private static ArrayList<NativeEvent> getEvents(String url, String groupId,
            String apiKey, String lang, boolean reduced) {
        // For lang hu with reduced set, the query is lang=hu&reduced=1, appended after group_id
        // and api_key.
        ArrayList<NativeEvent> events = fromJson(
                eventsGet(url, groupId, apiKey, "lang=" + lang + (reduced ? "&reduced=1" : "")),
                new TypeToken<ArrayList<NativeEvent>>() {
                });
        // Null from a failed call is passed on as is; otherwise every event gets lang set.
        if (events != null) {
            for (NativeEvent event : events) {
                event.setLang(lang);
            }
        }
        return events;
    }

    private static <T> T fromJson(String json, TypeToken<T> type) {
        try {
            // Null in gives null out without calling Gson. type.getType() keeps the list's element
            // type, which ArrayList.class alone would lose to erasure. A syntax or type mismatch
            // throws a RuntimeException, which is logged with the raw answer and turned into null.
            return json == null ? null : new Gson().<T>fromJson(json, type.getType());
        } catch (RuntimeException e) {
            Log.e(TAG, "bad events answer: " + json, e);
            return null;
        }
    }

    /**
     * GET url?group_id=..&api_key=..[&query]; the body, or null when the call fails or does not
     * answer 200.
     */
    private static String eventsGet(String url, String groupId, String apiKey, String query) {
        HttpURLConnection conn = null;
        try {
            // For the cities path with group 7, this gives cities?group_id=7&api_key=<key>; a url
            // that already holds ? gets & instead. Only group and key are encoded here, so query
            // must arrive already encoded.
            String full = url + (url.contains("?") ? "&" : "?") + "group_id=" + URLEncoder.encode(groupId, "UTF-8")
                    + "&api_key=" + URLEncoder.encode(apiKey, "UTF-8") + (query != null ? "&" + query : "");
            Log.d(TAG, "events: " + full);
            conn = (HttpURLConnection) new URL(full).openConnection();
            // Allows 15 s to connect and 30 s to read.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != 200) {
                Log.e(TAG, "events server answered " + conn.getResponseCode() + " to " + full);
                return null;
            }
            return Toolkit.toString(conn.getInputStream());
        } catch (Exception e) {
            Log.e(TAG, "events server not reached: " + url, e);
            return null;
        } finally {
            // conn stays null when the URL could not be built or opened, so disconnect is called
            // only on a created connection.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
    // ---- end of events service calls ----
}

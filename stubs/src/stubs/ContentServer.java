/*
 * Stand-in for the content server (host content-server.example) that the framework's Conn asks
 * for the application's projects, their packages, their size and their updates. It keeps a sample
 * guide as editable data files under stubs/data/contentserver/ and does the work from them on
 * every request: a project's version is a hash of its files, so editing a file shows up as an
 * update at the next start.
 *
 * Requests: POST with the form field "request" holding
 *   <request><username/><password/><platform/><application/><framework/><action/>...</request>
 * and Basic authorization. Actions and answers:
 *   getApplicationProjects -> <response><projects><project id default/>...</projects></response>
 *   getApplicationSize     -> <response><size>bytes of all packages</size></response>
 *   checkProjectsUpdate (<projects><project id version/>) ->
 *       <response><projects><project id updateable version size(KB) max_framework>
 *           <update_message lang>..</update_message></project></projects></response>
 *   downloadProjects (<projects><project id/>) -> application/zip with, per project,
 *       <id>/content.xml (project.xml with the pages inside and the version), <id>/files/*, <id>/icons/*
 * Errors: <response><error code="...">text</error></response> (1002 user, 1003 password, 1009 project).
 */
package stubs;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class ContentServer implements Handler {

    static final String USERNAME = "appuser";
    static final String PASSWORD = "YOUR_CONTENT_PASSWORD";
    static final String AUTHORIZATION = "Basic " + Base64.getEncoder().encodeToString(
            "admin:YOUR_CONNECTION_PASSWORD".getBytes(StandardCharsets.UTF_8));

    private static final Pattern PROJECT_ID = Pattern.compile("<project\\s[^>]*\\bid=\"(\\d+)\"");
    private static final Pattern CONTENT_ID = Pattern.compile("<content\\s[^>]*\\bid=\"(\\d+)\"");

    @Override
    public StubServer.Reply handle(StubServer.Request r) throws Exception {
        if (!"POST".equals(r.method)) {
            return new StubServer.Reply(405, "text/plain", new byte[0]);
        }
        if (!AUTHORIZATION.equals(r.headers.get("authorization"))) {
            return new StubServer.Reply(401, "text/plain", "unauthorized".getBytes(StandardCharsets.UTF_8));
        }
        String xml = r.params.get("request");
        if (xml == null) {
            return error("1010", "no request");
        }
        Element req = parse(xml.getBytes(StandardCharsets.UTF_8));
        if (!USERNAME.equals(text(req, "username"))) return error("1002", "user invalid");
        if (!PASSWORD.equals(text(req, "password"))) return error("1003", "password invalid");
        String action = text(req, "action");
        if ("getApplicationProjects".equals(action)) {
            StringBuilder sb = new StringBuilder("<response><projects>");
            for (File dir : projectDirs()) {
                Element p = projectElement(dir);
                sb.append(String.format("<project id=\"%s\" default=\"%s\"/>", p.getAttribute("id"), p.getAttribute("default")));
            }
            return StubServer.Reply.xml(sb.append("</projects></response>").toString());
        }
        if ("getApplicationSize".equals(action)) {
            long size = 0;
            for (File dir : projectDirs()) {
                size += buildPackage(Arrays.asList(dir)).length;
            }
            return StubServer.Reply.xml("<response><size>" + size + "</size></response>");
        }
        if ("checkProjectsUpdate".equals(action)) {
            StringBuilder sb = new StringBuilder("<response><projects>");
            NodeList asked = req.getElementsByTagName("project");
            for (int i = 0; i < asked.getLength(); i++) {
                Element a = (Element) asked.item(i);
                File dir = projectDir(a.getAttribute("id"));
                if (dir == null) continue;
                Element p = projectElement(dir);
                String version = version(dir);
                long kb = (buildPackage(Arrays.asList(dir)).length + 1023) / 1024;
                sb.append(String.format("<project id=\"%s\" updateable=\"%d\" version=\"%s\" size=\"%d\" max_framework=\"%s\">",
                        p.getAttribute("id"), version.equals(a.getAttribute("version")) ? 0 : 1, version, kb,
                        p.getAttribute("max_framework")));
                NodeList messages = p.getElementsByTagName("update_message");
                for (int j = 0; j < messages.getLength(); j++) {
                    Element m = (Element) messages.item(j);
                    sb.append(String.format("<update_message lang=\"%s\">%s</update_message>", m.getAttribute("lang"),
                            escape(m.getTextContent().trim())));
                }
                sb.append("</project>");
            }
            return StubServer.Reply.xml(sb.append("</projects></response>").toString());
        }
        if ("downloadProjects".equals(action)) {
            List<File> dirs = new ArrayList<File>();
            NodeList asked = req.getElementsByTagName("project");
            for (int i = 0; i < asked.getLength(); i++) {
                File dir = projectDir(((Element) asked.item(i)).getAttribute("id"));
                if (dir == null) return error("1009", "project invalid");
                dirs.add(dir);
            }
            return new StubServer.Reply(200, "application/zip", buildPackage(dirs));
        }
        return error("1010", "unknown action " + action);
    }

    /** The ids of the sample projects. */
    public static Set<String> projectIds() {
        Set<String> ids = new LinkedHashSet<String>();
        for (File dir : projectDirs()) {
            Matcher m = PROJECT_ID.matcher(read(new File(dir, "project.xml")));
            if (m.find()) ids.add(m.group(1));
        }
        return ids;
    }

    /** The ids of every content of the sample projects. */
    public static Set<String> pageIds() {
        Set<String> ids = new LinkedHashSet<String>();
        for (File dir : projectDirs()) {
            for (File page : pageFiles(dir)) {
                Matcher m = CONTENT_ID.matcher(read(page));
                while (m.find()) ids.add(m.group(1));
            }
        }
        return ids;
    }

    static File[] projectDirs() {
        File[] dirs = StubServer.dataDir("contentserver").listFiles(f -> new File(f, "project.xml").isFile());
        if (dirs == null) return new File[0];
        Arrays.sort(dirs);
        return dirs;
    }

    private static File projectDir(String id) {
        for (File dir : projectDirs()) {
            if (projectElement(dir).getAttribute("id").equals(id)) return dir;
        }
        return null;
    }

    private static File[] pageFiles(File dir) {
        File[] pages = new File(dir, "pages").listFiles(f -> f.getName().endsWith(".xml"));
        if (pages == null) return new File[0];
        Arrays.sort(pages);
        return pages;
    }

    private static Element projectElement(File dir) {
        try {
            return parse(Files.readAllBytes(new File(dir, "project.xml").toPath()));
        } catch (Exception e) {
            throw new IllegalStateException("bad " + dir + "/project.xml", e);
        }
    }

    /** A hash of every file of the project. */
    static String version(File dir) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        for (File f : allFiles(dir)) {
            md.update(dir.toPath().relativize(f.toPath()).toString().getBytes(StandardCharsets.UTF_8));
            md.update(Files.readAllBytes(f.toPath()));
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : md.digest()) sb.append(String.format("%02x", b));
        return sb.substring(0, 12);
    }

    private static List<File> allFiles(File dir) {
        List<File> files = new ArrayList<File>();
        File[] children = dir.listFiles();
        if (children == null) return files;
        Arrays.sort(children);
        for (File f : children) {
            if (f.isDirectory()) files.addAll(allFiles(f));
            else files.add(f);
        }
        return files;
    }

    /** The package of the projects: <id>/content.xml and the files and icons of each. */
    static byte[] buildPackage(List<File> dirs) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (File dir : dirs) {
            String id = projectElement(dir).getAttribute("id");
            zip.putNextEntry(new ZipEntry(id + "/content.xml"));
            zip.write(contentXml(dir).getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            for (String sub : new String[]{"files", "icons"}) {
                for (File f : allFiles(new File(dir, sub))) {
                    zip.putNextEntry(new ZipEntry(id + "/" + dir.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/')));
                    zip.write(Files.readAllBytes(f.toPath()));
                    zip.closeEntry();
                }
            }
        }
        zip.close();
        return bytes.toByteArray();
    }

    /** project.xml with the version set and the page files inside the project element. */
    static String contentXml(File dir) throws Exception {
        String project = stripDeclaration(read(new File(dir, "project.xml")));
        StringBuilder pages = new StringBuilder();
        for (File page : pageFiles(dir)) {
            pages.append(stripDeclaration(read(page))).append('\n');
        }
        project = project.replaceFirst("<project\\s", "<project version=\"" + version(dir) + "\" ");
        int end = project.lastIndexOf("</project>");
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + project.substring(0, end) + pages + project.substring(end);
    }

    /** The file's elements without the XML declaration and without a <pages> wrapper. */
    private static String stripDeclaration(String xml) {
        String s = xml.replaceFirst("^\\s*<\\?xml[^>]*\\?>\\s*", "").trim();
        return s.replaceFirst("<pages>", "").replaceFirst("</pages>\\s*$", "");
    }

    private static String read(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Element parse(byte[] xml) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
        return doc.getDocumentElement();
    }

    private static String text(Element root, String tag) {
        NodeList nodes = root.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static StubServer.Reply error(String code, String text) {
        return StubServer.Reply.xml("<response><error code=\"" + code + "\">" + escape(text) + "</error></response>");
    }
}

/*
 * Reads a project document with VTD-XML and writes it into SQLite inside one transaction. The
 * project's old rows are deleted and the project row is written, then each top-level child goes
 * either to parseProjectChild or to the recursive parseContent. While nested contents are walked,
 * parseContent keeps two parallel stacks so that children inherit a language and get numbered
 * links to their parent. Every row goes through insert, which throws on failure. Any exception
 * therefore skips setTransactionSuccessful, and the whole project, including the delete, is rolled
 * back.
 */
package hu.jalmetra.EContentViewer;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ximpleware.VTDGen;
import com.ximpleware.VTDNav;

import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Parses a project's content.xml (VTD-XML) and inserts its rows into the database. The document:
 * <pre>
 * &lt;project id lang name version framework default start_page calendar_page event_list_page
 *          event_page event_list_item_page help_page collect_rss&gt;
 *   &lt;language lang name/&gt; (the project in one more language; its contents carry lang)
 *   &lt;param key value/&gt;  &lt;category_group id name ordering/&gt;
 *   &lt;category id group name icon ordering/&gt;  &lt;city id name zip lat lng/&gt;
 *   &lt;content id type next_page city ordering default_ordering share_link share_name [lang]&gt;
 *     &lt;start&gt;html&lt;/start&gt; &lt;end&gt;html&lt;/end&gt; &lt;meta key&gt;value&lt;/meta&gt; &lt;category id/&gt;
 *     &lt;gps id lat lng category title description/&gt; &lt;default_category id/&gt;
 *     &lt;walk_item id lat lng category content_id title description/&gt; &lt;file type path/&gt;
 *     &lt;link parent ordering weight/&gt;
 *     &lt;content ...&gt; (a child: linked under this content's default ordering, in document order)
 *   &lt;/content&gt;
 * &lt;/project&gt;
 * </pre>
 * Paths (icon, file) are relative to the project's folder, &lt;app path&gt;/&lt;project id&gt;/.
 * All parsing goes through {@link #instance}, so a subclass set there sees every content.
 */
public class ContentParser {

    private static final String TAG = "ContentParser";
    /**
     * Icon paths are built as PACKAGE_PATH/projectId/icon; the project documentation above
     * describes these paths as relative to the project folder.
     */
    public static final String PACKAGE_PATH = "@ANDROID_PACKAGE_PATH@/www/res";

    /**
     * Created lazily by the first parseProject call and then reused, so later calls keep that
     * first context unless a subclass instance is assigned here beforehand.
     */
    protected static ContentParser instance;

    /**
     * projectId and projectLang are set at the start of each parse and read by every row builder,
     * so they are only meaningful while a parse runs.
     */
    protected Context context;
    protected int projectId;
    protected String projectLang;

    /** The enclosing contents while nested children are parsed: {id, default ordering, next weight}. */
    private final Deque<int[]> parents = new ArrayDeque<int[]>();
    /**
     * Kept in step with parents: each content pushes onto both and pops from both. The top entry
     * is the language a nested content takes when it has no lang attribute of its own.
     */
    private final Deque<String> parentLangs = new ArrayDeque<String>();
    /**
     * The main project row's values, kept so that each language element can copy them and override
     * only lang and name.
     */
    private ContentValues projectRow;

    public ContentParser(Context context) {
        this.context = context;
    }

    /**
     * Parses one project document into the database, replacing the project's old rows.
     * Returns the project id.
     */
    public static int parseProject(Context context, byte[] xml) throws Exception {
        if (instance == null) {
            instance = new ContentParser(context);
        }
        return instance.parse(xml);
    }

    /**
     * Synchronized because parse and its helpers share projectId, projectLang and the two stacks
     * through this single instance; two interleaved parses would mix those up.
     */
    protected synchronized int parse(byte[] xml) throws Exception {
        VTDGen vg = new VTDGen();
        vg.setDoc(xml);
        // The argument false turns namespace awareness off, so element and attribute names are
        // matched as plain strings.
        vg.parse(false);
        // The navigator starts on the root element, so the attribute reads that follow take the
        // project element's attributes.
        VTDNav vn = vg.getNav();
        // A missing id becomes 0, and a missing lang falls back to "hu".
        projectId = attrInt(vn, "id");
        projectLang = attr(vn, "lang", "hu");
        // If an earlier parse threw inside parseContent, it skipped the pops and left entries
        // behind; clearing here stops them from becoming false parents.
        parents.clear();
        parentLangs.clear();

        SQLiteDatabase db = DatabaseHandler.getInstance(context).getDb();
        // The delete runs inside the transaction, so a parse that fails leaves the project's
        // previous rows in place.
        db.beginTransaction();
        try {
            DatabaseHandler.getInstance(context).deleteProject(projectId);
            insertProject(vn);
            // This returns false when the project element has no child elements; in that case only
            // the project row is written.
            if (vn.toElement(VTDNav.FIRST_CHILD)) {
                do {
                    String name = vn.toString(vn.getCurrentIndex());
                    if (name.equals("content")) {
                        // A parentType of 0 tells parseContent that the content is top level, so
                        // it gets no automatic parent link.
                        instance.parseContent(vn, 0);
                    } else {
                        parseProjectChild(vn, name);
                    }
                } while (vn.toElement(VTDNav.NEXT_SIBLING));
                // Returns the cursor to the project element after the sibling walk.
                vn.toElement(VTDNav.PARENT);
            }
            // This is reached only when nothing threw; otherwise endTransaction rolls everything
            // back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        Log.d(TAG, "project " + projectId + " parsed");
        return projectId;
    }

    /**
     * Each missing or blank numeric attribute is stored as 0. The attribute "default" goes into
     * the column is_default, and every other key uses the same name for attribute and column.
     */
    private void insertProject(VTDNav vn) throws Exception {
        ContentValues cv = new ContentValues();
        cv.put("id", projectId);
        cv.put("lang", projectLang);
        cv.put("name", attr(vn, "name", ""));
        cv.put("version", attr(vn, "version", ""));
        for (String key : new String[]{"framework", "start_page", "calendar_page", "event_list_page", "event_page",
                "event_list_item_page", "help_page", "collect_rss"}) {
            cv.put(key, attrInt(vn, key));
        }
        cv.put("is_default", attrInt(vn, "default"));
        insert("project", cv);
        // Saved only after the insert succeeds, for language elements that follow to copy.
        projectRow = cv;
    }

    private void parseProjectChild(VTDNav vn, String name) throws Exception {
        ContentValues cv = new ContentValues();
        if (name.equals("language")) {
            // Copies the main row, id and pages included, and changes only lang and name. Name
            // falls back to the main name, and lang falls back to the project language.
            ContentValues row = new ContentValues(projectRow);
            row.put("lang", attr(vn, "lang", projectLang));
            row.put("name", attr(vn, "name", projectRow.getAsString("name")));
            insert("project", row);
        } else if (name.equals("param")) {
            cv.put("project_id", projectId);
            cv.put("key", attr(vn, "key", ""));
            cv.put("value", attr(vn, "value", ""));
            insert("project_param", cv);
        } else if (name.equals("category_group")) {
            cv.put("id", attrInt(vn, "id"));
            cv.put("lang", attr(vn, "lang", projectLang));
            cv.put("name", attr(vn, "name", ""));
            cv.put("ordering", attrInt(vn, "ordering"));
            cv.put("project_id", projectId);
            insert("category_group", cv);
        } else if (name.equals("category")) {
            // one category is both a content category and a map marker category
            int id = attrInt(vn, "id");
            String lang = attr(vn, "lang", projectLang);
            String icon = attr(vn, "icon", null);
            String iconPath = icon == null ? null : PACKAGE_PATH + "/" + projectId + "/" + icon;
            cv.put("id", id);
            cv.put("lang", lang);
            cv.put("name", attr(vn, "name", ""));
            cv.put("category_group", attrInt(vn, "group"));
            cv.put("icon_path", iconPath == null ? null : "file://" + iconPath);
            cv.put("ordering", attrInt(vn, "ordering"));
            cv.put("project_id", projectId);
            insert("content_category", cv);
            ContentValues gc = new ContentValues();
            gc.put("id", id);
            gc.put("lang", lang);
            gc.put("name", attr(vn, "name", ""));
            gc.put("icon_path", iconPath);
            gc.put("category_group", attrInt(vn, "group"));
            gc.put("project_id", projectId);
            insert("gps_categories", gc);
            if (icon != null) {
                ContentValues fc = new ContentValues();
                fc.put("content_category_id", id);
                fc.put("lang", lang);
                fc.put("type", "icon");
                fc.put("path", icon);
                fc.put("project_id", projectId);
                insert("file", fc);
            }
        } else if (name.equals("city")) {
            cv.put("id", attrInt(vn, "id"));
            cv.put("name", attr(vn, "name", ""));
            // The zip code is parsed as an int, so a non-numeric zip throws and aborts the whole
            // parse.
            cv.put("zip_num_key", attrInt(vn, "zip"));
            cv.put("gps_lat", attrDouble(vn, "lat"));
            cv.put("gps_lng", attrDouble(vn, "lng"));
            cv.put("project_id", projectId);
            insert("city", cv);
        } else {
            // Unknown elements are only logged, so extra tags in the document do not fail the
            // import.
            Log.d(TAG, "unknown element " + name);
        }
    }

    /**
     * Parses the content element the navigator is on, with everything inside it, and inserts the
     * rows. parentType is the type of the enclosing content (0 at the top).
     */
    public void parseContent(VTDNav vn, int parentType) {
        try {
            int id = attrInt(vn, "id");
            int type = attrInt(vn, "type");
            // The language is taken from the element's own lang attribute, then from the enclosing
            // content, then from the project.
            String lang = attr(vn, "lang", parentLangs.isEmpty() ? projectLang : parentLangs.peek());
            int defaultOrdering = attrInt(vn, "default_ordering");

            ContentValues cv = new ContentValues();
            cv.put("id", id);
            cv.put("lang", lang);
            cv.put("project_id", projectId);
            cv.put("type", type);
            cv.put("next_page", attrInt(vn, "next_page"));
            cv.put("city", attrInt(vn, "city"));
            cv.put("ordering", attrInt(vn, "ordering"));
            cv.put("default_ordering", defaultOrdering);
            cv.put("share_link", attr(vn, "share_link", null));
            cv.put("share_name", attr(vn, "share_name", null));

            // A nested content is linked to the content on top of the stack. The link's ordering
            // is the parent's default_ordering, and its weight is the parent's counter, which is
            // then incremented. Example: parent 10 with default_ordering 2 and children 11 and 12
            // gives links (10, 11, 2, 1) and (10, 12, 2, 2). A parent whose type is 0 or missing
            // gives its children no such link.
            if (parentType != 0 && !parents.isEmpty()) {
                int[] parent = parents.peek();
                insertLink(parent[0], id, lang, parent[1], parent[2]++);
            }

            // Walk items are numbered 1, 2, 3 within this content, in document order.
            int walkOrder = 0;
            // Pushed before the children are read, so that nested contents see this content as
            // their parent; the weight counter starts at 1.
            parents.push(new int[]{id, defaultOrdering, 1});
            parentLangs.push(lang);
            if (vn.toElement(VTDNav.FIRST_CHILD)) {
                do {
                    String name = vn.toString(vn.getCurrentIndex());
                    ContentValues row = new ContentValues();
                    // start and end only fill cv, and cv is inserted after all children, so these
                    // elements may appear anywhere among the children.
                    if (name.equals("start")) {
                        cv.put("content_start", text(vn));
                    } else if (name.equals("end")) {
                        cv.put("content_end", text(vn));
                    } else if (name.equals("meta")) {
                        row.put("content_id", id);
                        row.put("key", attr(vn, "key", ""));
                        row.put("value", text(vn));
                        row.put("language", lang);
                        row.put("project_id", projectId);
                        insert("content_meta", row);
                    } else if (name.equals("category")) {
                        row.put("content", id);
                        row.put("category", attrInt(vn, "id"));
                        row.put("project_id", projectId);
                        insert("content_to_category", row);
                    } else if (name.equals("default_category")) {
                        row.put("content_id", id);
                        row.put("category_id", attrInt(vn, "id"));
                        row.put("project_id", projectId);
                        insert("content_dynamic_items", row);
                    } else if (name.equals("gps")) {
                        row.put("id", attrInt(vn, "id"));
                        row.put("content_id", id);
                        row.put("lang", lang);
                        row.put("gps_lat", attrDouble(vn, "lat"));
                        row.put("gps_lng", attrDouble(vn, "lng"));
                        row.put("title", attr(vn, "title", ""));
                        row.put("description", attr(vn, "description", ""));
                        row.put("gps_category_id", attrInt(vn, "category"));
                        row.put("project_id", projectId);
                        insert("gps_coordinates", row);
                    } else if (name.equals("walk_item")) {
                        int linked = attrInt(vn, "content_id");
                        row.put("id", attrInt(vn, "id"));
                        row.put("walk_id", id);
                        row.put("lang", lang);
                        row.put("project_id", projectId);
                        row.put("ordering", ++walkOrder);
                        row.put("content_id", linked);
                        // url holds the linked content id as text, or "" when content_id is
                        // missing or 0.
                        row.put("url", linked == 0 ? "" : Integer.toString(linked));
                        row.put("gps_category_id", attrInt(vn, "category"));
                        row.put("gps_lat", attrDouble(vn, "lat"));
                        row.put("gps_lng", attrDouble(vn, "lng"));
                        row.put("title", attr(vn, "title", ""));
                        row.put("description", attr(vn, "description", ""));
                        insert("walk_item", row);
                    } else if (name.equals("file")) {
                        row.put("content_id", id);
                        row.put("lang", lang);
                        row.put("type", attr(vn, "type", ""));
                        row.put("path", attr(vn, "path", ""));
                        row.put("project_id", projectId);
                        insert("file", row);
                    } else if (name.equals("link")) {
                        // An explicit link element gives this content one more parent with its own
                        // ordering and weight, independent of where the content is nested.
                        insertLink(attrInt(vn, "parent"), id, lang, attrInt(vn, "ordering"), attrInt(vn, "weight"));
                    } else if (name.equals("content")) {
                        // Passes this content's type as the child's parentType and recurses
                        // through instance, so an override there also handles nested contents.
                        instance.parseContent(vn, type);
                    } else {
                        Log.d(TAG, "unknown element " + name + " in content " + id);
                    }
                } while (vn.toElement(VTDNav.NEXT_SIBLING));
                // Moves the cursor back to this content element, so that the caller's NEXT_SIBLING
                // continues among this element's siblings rather than inside it.
                vn.toElement(VTDNav.PARENT);
            }
            // Popped before the insert. The content row is therefore written after all of its
            // children's rows and links.
            parents.pop();
            parentLangs.pop();
            insert("content", cv);
        } catch (Exception e) {
            Log.e(TAG, "parseContent", e);
            throw new IllegalStateException("content not parsed", e);
        }
    }

    private void insertLink(int parentId, int childId, String lang, int ordering, int weight) {
        ContentValues row = new ContentValues();
        row.put("parent_id", parentId);
        row.put("child_id", childId);
        row.put("lang", lang);
        row.put("ordering", ordering);
        row.put("weight", weight);
        row.put("project_id", projectId);
        insert("content_to_content", row);
    }

    /**
     * insertOrThrow raises an SQLException when a row is rejected, for example on a duplicate key.
     * That aborts the whole import instead of silently dropping the row.
     */
    protected void insert(String table, ContentValues cv) {
        DatabaseHandler.getInstance(context).getDb().insertOrThrow(table, null, cv);
    }

    /**
     * getText gives -1 when the element has no text, which is returned here as "".
     */
    private static String text(VTDNav vn) throws Exception {
        int t = vn.getText();
        return t == -1 ? "" : vn.toString(t);
    }

    /**
     * getAttrVal gives -1 only for an absent attribute; an attribute that is present but empty
     * returns "", not def.
     */
    private static String attr(VTDNav vn, String name, String def) throws Exception {
        int i = vn.getAttrVal(name);
        return i == -1 ? def : vn.toString(i);
    }

    /**
     * A missing or blank attribute gives 0, and " 12 " gives 12. Any other non-integer text throws
     * NumberFormatException.
     */
    private static int attrInt(VTDNav vn, String name) throws Exception {
        String s = attr(vn, name, null);
        return s == null || s.trim().isEmpty() ? 0 : Integer.parseInt(s.trim());
    }

    /**
     * Follows the same rules as attrInt: a missing or blank attribute gives 0.0, and text that is
     * not a number throws.
     */
    private static double attrDouble(VTDNav vn, String name) throws Exception {
        String s = attr(vn, name, null);
        return s == null || s.trim().isEmpty() ? 0 : Double.parseDouble(s.trim());
    }
}

/*
 * Builds an AVEDocument from the JSON description of an extracted issue folder. parseDocument
 * reads the file and sets the document's id, title, type and reading direction. It then walks
 * articles, layouts and pages. readPages and readElements call each other, so sublayouts can nest
 * pages to any depth, and readQuiz fills in quiz questions. A missing array is skipped and most
 * fields fall back to defaults, but a missing "file" or a malformed colour throws.
 * parseDocumentAsync runs the same parse on its own thread and reports through the listener.
 */
package com.ralvavan.dp.reader.parser;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.Layout;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.gui.SideToolbarDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEBackgroundPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEElementQuizzDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEQuizzDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutDescription;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;

/**
 * Reads the description of an extracted issue package, the UTF-8 JSON file
 * {@value #DESCRIPTION_FILE} at the root of its folder:
 * <pre>
 * { "issueId": "42", "title": "...", "type": "pdf"|"mag", "rightToLeft": false,
 *   "articles": [ { "layouts": [ { "orientation": "vertical"|"horizontal",
 *       "pages": [ { "spread": true, "caption": "1", "thumbnail": "thumbs/1.png", "preview": "previews/1.png",
 *                    "background": [ { "file": "pages.txt", "page": 0 } ],
 *                    "elements": [ element, ... ] } ] } ] } ],
 *   "sideToolbar": { "side": "left"|"right", "dpSize": 300, "backgroundColor": "#202020", "elements": [ element ] } }
 * element: { "type": "pdf", "file": "...", "page": 0 } | { "type": "sublayout", "pages": [ page, ... ] }
 *        | { "type": "image", "file": "..." }
 *        | { "type": "quiz", "id": "q1", "title": "...", "elements": [ { "id": "q1-1", "elementType": "choices"|"multichoice"|"textChoice",
 *            "question": "...", "displayName": "...", "defaultText": "...", "choices": [..], "correct": [..],
 *            "scores": { "answer": 1.0 }, "minScore": 0, "maxScore": 1,
 *            "textStyles": { "dropdown": { "textSize": 14, "textColor": "#1A237E" } } } ] }
 * </pre>
 * Files are named relative to the package folder; "file" of a background or pdf element is a
 * page-text container (see PdfContainerNewLib). Without "issueId" the id is the second "_" part of
 * the folder name, else the folder name.
 */
public class AVEDocumentController {

    public static final String DESCRIPTION_FILE = "document.json";

    public interface OnAVEDocumentParsedListener {
        void onAVEDocumentParsed(boolean success, AVEDocument document);
    }

    private final Context _context;
    private final String _docPath;
    /**
     * The parsing thread reads this only after parsing ends, so the listener set at that moment is
     * the one called.
     */
    private OnAVEDocumentParsedListener _listener;

    public AVEDocumentController(Context context, String docPath) {
        _context = context;
        _docPath = docPath;
    }

    public void setOnDocumentParsedListener(OnAVEDocumentParsedListener listener) {
        _listener = listener;
    }

    /**
     * Parses on a new background thread and calls the listener there: (true, document) or
     * (false, null).
     */
    public void parseDocumentAsync() {
        // The listener is called on this new thread, not the main thread, so a listener that
        // touches views has to switch threads itself.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AVEDocument document = null;
                try {
                    document = parseDocument();
                } catch (Exception e) {
                    Log.e("AVEDocumentController", "cannot parse " + _docPath, e);
                }
                if (_listener != null) {
                    _listener.onAVEDocumentParsed(document != null, document);
                }
            }
        }, "AVEDocumentParser").start();
    }

    public AVEDocument parseDocument() throws IOException, JSONException {
        File folder = new File(_docPath);
        // The whole file is read into memory as UTF-8; a missing file throws IOException and
        // invalid JSON throws JSONException.
        JSONObject json = new JSONObject(FileUtils.readFileToString(new File(folder, DESCRIPTION_FILE), Charset.forName("UTF-8")));

        String issueId = json.optString("issueId", null);
        if (issueId == null) {
            // Example: a folder named "kiosk_42_fr" gives the id "42", and a folder named "issue"
            // keeps "issue".
            String[] parts = folder.getName().split("_");
            issueId = parts.length >= 2 ? parts[1] : folder.getName();
        }
        AVEDocument doc = new AVEDocument(_context, _docPath, issueId);
        doc.setTitle(json.optString("title", folder.getName()));
        // Only "mag", in any case, selects the magazine type; any other value, or none, gives pdf.
        doc.setDocumentType("mag".equalsIgnoreCase(json.optString("type", "pdf"))
                ? Constants.AVEDocumentType.AVEDocumentTypeMag : Constants.AVEDocumentType.AVEDocumentTypePdf);
        doc.setRightToLeftMode(json.optBoolean("rightToLeft", false));

        JSONArray articles = json.optJSONArray("articles");
        // The null test sits in the loop condition, so a missing "articles" gives a document with
        // no articles instead of an error.
        for (int a = 0; articles != null && a < articles.length(); a++) {
            Article article = new Article();
            JSONArray layouts = articles.getJSONObject(a).optJSONArray("layouts");
            for (int l = 0; layouts != null && l < layouts.length(); l++) {
                JSONObject jsonLayout = layouts.getJSONObject(l);
                // Any orientation except "horizontal", including a missing one, gives a vertical
                // layout.
                int orientation = "horizontal".equalsIgnoreCase(jsonLayout.optString("orientation"))
                        ? LayoutDescription.LAYOUT_ORIENTATION_HORIZONTAL : LayoutDescription.LAYOUT_ORIENTATION_VERTICAL;
                Layout layout = new Layout(new LayoutDescription(orientation));
                // The article index a is passed down so each page, including pages of nested
                // sublayouts, is built with the article it belongs to.
                readPages(jsonLayout.optJSONArray("pages"), a, layout.getPages());
                article.getLayouts().add(layout);
            }
            doc.getArticles().add(article);
        }

        JSONObject toolbar = json.optJSONObject("sideToolbar");
        if (toolbar != null) {
            SideToolbarDescription desc = new SideToolbarDescription();
            desc._side = "right".equalsIgnoreCase(toolbar.optString("side")) ? SideToolbarDescription.Side.RIGHT : SideToolbarDescription.Side.LEFT;
            desc._dpSize = toolbar.optInt("dpSize", desc._dpSize);
            // Color.parseColor throws IllegalArgumentException on a malformed value; parseDocument
            // lets it through and parseDocumentAsync reports it as a failure.
            desc._backgroundColor = Color.parseColor(toolbar.optString("backgroundColor", "#202020"));
            // Toolbar elements are given article index 0, which is used for their sublayout pages
            // and their default ids.
            readElements(toolbar.optJSONArray("elements"), 0, desc._layoutElements);
            doc.setSideToolbarDescription(desc);
        }
        return doc;
    }

    private void readPages(JSONArray jsonPages, int articleIndex, List<Page> pages) throws JSONException {
        for (int p = 0; jsonPages != null && p < jsonPages.length(); p++) {
            JSONObject jsonPage = jsonPages.getJSONObject(p);
            // A page is a spread unless "spread" is explicitly false. The position p in this array
            // is passed along with the article index, so the pages of a sublayout are numbered
            // from 0 again.
            Page page = jsonPage.optBoolean("spread", true) ? new Spread(articleIndex, p) : new Page(articleIndex, p);
            page.setCaption(jsonPage.optString("caption", null));
            // A missing thumbnail gives an empty path, which absolute() keeps empty instead of
            // resolving it to the folder itself.
            page.setThumbnailFilePath(absolute(jsonPage.optString("thumbnail", "")));
            // Without its own "preview", a page uses its thumbnail as the preview.
            page.setPreviewFilePath(absolute(jsonPage.optString("preview", jsonPage.optString("thumbnail", ""))));
            JSONArray backgrounds = jsonPage.optJSONArray("background");
            for (int b = 0; backgrounds != null && b < backgrounds.length(); b++) {
                JSONObject bg = backgrounds.getJSONObject(b);
                // getString throws when a background has no "file", and that fails the whole
                // parse.
                page.getBackgroundElements().add(new LEBackgroundPDFDescription(new FileSource(_docPath, bg.getString("file")), bg.optInt("page", 0)));
            }
            readElements(jsonPage.optJSONArray("elements"), articleIndex, page.getLayoutElements());
            pages.add(page);
        }
    }

    private void readElements(JSONArray jsonElements, int articleIndex, List<LayoutElementDescription> elements) throws JSONException {
        for (int e = 0; jsonElements != null && e < jsonElements.length(); e++) {
            JSONObject el = jsonElements.getJSONObject(e);
            String type = el.optString("type");
            // An unknown or missing type leaves desc null, so the element is skipped without an
            // error.
            LayoutElementDescription desc = null;
            if ("pdf".equals(type)) {
                desc = new LEPDFDescription(new FileSource(_docPath, el.getString("file")), el.optInt("page", 0));
            } else if ("sublayout".equals(type)) {
                LESubLayoutDescription sub = new LESubLayoutDescription();
                // A sublayout reads its pages with the same code as top-level pages, so elements
                // inside them can hold further sublayouts.
                readPages(el.optJSONArray("pages"), articleIndex, sub.getPages());
                desc = sub;
            } else if ("image".equals(type)) {
                desc = new LEImageDescription(new FileSource(_docPath, el.getString("file")));
            } else if ("quiz".equals(type)) {
                desc = readQuiz(el);
            }
            if (desc != null) {
                // The default id joins type, article index and position. For example, the image at
                // position e=2 of article 1 becomes "image-1-2".
                desc.setID(el.optString("id", type + "-" + articleIndex + "-" + e));
                elements.add(desc);
            }
        }
    }

    private LEQuizzDescription readQuiz(JSONObject el) throws JSONException {
        LEQuizzDescription quiz = new LEQuizzDescription();
        quiz.setTitle(el.optString("title", null));
        JSONArray questions = el.optJSONArray("elements");
        for (int q = 0; questions != null && q < questions.length(); q++) {
            JSONObject jq = questions.getJSONObject(q);
            LEElementQuizzDescription question = new LEElementQuizzDescription();
            // The default question id is the quiz id plus the position: question 0 of quiz "q1"
            // gives "q1-0", and without a quiz id it gives "quiz-0".
            question.setID(jq.optString("id", el.optString("id", "quiz") + "-" + q));
            question.setElementType(jq.optString("elementType", "choices"));
            question.setQuestion(jq.optString("question", ""));
            // The display name falls back to the question text read just above, so that line must
            // run first.
            question.setDisplayName(jq.optString("displayName", question.getQuestion()));
            question.setDefaultText(jq.optString("defaultText", ""));
            addStrings(jq.optJSONArray("choices"), question.getChoices());
            addStrings(jq.optJSONArray("correct"), question.getLEElementQuiz().getCorrectAnswer());
            JSONObject scores = jq.optJSONObject("scores");
            if (scores != null) {
                Iterator<String> keys = scores.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Each key of "scores" is an answer and its value that answer's score; a value
                    // that cannot be read as a number throws JSONException.
                    question.getLEElementQuiz().getScores().put(key, scores.getDouble(key));
                }
            }
            question.getLEElementQuiz().setMinScore(jq.optDouble("minScore", 0));
            // When absent, the score bounds default to 0 and 1.
            question.getLEElementQuiz().setMaxScore(jq.optDouble("maxScore", 1));
            JSONObject styles = jq.optJSONObject("textStyles");
            Iterator<String> styleKeys = styles != null ? styles.keys() : null;
            while (styleKeys != null && styleKeys.hasNext()) {
                String key = styleKeys.next();
                JSONObject js = styles.getJSONObject(key);
                LEElementQuizzDescription.TextStyle style = new LEElementQuizzDescription.TextStyle();
                // A size of 0 means "use the caller's size", following the TextStyle rule.
                style.size = (float) js.optDouble("textSize", 0);
                // The colour stays null when absent, meaning the text colour is left unchanged; a
                // malformed colour throws and fails the parse.
                style.color = js.has("textColor") ? Color.parseColor(js.getString("textColor")) : null;
                question.getTextStyles().put(key, style);
            }
            quiz.getElements().add(question);
        }
        return quiz;
    }

    private static void addStrings(JSONArray array, List<String> into) throws JSONException {
        for (int i = 0; array != null && i < array.length(); i++) {
            // Strings are appended after any already in the list; a null array adds nothing.
            into.add(array.getString(i));
        }
    }

    private String absolute(String relative) {
        if (relative == null) {
            return null;
        }
        // An empty path stays empty instead of becoming the absolute path of the document folder.
        if (relative.isEmpty()) {
            return "";
        }
        return new File(_docPath, relative).getAbsolutePath();
    }
}

package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.content.Context;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;

/**
 * Builds the list row of an annotation, named by its page caption ("Page n" when the page has
 * none).
 */
public class AnnotationItemFactory {

    public static AnnotationItem create(Context context, AVEDocument doc, IAnnotation annotation) {
        if (annotation == null) {
            return null;
        }
        String caption = null;
        if (annotation.getLocation() instanceof PagePositionLocation) {
            PagePositionLocation loc = (PagePositionLocation) annotation.getLocation();
            Page page = doc.getPage(loc);
            if (page != null) {
                caption = SpreadHelper.getPageCaptionForDisplay(page, loc.getNumPage());
            }
            if (caption == null) {
                caption = context.getString(R.string.afdpreader_annotations_page, pageNumber(doc, loc));
            }
        }
        return new AnnotationItem(annotation, caption);
    }

    /**
     * The number of a page in the issue, counted from 1 over the pages of the reading order (the
     * first layout of each article), as the reader pages through them.
     */
    private static int pageNumber(AVEDocument doc, PagePositionLocation loc) {
        int number = 1;
        for (int a = 0; a < doc.getArticles().size(); a++) {
            Article article = doc.getArticles().get(a);
            if (article.getLayouts().isEmpty()) {
                continue;
            }
            for (Page page : article.getLayouts().get(0).getPages()) {
                if (a == loc.getNumSection() && page.getIndexInArticle() == loc.getNumSpread()) {
                    return number + loc.getNumPage();
                }
                number += page instanceof Spread ? ((Spread) page).getPageCount() : 1;
            }
        }
        return loc.getNumSpread() + 1;
    }
}

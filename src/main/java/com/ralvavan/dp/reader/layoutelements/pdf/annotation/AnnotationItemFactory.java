package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.content.Context;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Page;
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
                caption = context.getString(R.string.afdpreader_annotations_page, loc.getNumSpread() + 1);
            }
        }
        return new AnnotationItem(annotation, caption);
    }
}

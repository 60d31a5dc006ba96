package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import com.ralvavan.dp.reader.model.annotations.IAnnotation;

/**
 * A row of the annotation lists: an annotation and the caption of its page. Two items are equal
 * when they show the same annotation.
 */
public class AnnotationItem {

    private final IAnnotation _annotation;
    private final String _pageCaption;

    public AnnotationItem(IAnnotation annotation, String pageCaption) {
        _annotation = annotation;
        _pageCaption = pageCaption;
    }

    public IAnnotation getAnnotation() {
        return _annotation;
    }

    public String getPageCaption() {
        return _pageCaption;
    }

    /**
     * Whether the item shows a text (title, note, highlighted text or page) holding the filter,
     * ignoring case.
     */
    public boolean matches(String filter) {
        String f = filter.toLowerCase();
        return contains(_annotation.getTitle(), f) || contains(_annotation.getNote(), f)
                || contains(_annotation.getText(), f) || contains(_pageCaption, f);
    }

    private static boolean contains(String text, String lowerFilter) {
        return text != null && text.toLowerCase().contains(lowerFilter);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AnnotationItem && _annotation.getId().equals(((AnnotationItem) o)._annotation.getId());
    }

    @Override
    public int hashCode() {
        return _annotation.getId().hashCode();
    }
}

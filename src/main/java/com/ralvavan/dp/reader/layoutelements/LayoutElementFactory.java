package com.ralvavan.dp.reader.layoutelements;

import android.content.Context;

import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.quizz.LEQuizz;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEQuizzDescription;

/**
 * Builds the interactive layout elements of a page from their descriptions. Text containers and
 * sub-layouts are shown by the page renderer and give null here.
 */
public class LayoutElementFactory {

    public static LayoutElement getLayoutElement(LayoutElementDescription description, Context context) {
        if (description instanceof LEQuizzDescription) {
            LEQuizz quizz = new LEQuizz(context);
            quizz.setLayoutElementDescription((LEQuizzDescription) description);
            return quizz;
        }
        if (description instanceof LEImageDescription) {
            LEImage image = new LEImage(context);
            image.setLayoutElementDescription((LEImageDescription) description);
            return image;
        }
        return null;
    }
}

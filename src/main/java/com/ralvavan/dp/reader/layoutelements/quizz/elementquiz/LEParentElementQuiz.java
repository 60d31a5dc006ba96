package com.ralvavan.dp.reader.layoutelements.quizz.elementquiz;

import android.content.Context;
import android.os.Handler;

import com.ralvavan.dp.reader.layoutelements.quizz.LEElementQuizz;
import com.ralvavan.dp.reader.layoutelements.quizz.LEQuizz;
import com.ralvavan.dp.reader.model.layoutelements.LEElementQuizzDescription;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The answer widget of one quiz question, living inside its {@link LEElementQuizz}. The element
 * calls buildUI, onPreload, restoreState and onStart when loaded; the quiz calls the check,
 * answer, score and state methods.
 */
public abstract class LEParentElementQuiz {

    public static final String INTERACTION_TYPE_SOURCE = "EDUCATION_INTERACTION_TYPE_SOURCE";
    public static final String INTERACTION_MULTICHOICES = "EDUCATION_INTERACTION_MULTICHOICES";
    public static final String INTERACTION_FILLIN = "EDUCATION_INTERACTION_FILLIN";

    protected Context _context;
    protected LEElementQuizz _LEElementQuiz;
    /**
     * Set once the quiz was submitted: the answer can no longer be changed.
     */
    protected boolean _stopEdition = false;

    public LEParentElementQuiz(Context context, LEElementQuizz elementQuiz) {
        _context = context;
        _LEElementQuiz = elementQuiz;
    }

    public void setStopEdition(boolean stopEdition) {
        _stopEdition = stopEdition;
    }

    public abstract void buildUI();

    public abstract void setFactorScale(Handler resizeHandler, double newScale);

    public abstract void onPreload();

    public abstract void onStart();

    public abstract void onItemClick(int position);

    public abstract void onLayoutElementClick();

    public abstract void showAnswer();

    public abstract void checkAnswer();

    public abstract void sendCheckResult(LEQuizz sender);

    public abstract void executeGenAction();

    public abstract void resetState();

    public abstract void restoreState();

    public abstract void saveState();

    public abstract void sendScoreToSubmit(LEQuizz sender);

    /**
     * The xAPI interaction of the question: its type (fill-in for "textChoice", choice otherwise),
     * the correct responses and, for a choice, the choices by id.
     */
    protected Map<String, Object> buildInteractionPattern(String elementType) {
        LEElementQuizzDescription desc = _LEElementQuiz.getLayoutElementDescription();
        Map<String, Object> pattern = new LinkedHashMap<>();
        boolean fillIn = "textChoice".equalsIgnoreCase(elementType);
        pattern.put(INTERACTION_TYPE_SOURCE, fillIn ? INTERACTION_FILLIN : INTERACTION_MULTICHOICES);
        pattern.put("responsePattern", new ArrayList<>(desc.getCorrectAnswer()));
        if (!fillIn) {
            LinkedHashMap<String, String> choices = new LinkedHashMap<>();
            for (String choice : desc.getChoices()) {
                choices.put(choice, choice);
            }
            pattern.put("choices", choices);
        }
        return pattern;
    }
}

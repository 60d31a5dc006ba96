package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * One question of a quiz: its kind ("multichoice", "choices" or "textChoice"), the choices shown,
 * its wording and its scoring.
 */
public class LEElementQuizzDescription extends LayoutElementDescription {

    private String _elementType;
    private String _question;
    private String _displayName;
    private String _defaultText;
    private final List<String> _choices = new ArrayList<>();
    private final ElementQuiz _elementQuiz = new ElementQuiz();

    public String getElementType() {
        return _elementType;
    }

    public void setElementType(String elementType) {
        _elementType = elementType;
    }

    public String getQuestion() {
        return _question;
    }

    public void setQuestion(String question) {
        _question = question;
    }

    public String getDisplayName() {
        return _displayName;
    }

    public void setDisplayName(String displayName) {
        _displayName = displayName;
    }

    public String getDefaultText() {
        return _defaultText;
    }

    public void setDefaultText(String defaultText) {
        _defaultText = defaultText;
    }

    public List<String> getChoices() {
        return _choices;
    }

    public List<String> getCorrectAnswer() {
        return _elementQuiz.getCorrectAnswer();
    }

    public ElementQuiz getLEElementQuiz() {
        return _elementQuiz;
    }

    /**
     * An answer is correct when it equals one of the correct answers, ignoring case and
     * surrounding blanks.
     */
    public boolean isCorrectAnswer(String answer) {
        if (answer == null) {
            return false;
        }
        for (String correct : _elementQuiz.getCorrectAnswer()) {
            if (correct.trim().equalsIgnoreCase(answer.trim())) {
                return true;
            }
        }
        return false;
    }
}

package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One question of a quiz: its kind ("multichoice", "choices" or "textChoice"), the choices shown,
 * its wording, its scoring and the styles of its texts by key ("dropdown").
 */
public class LEElementQuizzDescription extends LayoutElementDescription {

    private String _elementType;
    private String _question;
    private String _displayName;
    private String _defaultText;
    private final List<String> _choices = new ArrayList<>();
    private final ElementQuiz _elementQuiz = new ElementQuiz();
    private final Map<String, TextStyle> _textStyles = new HashMap<>();

    /**
     * A text style: size in pixels at scale 1 (0: the caller's) and colour (null: unchanged).
     */
    public static class TextStyle {
        public float size;
        public Integer color;
    }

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

    public Map<String, TextStyle> getTextStyles() {
        return _textStyles;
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

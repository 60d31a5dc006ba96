/*
 * Holds the scoring data of one quiz question, which the document parser fills in. The answer list
 * and the score map are created once and returned live, so callers add to them directly. Only the
 * two score bounds have setters.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Scoring of one quiz question: the correct answers, a score per answer and the score bounds.
 */
public class ElementQuiz {

    private final List<String> _correctAnswer = new ArrayList<>();
    private final Map<String, Double> _scores = new HashMap<>();
    private double _minScore;
    private double _maxScore;

    public List<String> getCorrectAnswer() {
        return _correctAnswer;
    }

    public Map<String, Double> getScores() {
        return _scores;
    }

    public double getMinScore() {
        return _minScore;
    }

    public void setMinScore(double minScore) {
        _minScore = minScore;
    }

    public double getMaxScore() {
        return _maxScore;
    }

    public void setMaxScore(double maxScore) {
        _maxScore = maxScore;
    }
}

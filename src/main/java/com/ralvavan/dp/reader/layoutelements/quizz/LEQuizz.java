/*
 * Builds a quiz as a column: an optional title, then a label and an LEElementQuizz for each
 * question, loaded right away, then two rows of three buttons and a result line. Each button calls
 * one of check, showAnswers, save, restore, reset and submit, and each of these walks _elements in
 * order and calls the question's answer widget. check and submit count only what the widgets
 * report back through setCheckResult and addScoreToSubmit while the loop runs. Scale changes are
 * passed on to every widget, and destroy destroys the questions before the base class empties the
 * views.
 */
package com.ralvavan.dp.reader.layoutelements.quizz;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.layoutelements.AveActionListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.layoutelements.LEElementQuizzDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEQuizzDescription;
import com.ralvavan.framework.utils.view.Pixels;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A quiz on the page: its questions, and buttons to check the answers, show the right ones,
 * save and restore the answers, reset them and submit. Submitting scores every question and
 * fires {@link AveActionListener#ACTION_QUIZ_SUBMIT} with one education statement per question
 * ("answered") and one for the quiz ("completed"), under the key {@link #KEY_STATEMENTS}.
 */
public class LEQuizz extends LayoutElement {

    /**
     * Key in the submit action's data map whose value is the list of statement maps.
     */
    public static final String KEY_STATEMENTS = "statements";
    /**
     * Verb ids put in the statements: "answered" for each question, "completed" for the whole
     * quiz.
     */
    public static final String VERB_ANSWERED = "http://adlnet.gov/expapi/verbs/answered";
    public static final String VERB_COMPLETED = "http://adlnet.gov/expapi/verbs/completed";

    /**
     * Static, so one key is shared by every quiz in the process until it is set again.
     */
    private static String _userPersistanceKey = "local";

    /**
     * Filled by onLoad in the description's question order, which every later loop follows.
     */
    private final List<LEElementQuizz> _elements = new ArrayList<>();
    /**
     * Emptied at the start of each submit and refilled through addScoreToSubmit while the
     * questions are scored.
     */
    private final List<SubmitResult> _toSubmit = new ArrayList<>();
    private TextView _resultView;
    /**
     * Running sums for check, reset to zero before each check and added to by setCheckResult.
     */
    private int _checkCorrect;
    private int _checkTotal;
    /**
     * 1 means no zoom; setScale ignores a value equal to this one.
     */
    private double _scale = 1d;
    /**
     * Main-thread handler given to each question widget when the scale changes.
     */
    private final Handler _resizeHandler = new Handler(Looper.getMainLooper());

    /**
     * The result of one question, as sent with the quiz.
     */
    public static class SubmitResult {
        private boolean _isCorrect;
        private double _score;
        /**
         * When false, toStatement leaves out the score, min and max keys for this answer.
         */
        private boolean _requireScore;
        private double _minScore;
        /**
         * submit adds this to the quiz's maximum whether or not the score is required.
         */
        private double _maxScore;
        private String _question;
        private String _displayName;
        private String _resultsNames;
        private boolean _isCompleted;
        private String _objectId;
        /**
         * Put in the statement only when it is not null.
         */
        private Map<String, Object> _interactionPattern;

        public SubmitResult() {
        }

        public void setIsCorrect(boolean isCorrect) {
            _isCorrect = isCorrect;
        }

        public boolean isCorrect() {
            return _isCorrect;
        }

        public void setScore(double score) {
            _score = score;
        }

        public double getScore() {
            return _score;
        }

        public void setRequireScore(boolean requireScore) {
            _requireScore = requireScore;
        }

        public void setMinScore(double minScore) {
            _minScore = minScore;
        }

        public void setMaxScore(double maxScore) {
            _maxScore = maxScore;
        }

        public void setQuestion(String question) {
            _question = question;
        }

        public void setDisplayName(String displayName) {
            _displayName = displayName;
        }

        public void setResultsNames(String resultsNames) {
            _resultsNames = resultsNames;
        }

        public String getResultsNames() {
            return _resultsNames;
        }

        public void setIsCompleted(boolean isCompleted) {
            _isCompleted = isCompleted;
        }

        public void setObjectId(String objectId) {
            _objectId = objectId;
        }

        public void setInteractionPattern(Map<String, Object> interactionPattern) {
            _interactionPattern = interactionPattern;
        }

        /**
         * The education statement of the answer, with the EDUCATION_DATAMAP_* keys.
         */
        Map<String, Object> toStatement(String parentId) {
            // A new map is built on each call, so statements from earlier submits are not changed.
            Map<String, Object> map = new HashMap<>();
            map.put("EDUCATION_DATAMAP_VERB_ID", VERB_ANSWERED);
            map.put("EDUCATION_DATAMAP_VERB_DISPLAY", "answered");
            map.put("EDUCATION_DATAMAP_OBJECT_ID", _objectId);
            map.put("EDUCATION_DATAMAP_OBJECT_DEFINITION_NAME", _displayName);
            map.put("EDUCATION_DATAMAP_OBJECT_DEFINITION_DESCRIPTION", _question);
            if (_interactionPattern != null) {
                map.put("EDUCATION_DATAMAP_OBJECT_INTERACTION", _interactionPattern);
            }
            if (_requireScore) {
                map.put("EDUCATION_DATAMAP_RESULT_SCORE", (float) _score);
                map.put("EDUCATION_DATAMAP_RESULT_SCORE_MIN", (float) _minScore);
                map.put("EDUCATION_DATAMAP_RESULT_SCORE_MAX", (float) _maxScore);
            }
            // The response, success and completion keys are written for every answer, while the
            // score keys depend on _requireScore.
            map.put("EDUCATION_DATAMAP_RESULT_REPONSE", _resultsNames);
            map.put("EDUCATION_DATAMAP_RESULT_SUCESS", _isCorrect);
            map.put("EDUCATION_DATAMAP_RESULT_COMPLETION", _isCompleted);
            // submit passes the quiz's description id here, which links each answer to the quiz's
            // "completed" statement.
            map.put("EDUCATION_DATAMAP_PARENT_ID", parentId);
            return map;
        }
    }

    public LEQuizz(Context context) {
        super(context);
    }

    public void setLayoutElementDescription(LEQuizzDescription description) {
        _description = description;
    }

    @Override
    public LEQuizzDescription getLayoutElementDescription() {
        return (LEQuizzDescription) _description;
    }

    /**
     * Key of the answers of the current user.
     */
    public static String getUserPersistanceKey() {
        return _userPersistanceKey;
    }

    public static void setUserPersistanceKey(String key) {
        // A null or empty key falls back to "local"; for example, setUserPersistanceKey("") gives
        // "local".
        _userPersistanceKey = TextUtils.isEmpty(key) ? "local" : key;
    }

    public double getScale() {
        return _scale;
    }

    /**
     * The zoom of the page: the answers' texts are sized by it.
     */
    public void setScale(double scale) {
        // Exact double comparison: setting the same zoom again does not rescale any widget.
        if (scale == _scale) {
            return;
        }
        _scale = scale;
        // Each question widget gets the new scale together with the main-thread handler.
        for (LEElementQuizz element : _elements) {
            element.getElementQuiz().setFactorScale(_resizeHandler, scale);
        }
    }

    public List<LEElementQuizz> getElements() {
        return _elements;
    }

    @Override
    protected void onLoad() {
        Context ctx = getContext();
        // 8 dp of padding, turned into pixels for this device.
        int pad = Pixels.convertDipsToPixels(8);
        LinearLayout column = new LinearLayout(ctx);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(pad, pad, pad, pad);

        LEQuizzDescription desc = getLayoutElementDescription();
        // A title view is added only when the description has a non-empty title.
        if (!TextUtils.isEmpty(desc.getTitle())) {
            TextView title = new TextView(ctx);
            title.setText(desc.getTitle());
            column.addView(title);
        }
        for (LEElementQuizzDescription question : desc.getElements()) {
            TextView label = new TextView(ctx);
            label.setText(question.getQuestion());
            column.addView(label);
            // Passing this quiz as parent lets the question size its texts by getScale and build
            // its "quizId/questionId" identifier.
            LEElementQuizz element = new LEElementQuizz(ctx, question, this);
            // The listener is copied when the quiz loads, so a listener set on the quiz afterwards
            // does not reach its questions.
            element.setOnActionListener(_actionListener);
            // Each question gets the full width and a fixed height of 48 dp.
            column.addView(element, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(48)));
            // Each question is loaded as soon as it is added, so its answer widget exists before
            // the buttons can call it.
            element.loadManually();
            _elements.add(element);
        }

        LinearLayout buttons = new LinearLayout(ctx);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        addButton(buttons, R.string.afdpreader_quiz_check, new OnClickListener() {
            @Override
            public void onClick(View v) {
                check();
            }
        });
        addButton(buttons, R.string.afdpreader_quiz_answers, new OnClickListener() {
            @Override
            public void onClick(View v) {
                showAnswers();
            }
        });
        addButton(buttons, R.string.afdpreader_quiz_save, new OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // two rows of three: each button keeps a third of a phone's width
        column.addView(buttons);
        buttons = new LinearLayout(ctx);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        addButton(buttons, R.string.afdpreader_quiz_restore, new OnClickListener() {
            @Override
            public void onClick(View v) {
                restore();
            }
        });
        addButton(buttons, R.string.afdpreader_quiz_reset, new OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
            }
        });
        addButton(buttons, R.string.afdpreader_quiz_submit, new OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        column.addView(buttons);
        // Empty until check or submit writes the score; reset empties it again.
        _resultView = new TextView(ctx);
        column.addView(_resultView);
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private void addButton(LinearLayout row, int label, OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(label);
        button.setOnClickListener(listener);
        // Zero width with weight 1 splits the row evenly among its three buttons.
        row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
    }

    /**
     * Colours every answer right or wrong and shows the count of right answers.
     */
    public void check() {
        // Both sums start from zero because setCheckResult adds to them and does not replace them.
        _checkCorrect = 0;
        _checkTotal = 0;
        for (LEElementQuizz element : _elements) {
            element.getElementQuiz().checkAnswer();
            element.getElementQuiz().sendCheckResult(this);
        }
        // Shows the sums gathered during the loop, for example 2 right answers out of 3.
        _resultView.setText(getResources().getString(R.string.afdpreader_quiz_result, _checkCorrect, _checkTotal));
    }

    public void setCheckResult(int correct, int total) {
        _checkCorrect += correct;
        _checkTotal += total;
    }

    public void showAnswers() {
        for (LEElementQuizz element : _elements) {
            element.getElementQuiz().showAnswer();
        }
    }

    /**
     * Saves the answers as the user's (not only for this session).
     */
    public void save() {
        for (LEElementQuizz element : _elements) {
            // The save flag is set before saving, unlike the save that LEElementQuizz.destroy
            // makes without setting it.
            element.setSaveTouch(true);
            element.getElementQuiz().saveState();
        }
    }

    /**
     * Puts back the answers the user saved.
     */
    public void restore() {
        for (LEElementQuizz element : _elements) {
            // The load flag is set before each question's saved state is restored.
            element.setLoadTouch(true);
            element.getElementQuiz().restoreState();
        }
    }

    public void reset() {
        for (LEElementQuizz element : _elements) {
            // After the answers are cleared, editing is unlocked again, since submit locks it.
            element.getElementQuiz().resetState();
            element.getElementQuiz().setStopEdition(false);
        }
        _resultView.setText("");
    }

    public void addScoreToSubmit(SubmitResult result) {
        _toSubmit.add(result);
    }

    /**
     * Scores every answer, locks the answers and fires the statements; returns the total score.
     */
    public double submit() {
        // Emptied first so that results from an earlier submit are not sent again.
        _toSubmit.clear();
        for (LEElementQuizz element : _elements) {
            // Each question is scored before it is locked; its result reaches _toSubmit only if
            // its widget calls addScoreToSubmit.
            element.getElementQuiz().sendScoreToSubmit(this);
            element.getElementQuiz().setStopEdition(true);
        }
        String quizId = getLayoutElementDescription().getID();
        List<Map<String, Object>> statements = new ArrayList<>();
        double total = 0;
        double max = 0;
        int correct = 0;
        // For each result: add its statement, add its score to the total and its max to the
        // maximum, and count it if correct. For example, scores 1, 0, 2 with maxes 1, 1, 2 give a
        // total of 3 out of 4 with 2 correct.
        for (SubmitResult result : _toSubmit) {
            statements.add(result.toStatement(quizId));
            total += result.getScore();
            max += result._maxScore;
            correct += result.isCorrect() ? 1 : 0;
        }
        Map<String, Object> completed = new HashMap<>();
        completed.put("EDUCATION_DATAMAP_VERB_ID", VERB_COMPLETED);
        completed.put("EDUCATION_DATAMAP_VERB_DISPLAY", "completed");
        completed.put("EDUCATION_DATAMAP_OBJECT_ID", quizId);
        completed.put("EDUCATION_DATAMAP_OBJECT_DEFINITION_NAME", getLayoutElementDescription().getTitle());
        completed.put("EDUCATION_DATAMAP_RESULT_SCORE", (float) total);
        completed.put("EDUCATION_DATAMAP_RESULT_SCORE_MAX", (float) max);
        completed.put("EDUCATION_DATAMAP_RESULT_COMPLETION", true);
        // Success only when every result is correct. With the example above, 2 correct out of 3
        // gives false; with no results at all, 0 == 0 gives true.
        completed.put("EDUCATION_DATAMAP_RESULT_SUCESS", correct == _toSubmit.size());
        statements.add(completed);

        Map<String, Object> data = new HashMap<>();
        data.put(KEY_STATEMENTS, statements);
        // The action is fired before the result text changes; if no listener is set, nothing is
        // sent.
        fireAction(AveActionListener.ACTION_QUIZ_SUBMIT, data);
        // The result line shows how many questions were right out of the results collected, not
        // the score.
        _resultView.setText(getResources().getString(R.string.afdpreader_quiz_result, correct, _toSubmit.size()));
        return total;
    }

    @Override
    public void destroy() {
        // Each question is destroyed before the list is cleared, which saves its answer state
        // before super.destroy removes the views.
        for (LEElementQuizz element : _elements) {
            element.destroy();
        }
        _elements.clear();
        super.destroy();
    }
}

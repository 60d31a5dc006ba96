package com.ralvavan.dp.reader.layoutelements;

import java.util.Map;

/**
 * Receives the actions fired by layout elements: going to a page, submitting a quiz...
 */
public interface AveActionListener {

    String ACTION_GO_TO_PAGE = "goToPage";
    String ACTION_QUIZ_SUBMIT = "quizSubmit";

    void onAveAction(String action, Map<String, Object> data);
}

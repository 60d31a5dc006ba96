/*
 * Robolectric test of the LEQuizz layout element placed on the first page of the sample package.
 * QUIZ defines a choice question and a free-text question with per-answer scores. The test answers
 * both questions and checks the right-answer count. It then submits the scores to an external
 * action listener, and finally saves, resets and restores the answers.
 */
package com.ralvavan.dp.reader.layoutelements.quizz;

import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvavan.afdptemplatenextgen.library.LibraryProgram;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.ReaderTestPackage;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.layoutelements.AveActionListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReaderQuizTest {

    /**
     * Scores are Tuna 2, Whale -1 and Pacific 1. A fully right quiz scores 2 + 1 = 3, which
     * submit() returns and the final statement reports as its maximum.
     */
    private static final String QUIZ = "[{\"type\":\"quiz\",\"id\":\"q1\",\"title\":\"Sea quiz\",\"elements\":["
            + "{\"id\":\"e1\",\"elementType\":\"choices\",\"question\":\"Which is a fish?\",\"choices\":[\"Whale\",\"Tuna\",\"Seal\"],"
            + "\"correct\":[\"Tuna\"],\"scores\":{\"Tuna\":2,\"Whale\":-1},\"minScore\":-1,\"maxScore\":2},"
            + "{\"id\":\"e2\",\"elementType\":\"textChoice\",\"question\":\"Largest ocean?\",\"correct\":[\"Pacific\"],"
            + "\"scores\":{\"Pacific\":1},\"maxScore\":1}]}]";

    /**
     * The first EditText inside an element holds its answer, for both the choice question and the
     * text question.
     */
    private static EditText field(View element) {
        return LibraryProgram.views(element, EditText.class).get(0);
    }

    @Test
    public void quizIsAnsweredScoredSavedAndRestored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File issue = ReaderTestPackage.write(ReaderTestPackage.cache(app), QUIZ);
        Intent intent = new Intent(app, ReaderActivity.class).putExtra(ReaderActivity.EXTRA_ZAVE_PATH, issue.getPath());
        ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
        final List<Map<String, Object>> submitted = new ArrayList<>();
        // The listener collects the statement maps that the quiz sends under KEY_STATEMENTS when
        // submitted.
        ReaderTestPackage.view(reader, ReaderView.class).setExternalActionListener(new AveActionListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onAveAction(String action, Map<String, Object> data) {
                submitted.addAll((List<Map<String, Object>>) data.get(LEQuizz.KEY_STATEMENTS));
            }
        });

        LEQuizz quiz = ReaderTestPackage.view(reader, LEQuizz.class);
        Rect submit = new Rect();
        // The sixth Button found in the quiz has to have a visible rect of non-zero width.
        assertTrue(LibraryProgram.views(quiz, Button.class).get(5).getGlobalVisibleRect(submit) && submit.width() > 0);
        List<TextView> texts = LibraryProgram.views(quiz, TextView.class);
        // The last TextView in the quiz carries the result line.
        TextView result = texts.get(texts.size() - 1);
        LEElementQuizz fish = quiz.getElements().get(0);
        LEElementQuizz ocean = quiz.getElements().get(1);
        // Choice 0 is Whale, a wrong answer, so with Pacific right the check gives 1 of 2.
        fish.onItemClick(null, null, 0, 0);
        field(ocean).setText("Pacific");
        quiz.check();
        assertEquals("1 of 2 right", result.getText().toString());

        // Choice 1 is Tuna; picking it copies the choice into the element's field.
        fish.onItemClick(null, null, 1, 0);
        assertEquals("Tuna", field(fish).getText().toString());
        quiz.check();
        assertEquals("2 of 2 right", result.getText().toString());
        assertEquals(3.0, quiz.submit(), 0.0001);
        // Three statements come back: one for each element plus a final one with verb "completed"
        // and a maximum of 3.
        assertEquals(3, submitted.size());
        // Object ids join the quiz id and the element id with a slash.
        assertEquals("q1/e1", submitted.get(0).get("EDUCATION_DATAMAP_OBJECT_ID"));
        assertEquals(2.0f, submitted.get(0).get("EDUCATION_DATAMAP_RESULT_SCORE"));
        assertEquals("completed", submitted.get(2).get("EDUCATION_DATAMAP_VERB_DISPLAY"));
        assertEquals(3.0f, submitted.get(2).get("EDUCATION_DATAMAP_RESULT_SCORE_MAX"));

        quiz.save();
        // reset clears the fields, and restore brings back the answers stored by save.
        quiz.reset();
        assertEquals("", field(fish).getText().toString());
        quiz.restore();
        assertEquals("Tuna", field(fish).getText().toString());
        assertEquals("Pacific", field(ocean).getText().toString());
    }
}

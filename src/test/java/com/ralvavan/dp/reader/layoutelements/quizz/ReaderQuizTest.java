package com.ralvavan.dp.reader.layoutelements.quizz;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralvavan.KioskTestProgram;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.ReaderTestPackage;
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

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReaderQuizTest {

    private static final String QUIZ = "[{\"type\":\"quiz\",\"id\":\"q1\",\"title\":\"Sea quiz\",\"elements\":["
            + "{\"id\":\"e1\",\"elementType\":\"choices\",\"question\":\"Which is a fish?\",\"choices\":[\"Whale\",\"Tuna\",\"Seal\"],"
            + "\"correct\":[\"Tuna\"],\"scores\":{\"Tuna\":2,\"Whale\":-1},\"minScore\":-1,\"maxScore\":2},"
            + "{\"id\":\"e2\",\"elementType\":\"textChoice\",\"question\":\"Largest ocean?\",\"correct\":[\"Pacific\"],"
            + "\"scores\":{\"Pacific\":1},\"maxScore\":1}]}]";

    private static EditText field(ViewGroup element) {
        for (int i = 0; i < element.getChildCount(); i++) {
            View child = element.getChildAt(i);
            if (child instanceof EditText) {
                return (EditText) child;
            }
        }
        throw new AssertionError("no answer field");
    }

    @Test
    public void quizIsAnsweredScoredSavedAndRestored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File issue = ReaderTestPackage.write(ReaderTestPackage.cache(app), QUIZ);
        Intent intent = new Intent(app, ReaderActivity.class).putExtra(ReaderActivity.EXTRA_ZAVE_PATH, issue.getPath());
        final ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
        KioskTestProgram.waitFor(() -> reader.getReaderView() != null);
        final List<Map<String, Object>> submitted = new ArrayList<>();
        reader.getReaderView().setExternalActionListener(new AveActionListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onAveAction(String action, Map<String, Object> data) {
                submitted.addAll((List<Map<String, Object>>) data.get(LEQuizz.KEY_STATEMENTS));
            }
        });

        LEQuizz quiz = (LEQuizz) reader.getReaderView().getPageElements().get(0);
        LEElementQuizz fish = quiz.getElements().get(0);
        LEElementQuizz ocean = quiz.getElements().get(1);
        fish.onItemClick(null, null, 0, 0);
        field(ocean).setText("Pacific");
        quiz.check();
        assertEquals(1, quiz.getCheckCorrect());

        fish.onItemClick(null, null, 1, 0);
        assertEquals("Tuna", field(fish).getText().toString());
        quiz.check();
        assertEquals(2, quiz.getCheckCorrect());
        assertEquals(3.0, quiz.submit(), 0.0001);
        assertEquals(3, submitted.size());
        assertEquals("q1/e1", submitted.get(0).get("EDUCATION_DATAMAP_OBJECT_ID"));
        assertEquals(2.0f, submitted.get(0).get("EDUCATION_DATAMAP_RESULT_SCORE"));
        assertEquals("completed", submitted.get(2).get("EDUCATION_DATAMAP_VERB_DISPLAY"));
        assertEquals(3.0f, submitted.get(2).get("EDUCATION_DATAMAP_RESULT_SCORE_MAX"));

        quiz.save();
        quiz.reset();
        assertEquals("", field(fish).getText().toString());
        quiz.restore();
        assertEquals("Tuna", field(fish).getText().toString());
        assertEquals("Pacific", field(ocean).getText().toString());
    }
}

package com.ralvavan.dp.reader.layoutelements.quizz;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.quizz.elementquiz.LEDropdown;
import com.ralvavan.dp.reader.layoutelements.quizz.elementquiz.LEParentElementQuiz;
import com.ralvavan.dp.reader.model.layoutelements.LEElementQuizzDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEElementQuizzDescription.TextStyle;

/**
 * One question of a quiz on the page; its answer widget is an {@link LEParentElementQuiz}
 * (a drop-down list of choices, or a text field for "textChoice"). A tap on the element goes to
 * the widget.
 */
public class LEElementQuizz extends LayoutElement implements AdapterView.OnItemClickListener {

    private final LEQuizz _quizz;
    private LEParentElementQuiz _elementQuiz;
    private boolean _loadTouch;
    private boolean _saveTouch;

    public LEElementQuizz(Context context, LEElementQuizzDescription description, LEQuizz quizz) {
        super(context);
        _description = description;
        _quizz = quizz;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_elementQuiz != null) {
                    _elementQuiz.onLayoutElementClick();
                }
            }
        });
    }

    @Override
    public LEElementQuizzDescription getLayoutElementDescription() {
        return (LEElementQuizzDescription) _description;
    }

    public LEParentElementQuiz getElementQuiz() {
        return _elementQuiz;
    }

    @Override
    protected void onLoad() {
        _elementQuiz = new LEDropdown(getContext(), this);
        _elementQuiz.buildUI();
        _elementQuiz.onPreload();
        _elementQuiz.restoreState();
        _elementQuiz.onStart();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        getBounds().size.width = w;
        getBounds().size.height = h;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        _elementQuiz.onItemClick(position);
    }

    public double getParentScale() {
        return _quizz != null ? _quizz.getScale() : 1d;
    }

    /**
     * A picture of the element as shown, drawn into reuse when it has the right size.
     */
    public Bitmap getSelfBitmap(Bitmap reuse) {
        int width = Math.max(1, getWidth());
        int height = Math.max(1, getHeight());
        Bitmap bitmap = reuse;
        if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Whether the description gives the element text styles.
     */
    public boolean isTextStyleExists() {
        return !getLayoutElementDescription().getTextStyles().isEmpty();
    }

    /**
     * Applies the alignment and the size (pixels) to a text of the element; the style of styleKey,
     * when the description has one, gives the size (at the quiz's scale) and the colour.
     */
    public void setTextViewStyle(TextView textView, int gravity, float textSize, String styleKey) {
        TextStyle style = getLayoutElementDescription().getTextStyles().get(styleKey);
        textView.setGravity(gravity);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, style != null && style.size > 0 ? (float) (style.size * getParentScale()) : textSize);
        if (style != null && style.color != null) {
            textView.setTextColor(style.color);
        }
    }

    /**
     * Id of the question for the statements: "quizId/questionId".
     */
    public String createElementIdentifier() {
        String quizId = _quizz != null && _quizz.getLayoutElementDescription() != null ? _quizz.getLayoutElementDescription().getID() : "quiz";
        return quizId + "/" + getLayoutElementDescription().getID();
    }

    public boolean isLoadTouch() {
        return _loadTouch;
    }

    public void setLoadTouch(boolean loadTouch) {
        _loadTouch = loadTouch;
    }

    public boolean isSaveTouch() {
        return _saveTouch;
    }

    public void setSaveTouch(boolean saveTouch) {
        _saveTouch = saveTouch;
    }

    @Override
    public void destroy() {
        if (_elementQuiz != null) {
            _elementQuiz.saveState();
        }
        super.destroy();
    }
}

/*
 * Runs one quiz answer field whose current answer is the text of an edit text added to the quiz
 * element. For the "multichoice" and "choices" types a click shows a popup list of the
 * description's choices, and picking a choice fills the field; for "textChoice" a click opens the
 * soft keyboard instead. While the element is being scaled, a bitmap snapshot is shown in place of
 * the edit text, and a delayed runnable brings the real field back. That same text is checked,
 * persisted under quiz-key-based entries and scored. buildUI must run before onPreload, which must
 * run before any click, reset or popup call, because each step uses objects the earlier one
 * creates.
 */
package com.ralvavan.dp.reader.layoutelements.quizz.elementquiz;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.layoutelements.LEPersistance;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.quizz.LEElementQuizz;
import com.ralvavan.dp.reader.layoutelements.quizz.LEQuizz;
import com.ralvavan.dp.reader.model.layoutelements.LEElementQuizzDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.framework.utils.view.Pixels;

import java.util.List;
import java.util.Map;

public class LEDropdown extends LEParentElementQuiz
{
	/**
	 * Created by buildPopupFolder; made touchable and focusable only while shown for popup types,
	 * and turned back off before it is dismissed.
	 */
	private PopupWindow _answersPopup;
	/**
	 * Its text is the single answer value used by checking, persistence and scoring.
	 */
	private EditText _editText;
	private ListView _popupListView;
	private ArrayAdapter<String> _spinnerAdapter;
	/**
	 * Snapshot view shown over the element while scaling; it is added to the element lazily by
	 * makePreviewVisible.
	 */
	private LEImage _preview;
	/**
	 * Set by makePreviewToFront and cleared only by the resizer runnable; while true the edit
	 * text's onMeasure takes its size straight from the measure specs.
	 */
	private boolean _layoutElementIsScaling;
	/**
	 * Passed back into getSelfBitmap on each snapshot so the previous bitmap can be handed over
	 * again.
	 */
	protected Bitmap _previewBitmap;
	protected boolean _isScaling;
	/**
	 * Lower bound in pixels (150 dp) for the popup list width.
	 */
	private int _popupDefaultWidth;

	public static final int CORRECT_XHDPIWIDTH_SIZE = 134;

	public static final int INIT_TEXT_SIZE = 12;
	/**
	 * Base text size in pixels that setFactorScale multiplies by the parent scale; it starts at 12
	 * and is replaced in onPreload.
	 */
	private float _finalTextSize = INIT_TEXT_SIZE;

	public LEDropdown(Context pContext, LEElementQuizz pLEElementQuiz)
	{
		super(pContext, pLEElementQuiz);
	}

	@Override
	public void buildUI()
	{
		_popupDefaultWidth = Pixels.convertDipsToPixels(150);
		_preview = new LEImage(_context);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		_preview.setLayoutParams(layoutParams);
		_preview.setBackgroundColor(Color.TRANSPARENT);
		_preview.setVisibility(View.VISIBLE);
		LEImageDescription imageDescription = new LEImageDescription();
		_preview.setLayoutElementDescription(imageDescription);
		// EDITTEXT
		_editText = new AppCompatEditText(_context)
		{
			@Override
			public boolean onTouchEvent(MotionEvent pEvent)
			{
				// Returns false while unfocused, so the edit text does not consume touches until
				// onLayoutElementClick makes it focusable for the textChoice type.
				return _editText.isFocused() && super.onTouchEvent(pEvent);
			};

			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
			{
				// While scaling, the spec sizes are used as they stand, with no text measuring;
				// for example, an AT_MOST spec of 200 px yields a width of exactly 200 px.
				if (!_layoutElementIsScaling)
				{
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				}
				else
				{
					int widthSize = MeasureSpec.getSize(widthMeasureSpec);
					int heightSize = MeasureSpec.getSize(heightMeasureSpec);

					setMeasuredDimension(widthSize, heightSize);
				}
			}

			@Override
			protected void onSizeChanged(int w, int h, int oldw, int oldh)
			{
				super.onSizeChanged(w, h, oldw, oldh);

			}
		};

		// Starts non-focusable and non-clickable, so the keyboard can only appear through
		// onLayoutElementClick.
		_editText.setFocusable(false);
		_editText.setFocusableInTouchMode(false);
		_editText.setClickable(false);
		_editText.setInputType(EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | EditorInfo.TYPE_CLASS_TEXT);
		_editText.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		_editText.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView pV, int pActionId, KeyEvent pEvent)
			{
				// Only the Done action hides the keyboard and is consumed; any other action
				// returns false for default handling.
				if (pActionId == EditorInfo.IME_ACTION_DONE)
				{
					InputMethodManager imm = (InputMethodManager) pV.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(pV.getWindowToken(), 0);
					return true;
				}
				return false;
			}

		});
		_editText.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{

			@Override
			public void onFocusChange(View pV, boolean pHasFocus)
			{
				// Losing focus reverts the field to non-focusable, so the next touch again goes
				// through onLayoutElementClick.
				if (pV == _editText && !pHasFocus)
				{
					_editText.setFocusable(false);
					_editText.setFocusableInTouchMode(false);
					_editText.setClickable(false);
				}
				else if (pV == _editText && pHasFocus)
				{
				}

			}
		});

		// Only the edit text is attached here; the preview is attached later by
		// makePreviewVisible.
		_LEElementQuiz.addView(_editText);

	}

	@Override
	public void setFactorScale(Handler pResizeHandler, double pNewScale)
	{
		// Debounces the resize: each call cancels the pending runnable and reposts it 1000 ms
		// later, so calls at 0, 300 and 600 ms restore the edit text once, at 1600 ms.
		pResizeHandler.removeCallbacks(_editTextResizerRunnable);
		makePreviewToFront();
		pResizeHandler.postDelayed(_editTextResizerRunnable, 1000);

		// For example, a base size of 24 px at a parent scale of 1.5 sets the text size to 36 px.
		_editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (_finalTextSize * _LEElementQuiz.getParentScale()));
	}

	public void makePreviewToFront()
	{
		// A snapshot is taken only once per scaling run, because the flag is cleared only by the
		// resizer runnable.
		if (!_layoutElementIsScaling)
		{
			_layoutElementIsScaling = true;
			try
			{
				_previewBitmap = _LEElementQuiz.getSelfBitmap(_previewBitmap);
				_preview.setImageBitmap(_previewBitmap);
				makePreviewVisible();
			}
			catch (OutOfMemoryError oom)
			{
				// If the snapshot fails, the flag stays set and the preview is not shown; the
				// runnable posted by setFactorScale still clears the flag later.
				oom.printStackTrace();
			}
		}
	}

	/**
	 * Must run after _spinnerAdapter is assigned, because the list view takes that adapter.
	 */
	private void buildPopupFolder()
	{
		_answersPopup = new PopupWindow(_context);
		_answersPopup.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.afdpreaderengine_popup_background));
		_answersPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		_answersPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		_answersPopup.setOutsideTouchable(true);
		_answersPopup.setFocusable(false);
		_answersPopup.setTouchable(false);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		_popupListView = new ListView(_context)
		{

			@Override
			protected void onMeasure(int pWidthMeasureSpec, int pHeightMeasureSpec)
			{
				// The width is forced EXACTLY to the widest row plus padding, capped at 400 dp;
				// for example, a widest row of 180 px with 20 px padding gives 200 px.
				super.onMeasure(View.MeasureSpec.makeMeasureSpec(Math.min(meathureWidthByChilds() + getPaddingLeft() + getPaddingRight(), Pixels.convertDipsToPixels(400)),
						View.MeasureSpec.EXACTLY), pHeightMeasureSpec);
			}

			public int meathureWidthByChilds()
			{
				// Starting from the default width keeps the popup at least 150 dp wide when every
				// row is narrower.
				int maxWidth = _popupDefaultWidth;
				View view = null;
				for (int i = 0; i < getAdapter().getCount(); i++)
				{
					// One row view is reused across positions, like an adapter convertView, so
					// only one extra view is kept while measuring.
					view = getAdapter().getView(i, view, this);
					view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
					if (view.getMeasuredWidth() > maxWidth)
						maxWidth = view.getMeasuredWidth();
				}
				return maxWidth;
			}

		};
		_popupListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Item clicks go to the quiz element as listener, not directly to this class.
		_popupListView.setOnItemClickListener(_LEElementQuiz);
		_popupListView.setAdapter(_spinnerAdapter);
		_popupListView.setBackgroundColor(Color.DKGRAY);
		LinearLayout rootPopLayout = new LinearLayout(_context);
		rootPopLayout.setOrientation(LinearLayout.VERTICAL);
		rootPopLayout.addView(_popupListView, params);
		_answersPopup.setContentView(rootPopLayout);

	}

	@Override
	public void onPreload()
	{
		// SPINNER
		_spinnerAdapter = new ArrayAdapter<String>(_context, R.layout.afdpreaderengine_quizzelement_popup_item,
				((LEElementQuizzDescription) _LEElementQuiz.getLayoutElementDescription()).getChoices()) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				TextView txtView = (TextView) super.getView(position, convertView, parent);
				if (_LEElementQuiz.isTextStyleExists())
					_LEElementQuiz.setTextViewStyle(txtView, txtView.getGravity(), txtView.getTextSize(), "dropdown");
				return txtView;
			}

			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent)
			{
				TextView txtView = (TextView) super.getDropDownView(position, convertView, parent);
				if (_LEElementQuiz.isTextStyleExists())
					_LEElementQuiz.setTextViewStyle(txtView, txtView.getGravity(), txtView.getTextSize(), "dropdown");
				return txtView;
			}
		};
		// The popup is built here rather than in buildUI because it needs the adapter created just
		// above.
		buildPopupFolder();

		_editText.setHint(_LEElementQuiz.getLayoutElementDescription().getDefaultText());

		_preview.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		_preview.preload();

		_editText.setPadding(10, 0, 10, 0);

		int gravity = Gravity.CENTER;

		_LEElementQuiz.setTextViewStyle(_editText, gravity, INIT_TEXT_SIZE, "dropdown");
		// The styled size, truncated to an int, becomes the base for later scaling; for example,
		// 18.7 px is stored as 18.
		_finalTextSize = (int) _editText.getTextSize();
	}

	@Override
	public void onStart()
	{

	}

	/**
	 * Ends a scaling run: sizes the edit text to the element's current bounds, shows it, fades the
	 * preview out over 200 ms and clears the flag so normal measuring resumes.
	 */
	private Runnable _editTextResizerRunnable = new Runnable()
	{

		@Override
		public void run()
		{
			if (_editText != null)
			{
				_editText.setLayoutParams(new FrameLayout.LayoutParams((int) _LEElementQuiz.getBounds().size.width, (int) _LEElementQuiz.getBounds().size.height));
				_editText.setVisibility(View.VISIBLE);
				_editText.invalidate();
			}
			_preview.setVisibilityWithAnimation(View.INVISIBLE, 200);
			_LEElementQuiz.requestLayout();
			_LEElementQuiz.invalidate();
			_layoutElementIsScaling = false;
		}
	};

	public void makePreviewVisible()
	{
		// Four cases: an unattached preview is attached and shown; an attached but invisible
		// preview is animated in; a missing preview is rebuilt through buildUI; and if both the
		// preview and the edit text are visible, the preview's animation is restarted. In every
		// case the edit text is then hidden.
		if (_preview != null && _preview.getParent() == null)
		{
			_preview.setVisibility(View.VISIBLE);
			_editText.setVisibility(View.INVISIBLE);
			_LEElementQuiz.addView(_preview);

		}
		else if (_preview != null && _preview.getParent() != null && _preview.getVisibility() == View.INVISIBLE)
		{
			_preview.setVisibilityWithAnimation(View.VISIBLE, 0);
			_editText.setVisibility(View.INVISIBLE);
		}
		else if (_preview == null)
		{
			// buildUI creates the preview but also creates and attaches a new edit text.
			buildUI();
			_LEElementQuiz.addView(_preview);
			_editText.setVisibility(View.INVISIBLE);
		}
		else if (_preview != null && _preview.getParent() != null && _preview.getVisibility() == View.VISIBLE && _editText.getVisibility() == View.VISIBLE)
		{
			_preview.stopVisibilityAnimation();
			_preview.setVisibility(View.INVISIBLE);
			_preview.setVisibilityWithAnimation(View.VISIBLE, 0);
			_editText.setVisibility(View.INVISIBLE);
		}
	}

	protected void showAlternativeImage()
	{
		if (_editText.getParent() != null)
		{
			((ViewGroup) _editText.getParent()).removeView(_editText);
		}

		// The preview must not already have a parent here, since Android's addView throws for a
		// view that is already attached.
		_LEElementQuiz.addView(_preview);

	}

	@Override
	public void onItemClick(int pPosition)
	{

		// The chosen choice's text becomes the answer and is restyled; the popup is closed only
		// for the two popup types.
		_editText.setText(_spinnerAdapter.getItem(pPosition));
		_LEElementQuiz.setTextViewStyle(_editText, _editText.getGravity(), _editText.getTextSize(), "dropdown");

		String pgType = _LEElementQuiz.getLayoutElementDescription().getElementType();
		if (pgType.equalsIgnoreCase("multichoice") || pgType.equalsIgnoreCase("choices"))
		{
			_answersPopup.setFocusable(false);
			_answersPopup.setTouchable(false);
			_answersPopup.dismiss();
		}
	}

	@Override
	public void onLayoutElementClick()
	{
		// Does nothing while _stopEdition, inherited from the parent class, is set.
		if (!_stopEdition)
		{
			_LEElementQuiz.setTextViewStyle(_editText, _editText.getGravity(), _editText.getTextSize(), "dropdown");

			String pgType = _LEElementQuiz.getLayoutElementDescription().getElementType();
			if (pgType.equalsIgnoreCase("multichoice") || pgType.equalsIgnoreCase("choices"))
			{
				_answersPopup.setFocusable(true);
				_answersPopup.setTouchable(true);
				// Anchors the popup directly below the edit text.
				_answersPopup.showAsDropDown(_editText);
			}
			else if (pgType.equalsIgnoreCase("textChoice"))
			{

				_LEElementQuiz.setTextViewStyle(_editText, _editText.getGravity(), _editText.getTextSize(), "dropdown");

				// Enabling focus lets the overridden onTouchEvent pass touches through; the focus
				// listener disables it again when focus is lost.
				_editText.setFocusable(true);
				_editText.setFocusableInTouchMode(true);
				_editText.setClickable(true);
				_editText.requestFocus();
				InputMethodManager mgr = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.showSoftInput(_editText, InputMethodManager.SHOW_IMPLICIT);
			}
		}
	}

	@Override
	public void showAnswer()
	{
		List<String> corrrects = ((LEElementQuizzDescription) _LEElementQuiz.getLayoutElementDescription()).getCorrectAnswer();
		// Shows the first correct answer; a null or empty list clears the field.
		if (corrrects != null && corrrects.size() > 0)
		{
			_editText.setText(corrrects.get(0));
		}
		else
		{
			_editText.setText("");
		}
	}

	@Override
	public void checkAnswer()
	{
		// An empty answer keeps its current color; otherwise it turns green when correct and red
		// when wrong.
		if (!TextUtils.isEmpty(_editText.getText().toString()))
		{
			if (_LEElementQuiz.getLayoutElementDescription().isCorrectAnswer(_editText.getText().toString()))
			{
				_editText.setTextColor(Color.GREEN);
			}
			else
			{
				_editText.setTextColor(Color.RED);
			}
		}
	}

	@Override
	public void sendCheckResult(LEQuizz pSender)
	{

		boolean isCorrectAnswers = _LEElementQuiz.getLayoutElementDescription().isCorrectAnswer(_editText.getText().toString());

		// Reports 1 or 0 correct out of 1, and an empty answer is still passed to isCorrectAnswer.
		pSender.setCheckResult(isCorrectAnswers ? 1 : 0, 1);

	}

	@Override
	public void executeGenAction()
	{

	}

	@Override
	public void resetState()
	{
		_editText.setText("");
		_editText.setTextColor(Color.BLACK);
		_popupListView.setItemChecked(-1, true);
	}

	@Override
	public void restoreState()
	{
		String currentQuizzKey = LEQuizz.getUserPersistanceKey();
		// Nothing is restored without a persistence key. The load-touch flag picks the permanent
		// entry over the temporary one and is cleared after one use; for key "k1" it reads
		// "quizz_element_value_k1", otherwise "quizz_element_value_tmp_k1", with "" as the
		// default.
		if (!TextUtils.isEmpty(currentQuizzKey))
		{
			String s;
			if (_LEElementQuiz.isLoadTouch())
			{
				s = LEPersistance.getInstance(_context).getLEEntry(_LEElementQuiz.getLayoutElementDescription().getID(), "quizz_element_value_" + currentQuizzKey, "");
				_LEElementQuiz.setLoadTouch(false);
			}
			else
			{
				s = LEPersistance.getInstance(_context).getLEEntry(_LEElementQuiz.getLayoutElementDescription().getID(), "quizz_element_value_tmp_" + currentQuizzKey, "");
			}
			_editText.setText(s == null ? "" : s);
		}
	}

	@Override
	public void saveState()
	{
		String currentQuizzKey = LEQuizz.getUserPersistanceKey();
		if (!TextUtils.isEmpty(currentQuizzKey))
		{
			// Mirrors restoreState: the save-touch flag writes the permanent entry once and is
			// then cleared; otherwise the temporary entry is overwritten.
			if (_LEElementQuiz.isSaveTouch())
			{
				LEPersistance.getInstance(_context).addLEEntry(_LEElementQuiz.getLayoutElementDescription().getID(), "quizz_element_value_" + currentQuizzKey, _editText.getText().toString());
				_LEElementQuiz.setSaveTouch(false);
			}
			else
			{
				LEPersistance.getInstance(_context).addLEEntry(_LEElementQuiz.getLayoutElementDescription().getID(), "quizz_element_value_tmp_" + currentQuizzKey,
						_editText.getText().toString());
			}
		}
	}

	@Override
	public void sendScoreToSubmit(LEQuizz pSender)
	{
		LEQuizz.SubmitResult scoreSubmit = new LEQuizz.SubmitResult();
		scoreSubmit.setIsCorrect(_LEElementQuiz.getLayoutElementDescription().isCorrectAnswer(_editText.getText().toString()));
		scoreSubmit.setScore(getTotalScore());
		scoreSubmit.setRequireScore(true);
		scoreSubmit.setMinScore(_LEElementQuiz.getLayoutElementDescription().getLEElementQuiz().getMinScore());
		scoreSubmit.setMaxScore(_LEElementQuiz.getLayoutElementDescription().getLEElementQuiz().getMaxScore());
		scoreSubmit.setQuestion(_LEElementQuiz.getLayoutElementDescription().getQuestion());
		scoreSubmit.setDisplayName(_LEElementQuiz.getLayoutElementDescription().getDisplayName());
		scoreSubmit.setResultsNames(_editText.getText().toString());
		// Counts as completed as soon as any text is present, correct or not.
		scoreSubmit.setIsCompleted(!TextUtils.isEmpty(_editText.getText().toString()));
		scoreSubmit.setObjectId(_LEElementQuiz.createElementIdentifier());
		scoreSubmit.setInteractionPattern(buildInteractionPattern(_LEElementQuiz.getLayoutElementDescription().getElementType()));
		pSender.addScoreToSubmit(scoreSubmit);

	}

	public double getTotalScore()
	{
		Map<String, Double> scoreMap = _LEElementQuiz.getLayoutElementDescription().getLEElementQuiz().getScores();
		List<String> corrects = _LEElementQuiz.getLayoutElementDescription().getLEElementQuiz().getCorrectAnswer();
		String answer = _editText.getText().toString();
		Double score = scoreMap.get(answer);
		// A score counts only when its sign matches correctness. With scores {"Paris": 2.0,
		// "Rome": -1.0} and correct ["Paris"], "Paris" gives 2.0 and "Rome" gives -1.0, while an
		// unlisted answer, or a correct answer mapped to a negative score, gives 0.
		return (score != null && ((corrects.contains(answer) && score > 0) || (!corrects.contains(answer) && score < 0)) ? score : 0);
	}

}

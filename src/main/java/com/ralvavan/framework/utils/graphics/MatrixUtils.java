/*
 * Provides a TypeEvaluator that lets an animator interpolate between two android.graphics.Matrix
 * values entry by entry, reusing preallocated arrays and one result Matrix across calls.
 */
package com.ralvavan.framework.utils.graphics;

import android.animation.TypeEvaluator;
import android.graphics.Matrix;

/**
 *
 * Utility class to handle matrix object.
 *
 */
public class MatrixUtils {

	
	/**
	 * Evaluator allowing to animate a matrix.
	 */
	static public class MatrixEvaluator implements TypeEvaluator<Matrix> {

	     boolean initialized = false;
	     Matrix result = new Matrix();
	     float[] startValues = new float[9];
	     float[] endValues = new float[9];
	     float[] currentValues = new float[9];
	     
	     public MatrixEvaluator ()
	     {
	           super();
	     }

	     @Override
	     public Matrix evaluate(float fraction, Matrix startValue, Matrix endValue) {
	           if (!initialized)
	           {
	                  startValue.getValues(startValues);
	                  endValue.getValues(endValues);
	           }

	           for (int i = 0; i < 9; i++) {
	                  // Linear blend per entry; e.g. fraction 0.25, start 2 and end 6 give 0.75*2
	                  // + 0.25*6 = 3.
	                  currentValues[i] = (1 - fraction) * startValues[i] + (fraction * endValues[i]);
	           }
	           // The same result object is returned on every call, so a caller that keeps it sees
	           // it change on the next evaluate.
	           result.setValues(currentValues);
	           return result;
	     }
	}
}

/*
 * Stores a float preference edited in a dialog through a SeekBar whose progress maps exponentially
 * onto the value. The constructor reads max, minimum, base and default from the attributes and
 * derives logScale. Android then calls onCreateDialogView and onBindDialogView in turn to build
 * the slider and place it at the current value. The static accessors let the slider listener read
 * and change currentValue, and onDialogClosed either persists it or restores the stored value.
 */
package com.fenreto.android.rdpclient;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import unnamed.LogSliderStyleable;
import unnamed.SliderChangeListener;

/**
 * Preference that implements scaled slider which maps its values to output on a logarithmic scale
 */
public class LogarithmicSliderPreference extends DialogPreference
{
	private SeekBar slider;
	private final int maxProgress;

	private final float base;
	private float currentValue;
	private final float defaultValue;
	/**
	 * Width of the slider range in powers of base; with the defaults of minimum 0.2 and base 5 it
	 * is 1 - (-1) = 2.
	 */
	private final double logScale;

	private final Context context;

	// Accessors used by the slider's change listener

	public static float getCurrentValue( LogarithmicSliderPreference preference )
	{
		return preference.currentValue;
	}

	public static float setCurrentValue( LogarithmicSliderPreference preference, float value )
	{
		preference.currentValue = value;
		return value;
	}

	public static float progressToValue( LogarithmicSliderPreference preference, int progress )
	{
		// With the defaults, progress 0 gives 5^-1 = 0.2, progress 50 of 100 gives 1 and progress
		// 100 gives 5.
		return (float)Math.pow( preference.base, preference.logScale * ( (double)progress / preference.maxProgress - 0.5 ) );
	}

	public static boolean notifyChangeListener( LogarithmicSliderPreference preference, Float value )
	{
		return preference.callChangeListener( value );
	}
	
	public LogarithmicSliderPreference( Context context, AttributeSet attributes )
	{
		super( context, attributes );
		this.context = context;

		final String androidns="http://schemas.android.com/apk/res/android";
		this.maxProgress = attributes.getAttributeIntValue(androidns,"max",100);

		TypedArray typedArray = getContext().obtainStyledAttributes( attributes, LogSliderStyleable.LogarithmicSliderPreference);
		
		// Indices 0, 1 and 2 of the styled array hold the minimum, base and default value.
		final float minValue = typedArray.getFloat( 0, 0.2f );
		this.base = typedArray.getFloat( 1, 5f );
		this.defaultValue = typedArray.getFloat( 2, 1f );
		typedArray.recycle();
		
		this.logScale = 1 - (Math.log(minValue) / Math.log(this.base));
		this.currentValue = this.defaultValue;
	}

	@Override
	protected View onCreateDialogView()
	{
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(6,6,6,6);

		// A new SeekBar is made for each dialog and kept in the field so onBindDialogView can set
		// it up.
		SeekBar slider = this.slider = new SeekBar( context );
		slider.setOnSeekBarChangeListener( new SliderChangeListener(this) );
		layout.addView(slider, new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT ) );

		return layout;
	}

	@Override
	protected void onBindDialogView(View view)
	{
		super.onBindDialogView(view);
		this.slider.setMax( this.maxProgress );
		this.slider.setProgress( this.valueToProgress( this.currentValue ) );
	}

	@Override
	protected void onDialogClosed( boolean positiveResult )
	{
		if ( shouldPersist() )
		{
			if ( positiveResult )
			{
				persistFloat( this.currentValue );
			}
			else
			{
				// Cancelling discards slider changes by reloading the stored value, or the default
				// if none is stored.
				this.currentValue = getPersistedFloat( this.defaultValue );
			}
		}
	}

	@Override
	protected void onSetInitialValue( boolean restoreValue, Object defaultValue )
	{
		super.onSetInitialValue( restoreValue, defaultValue );
		if (restoreValue)
		{
			this.currentValue = getPersistedFloat( this.defaultValue );
		}
	}

	private int valueToProgress( float value)
	{
		// The inverse of progressToValue: value 1 gives 100 * (0 / 2 + 0.5) = 50. Results outside
		// 0 to maxProgress are clamped.
		int progress = (int)( this.maxProgress * ( Math.log( value ) / Math.log( this.base ) / this.logScale + 0.5 ) );
		if (progress < 0 ) progress = 0;
		if (progress > this.maxProgress ) progress = this.maxProgress;

		return progress;
	}
}
// vim: ai:ts=4:sw=4:noet

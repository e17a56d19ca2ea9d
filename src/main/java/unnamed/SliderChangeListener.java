package unnamed;

import android.widget.SeekBar;

import com.fenreto.android.rdpclient.LogarithmicSliderPreference;

public final class SliderChangeListener
implements SeekBar.OnSeekBarChangeListener
{
	private LogarithmicSliderPreference preference;
	
	public SliderChangeListener(LogarithmicSliderPreference preference)
	{
		super();
		this.preference = preference;
	}
	
	@Override
	public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser)
	{
		// The change listener sees the new value. Progress is converted and
		// stored only if the listener accepts. fromUser is ignored.
		if (LogarithmicSliderPreference.notifyChangeListener(this.preference, new Float(LogarithmicSliderPreference.progressToValue(this.preference, progress))))
		{
			LogarithmicSliderPreference.setCurrentValue(this.preference, LogarithmicSliderPreference.progressToValue(this.preference, progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(final SeekBar seekBar)
	{
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar)
	{
	}
}

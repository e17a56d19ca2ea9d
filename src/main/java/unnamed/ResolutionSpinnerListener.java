/*
 * Fills the width and height fields from the resolution chosen in a spinner, and shows or hides
 * the custom-parameters view. onItemSelected reads the selected ComboItem's integer value, sets
 * preset text for known values, and changes the view only when its visibility must change.
 */
package unnamed;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;

final class ResolutionSpinnerListener implements AdapterView.OnItemSelectedListener {

	ResolutionSpinnerListener(ScreenResolutionParameter parameter) {
		this.parameter = parameter;
	}
	
	private ScreenResolutionParameter parameter;
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		boolean custom_checked = false;
		// The value must be an Integer or the cast throws. Codes with no case leave both fields
		// unchanged and, like every code except 110, hide the custom view.
		switch((Integer)((ComboItem)parameter.resolutionSpinner.getSelectedItem()).value)
		{
		case 200:
			parameter.widthEdit.setText("640");
			parameter.heightEdit.setText("480");
			break;
		case 300:
			parameter.widthEdit.setText("720");
			parameter.heightEdit.setText("480");
			break;
		case 400:
			parameter.widthEdit.setText("800");
			parameter.heightEdit.setText("600");
			break;
		case 500:
			parameter.widthEdit.setText("1024");
			parameter.heightEdit.setText("768");
			break;
		case 600:
			parameter.widthEdit.setText("1280");
			parameter.heightEdit.setText("1024");
			break;
		case 620:
			parameter.widthEdit.setText("1440");
			parameter.heightEdit.setText("900");
			break;
		case 630:
			parameter.widthEdit.setText("1400");
			parameter.heightEdit.setText("1050");
			break;
		case 660:
			parameter.widthEdit.setText("1680");
			parameter.heightEdit.setText("1050");
			break;
		case 700:
			parameter.widthEdit.setText("1600");
			parameter.heightEdit.setText("1200");
			break;
		case 800:
			parameter.widthEdit.setText("1920");
			parameter.heightEdit.setText("1080");
			break;
		// Code 100 writes zero for both sizes.
		case 100:
			parameter.widthEdit.setText("0");
			parameter.heightEdit.setText("0");
			break;
		case 110:
			custom_checked = true;
			break;
		}
		boolean customCurrentlyVisible = View.VISIBLE == parameter.customParametersView.getVisibility();
		// Acting only on a change keeps the fade-in from replaying when the view is already
		// visible. Showing the view fades it in over 500 ms, while hiding it is immediate.
		if (custom_checked != customCurrentlyVisible)
		{
			if (custom_checked)
			{
				AlphaAnimation animation = new AlphaAnimation(0, 1);
	            animation.setDuration(500);
	            parameter.customParametersView.startAnimation(animation);
				parameter.customParametersView.setVisibility(View.VISIBLE);
			}
			else
			{
				parameter.customParametersView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Any call reporting that nothing is selected throws.
		throw new RuntimeException();
	}
}

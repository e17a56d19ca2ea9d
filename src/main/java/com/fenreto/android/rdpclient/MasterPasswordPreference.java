/*
 * A settings dialog preference whose dialog holds a change-password button and two checkboxes. The
 * owner must call setOnChangeButtonClickListener before the dialog opens, because
 * onCreateDialogView attaches whatever listener is stored at that moment. Each checkbox starts
 * from the default shared preferences and passes changes to a listener built with this preference.
 */
package com.fenreto.android.rdpclient;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import unnamed.MasterPasswordAskAfterTimePeriodListener;
import unnamed.MasterPasswordOnStartupListener;

public class MasterPasswordPreference
  extends DialogPreference
{
  /**
   * Stays null until setOnChangeButtonClickListener runs, leaving the button without a click
   * handler.
   */
  private View.OnClickListener changeButtonClickListener;
  public final Context context;
  
  public MasterPasswordPreference(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    this.context = paramContext;
    setPositiveButtonText(R.string.master_password_preference_dialog_exit_button_text);
    // An empty negative text leaves the dialog showing only the positive button.
    setNegativeButtonText("");
  }
  
  public void setOnChangeButtonClickListener(View.OnClickListener paramOnClickListener)
  {
    this.changeButtonClickListener = paramOnClickListener;
  }
  
  @Override
  protected View onCreateDialogView()
  {
    View localView = LayoutInflater.from(this.context).inflate(R.layout.change_master_password_view, null);
    ((Button)localView.findViewById(R.id.change_master_password_button)).setOnClickListener(this.changeButtonClickListener);
    CheckBox localCheckBox = (CheckBox)localView.findViewById(R.id.master_password_on_startup);
    SharedPreferences localSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
    // Unchecked when this key has never been stored.
    localCheckBox.setChecked(localSharedPreferences.getBoolean("18DJF-4748T-6G9DN-01FG4-NT3YU", false));
    // Attached after setChecked, so restoring the saved state does not trigger the listener.
    localCheckBox.setOnCheckedChangeListener(new MasterPasswordOnStartupListener(this));
    CheckBox localTimePeriodCheckBox = (CheckBox)localView.findViewById(R.id.master_password_ask_after_time_period);
    // A non-zero stored time period means the option is enabled
    localTimePeriodCheckBox.setChecked(localSharedPreferences.getInt("AH756-N3BS7-90876-35377-RT456", 0) != 0);
    localTimePeriodCheckBox.setOnCheckedChangeListener(new MasterPasswordAskAfterTimePeriodListener(this));
    return localView;
  }
}

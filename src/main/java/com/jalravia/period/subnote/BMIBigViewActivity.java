/*
 * Shows a full-screen BMI view: onCreate inflates the layout, adds a BMIBigView that fills the
 * container, hands it the value from the "bmiValue" intent extra and sets the toolbar title.
 */
package com.jalravia.period.subnote;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.BaseSettingActivity;
import com.jalravia.period.view.BMIBigView;

public class BMIBigViewActivity extends BaseSettingActivity {
  private LinearLayout     layout;
  private BMIBigView       bmiView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.npc_activity_bmi_big_view);
    initView();
    // Must run after initView, which creates bmiView.
    applyBmiValue();
    initTitle();
  }

  public void initView() {
    layout = (LinearLayout) findViewById(R.id.bmi_big_view_layout);
    bmiView = new BMIBigView(BMIBigViewActivity.this);
    bmiView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    layout.addView(bmiView);
  }

  public void initTitle() {
    setToolbarTitle(getString(R.string.bmi));
  }

  public void applyBmiValue() {
    // A missing extra yields 0f, which the view receives unchanged.
    float bmiValue = getIntent().getFloatExtra("bmiValue", 0f);
    bmiView.setResult(bmiValue);
    // postInvalidate queues a redraw so the view paints the new result.
    bmiView.postInvalidate();
  }

  @Override
  public void setPageName() {
    pageName = "BMI大图页面";
  }

}

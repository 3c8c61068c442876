/*
 * Tests the weight editor behind `card_weight_layout`, which the entry starts with request code 7.
 * The first test enters kilograms and centimetres and checks the BMI. It opens the large BMI
 * screen and then checks the stored weight and height and the card text. The second switches
 * height to feet and inches and checks the BMI from pounds. It then checks that an impossible
 * weight is refused. `bmiView` finds the chart inside `bmi_view_layout`.
 */
package com.jalravia.period.subnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jalravia.period.EntryActivity;
import com.jalravia.period.view.BMIView;
import com.period.tracker.pinkpad.calendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Robolectric;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1400dp")
public class NoteWeightActivityTest {

    private static BMIView bmiView(NoteWeightActivity editor) {
        ViewGroup layout = editor.findViewById(R.id.bmi_view_layout);
        int i = 0;
        // The loop returns the first child of the layout that is a `BMIView`, whatever its
        // position.
        while (!(layout.getChildAt(i) instanceof BMIView)) {
            i++;
        }
        return (BMIView) layout.getChildAt(i);
    }

    @Test
    public void weightAndHeightInKgGiveBmiAndAreShownOnTheCard() throws Exception {
        EntryActivity entry = EntryCards.openEntry();
        NoteWeightActivity editor = EntryCards.openEditor(entry, R.id.card_weight_layout, 7, NoteWeightActivity.class);
        EntryCards.tap(editor.findViewById(R.id.weight_unit_kg_layout));
        ((EditText) editor.findViewById(R.id.weight)).setText("60");
        ((EditText) editor.findViewById(R.id.height)).setText("165");
        BMIView bmi = bmiView(editor);
        // 60 kg over 1.65 m squared is 60 / 2.7225 ≈ 22.04.
        assertEquals(22.04, bmi.getBMIValue(), 0.01);
        EntryCards.screenshot(editor, "weight");

        EntryCards.tap(bmi);
        Intent big = shadowOf(editor).getNextStartedActivity();
        // Tapping the chart starts the large view and passes the same BMI in the float extra
        // `bmiValue`.
        assertEquals(bmi.getBMIValue(), big.getFloatExtra("bmiValue", 0), 0);
        EntryCards.screenshot(Robolectric.buildActivity(BMIBigViewActivity.class, big).setup().get(), "bmi");

        EntryCards.back(entry, editor);
        // The weight is kept in pounds: multiplied by 0.45359237 kg per pound it gives back the 60
        // kg entered.
        assertEquals(60, EntryCards.stored(entry).getRatio() * 0.45359237, 0.001);
        assertEquals(165, EntryCards.stored(entry).getHeight(), 0.001);
        // The card shows the weight in kilograms with two decimals.
        assertEquals("60.00 kg", EntryCards.text(entry, R.id.weight_tip));
    }

    @Test
    public void feetAndInchesCountAndAnImpossibleWeightIsRefused() {
        EntryActivity entry = EntryCards.openEntry();
        NoteWeightActivity editor = EntryCards.openEditor(entry, R.id.card_weight_layout, 7, NoteWeightActivity.class);
        EntryCards.tap(editor.findViewById(R.id.height_unit_in_layout));
        // Picking the inch unit shows the separate feet and inches fields.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.height_in_layout).getVisibility());
        ((EditText) editor.findViewById(R.id.ft)).setText("5");
        ((EditText) editor.findViewById(R.id.in)).setText("5");
        ((EditText) editor.findViewById(R.id.weight)).setText("130");
        BMIView bmi = bmiView(editor);
        // No weight unit is picked, so 130 is read as pounds: 5 ft 5 in is 65 in, and 703 × 130 /
        // 65² = 91390 / 4225 ≈ 21.63.
        assertEquals(21.63, bmi.getBMIValue(), 0.01);

        ((EditText) editor.findViewById(R.id.weight)).setText("2300");
        EntryCards.tap(editor.findViewById(R.id.done));
        // Done with 2300 leaves the editor open, so the value is refused.
        assertFalse(editor.isFinishing());
    }
}

/*
 * Checks that SquareSelectorLayout measures as a square whose side follows its orientation: the
 * width in the default orientation, the height once it is vertical.
 */
package com.melsavia.stk.personal;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SquareSelectorLayoutTest {

    @Test
    public void squareAlongOrientation() {
        SquareSelectorLayout tile = new SquareSelectorLayout(RuntimeEnvironment.getApplication());
        // Given exact specs of 120 wide and 50 high, the default orientation keeps 120 and forces
        // the height to match.
        tile.measure(makeMeasureSpec(120, EXACTLY), makeMeasureSpec(50, EXACTLY));
        assertEquals(120, tile.getMeasuredWidth());
        assertEquals(120, tile.getMeasuredHeight());
        tile.setOrientation(LinearLayout.VERTICAL);
        // Vertical orientation takes the 50 height as the side, shrinking the width to 50.
        tile.measure(makeMeasureSpec(120, EXACTLY), makeMeasureSpec(50, EXACTLY));
        assertEquals(50, tile.getMeasuredWidth());
        assertEquals(50, tile.getMeasuredHeight());
    }
}

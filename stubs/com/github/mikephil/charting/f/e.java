// Stand-in for the chart library's utilities: the round label values of an axis range.
package com.github.mikephil.charting.f;

import java.util.ArrayList;
import java.util.List;

public class e {

    /**
     * The round values (steps of 1, 2 or 5 times a power of ten) between min and max, about count
     * of them.
     */
    public static float[] a(double min, double max, int count) {
        double range = max - min;
        if (count <= 0 || !(range > 0)) {
            return new float[]{(float) min};
        }
        double raw = range / count;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double norm = raw / magnitude;
        double step = (norm > 5 ? 10 : norm > 2 ? 5 : norm > 1 ? 2 : 1) * magnitude;
        double first = Math.ceil(min / step) * step;
        int n = (int) Math.floor((max - first) / step + 1e-6) + 1;
        float[] values = new float[Math.max(n, 0)];
        for (int i = 0; i < values.length; i++) {
            values[i] = (float) (first + i * step);
        }
        return values;
    }

    public static List<Float> a(float[] values) {
        List<Float> list = new ArrayList<>();
        for (float value : values) {
            list.add(value);
        }
        return list;
    }
}

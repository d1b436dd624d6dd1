/*
 * Slider widget that maps a parameter's real range onto the base class's normalized position
 * field_22753 and reports changes by key. normalize clamps a real value into 0..1 for the
 * constructor and setReal, real() converts back, and method_25346 rebuilds the label from key and
 * real(). User changes reach onChange through method_25344.
 */
package ignis.obscur.gui;

import java.util.function.BiConsumer;

import net.minecraft.class_2561;
import net.minecraft.class_357;

/**
 * Слайдер, привязанный к ключу параметра Obscur. Хранит нормализованное [0..1],
 * наружу выдаёт реальное значение параметра по диапазону {min..max}.
 * onChange принимает (key, реальное значение) — дальше Studio батчит их.
 */
public final class ObscurSlider extends class_357 {
    private final String key;
    private final float min;
    private final float max;
    private final BiConsumer<String, Float> onChange;

    public ObscurSlider(int x, int y, int w, int h, String key, float min, float max,
                        float real, BiConsumer<String, Float> onChange) {
        super(x, y, w, h, class_2561.method_43473(), normalize(real, min, max));
        this.key = key;
        this.min = min;
        this.max = max;
        this.onChange = onChange;
        // The label is refreshed here, after key, min and max are assigned, because its text needs
        // key and real().
        method_25346();
    }

    private static double normalize(float real, float min, float max) {
        // For min -1, max 1 and real 0.5 the result is 0.75; values outside the range clamp to 0
        // or 1, pinning an out-of-range seed to an end.
        double n = (real - min) / (max - min);
        return n < 0 ? 0 : (n > 1 ? 1 : n);
    }

    public float real() {
        // The inverse of normalize: 0.75 in -1..1 reads back as 0.5, while a clamped seed reads
        // back as the range end, not as its original value.
        return (float) (min + field_22753 * (max - min));
    }

    public String key() {
        return key;
    }

    /** Выставить ползунок по реальному значению, не вызывая onChange. */
    public void setReal(float real) {
        this.field_22753 = normalize(real, min, max);
        method_25346();
    }

    @Override
    protected void method_25346() {
        method_25355(class_2561.method_43470(key + ": " + fmt(real())));
    }

    @Override
    protected void method_25344() {
        if (onChange != null) onChange.accept(key, real());
    }

    private static String fmt(float v) {
        // Values of magnitude 10 or more drop the decimals and smaller ones keep two, so 12.3
        // shows as 12 and -0.456 as -0.46.
        return Math.abs(v) >= 10.0f ? String.format("%.0f", v) : String.format("%.2f", v);
    }
}

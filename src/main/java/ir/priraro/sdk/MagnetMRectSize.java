/*
 * Lists the MRect sizes a caller may request, each named by its width and height in dp.
 */
package ir.priraro.sdk;

import android.util.Pair;

import java.util.EnumMap;
import java.util.Map;

/**
 * The MRect sizes in dp. Size maps each to its width (first) and height (second).
 */
public enum MagnetMRectSize {
    SIZE_160_600,
    SIZE_180_150,
    SIZE_300_250,
    SIZE_300_600,
    SIZE_320_50,
    SIZE_468_60,
    SIZE_728_90;

    /**
     * Filled once, in the static block, with an entry for every constant; a constant added without
     * its put would get null from Size.get. For example, SIZE_300_250 gives first 300 and second
     * 250, which the requests carry as AdWidth and AdHeight.
     */
    static final Map<MagnetMRectSize, Pair<Integer, Integer>> Size =
            new EnumMap<MagnetMRectSize, Pair<Integer, Integer>>(MagnetMRectSize.class);

    static {
        Size.put(SIZE_160_600, new Pair<Integer, Integer>(160, 600));
        Size.put(SIZE_180_150, new Pair<Integer, Integer>(180, 150));
        Size.put(SIZE_300_250, new Pair<Integer, Integer>(300, 250));
        Size.put(SIZE_300_600, new Pair<Integer, Integer>(300, 600));
        Size.put(SIZE_320_50, new Pair<Integer, Integer>(320, 50));
        Size.put(SIZE_468_60, new Pair<Integer, Integer>(468, 60));
        Size.put(SIZE_728_90, new Pair<Integer, Integer>(728, 90));
    }
}

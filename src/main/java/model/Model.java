/*
 * Holds a model's weights as named tensors, plus a shared, process-wide name mapping for weight
 * files.
 */
package model;

import java.util.HashMap;
import java.util.Map;

/** An on-device model, built from its named weight tensors. */
public final class Model {
    /** Renames the weight file's tensor names to the model's; a name mapped to null makes the file unusable. */
    public static final Map<String, String> weightKeyMapping = new HashMap<>();

    public final Map<String, Tensor> weights;

    public Model(Map<String, Tensor> weights) {
        // The map is kept as given, not copied.
        this.weights = weights;
    }
}

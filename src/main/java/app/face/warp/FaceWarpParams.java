package app.face.warp;

import app.beauty.effect.EditCategory;
import app.face.reshape.ReshapeType;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds all the information for a face transform
 */
public class FaceWarpParams {
    private List<FaceTransform> transforms;
    private List<FaceTransform> secondaryTransforms;
    private float[] weights;

    /**
     * The list is created on first access and the same instance is returned afterwards, so callers
     * fill it directly.
     */
    public List<FaceTransform> getTransforms() {
        if (transforms == null) transforms = new ArrayList<>();
        return transforms;
    }

    public List<FaceTransform> getSecondaryTransforms() {
        if (secondaryTransforms == null) secondaryTransforms = new ArrayList<>();
        return secondaryTransforms;
    }

    /**
     * @return weights needed to be used for the various FaceEdit modes (for instance: slim, jaw, cheek, etc.)
     */
    public float[] weightsFor(EditCategory editCategory) {
        // The array is built only on the first call. Later calls return this same cached array
        // whatever category they pass. Categories other than FACE and TOUCH_UP get all zeros.
        if (weights == null) {
            weights = new float[ReshapeType.values().length];

            if (editCategory == EditCategory.FACE || editCategory == EditCategory.TOUCH_UP) {
                for (int i = 0; i < weights.length; i++) {
                    if (ReshapeType.values().length >= i) {
                        this.weights[i] = ReshapeType.values()[i].getValue();
                    }
                }
            }
        }
        return weights;
    }
}

package app.face.warp;

/**
 * One face or body region transform. FaceWarpParams and GlTextureView only keep these in lists.
 */
public class FaceTransform {
}

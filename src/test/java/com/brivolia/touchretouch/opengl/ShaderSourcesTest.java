/*
 * Builds each GL program that the app's renderers and filters create, under a GLES20 replacement.
 * The replacement records shader text, which shaders are attached to which program, the class that
 * created each program, and every uniform and attribute location looked up. The test then parses
 * each program's joined shader text for uniform and attribute declarations and compares them both
 * ways against the recorded lookups. Every mismatch goes into one list, so a single failure
 * reports all of them.
 */
package com.brivolia.touchretouch.opengl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.opengl.GLES20;

import com.brivolia.touchretouch.opengl.core.FilterRenderer;
import com.brivolia.touchretouch.opengl.core.OverlayRenderer;
import com.brivolia.touchretouch.opengl.filter.CloneShowFilter;
import com.brivolia.touchretouch.opengl.filter.CloneStampFilter;
import com.brivolia.touchretouch.opengl.filter.EraserFilter;
import com.brivolia.touchretouch.opengl.filter.MagnifierFilter;
import com.brivolia.touchretouch.opengl.filter.MaskCompositeFilter;
import com.brivolia.touchretouch.opengl.filter.QuadRenderer;
import com.brivolia.touchretouch.opengl.filter3.AdjustFilterChain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Every GL program's sources (res/raw shaders read through GlUtils.readRawResource, and the inline
 * ones) declare each uniform its Java sets, and each uniform and attribute they declare is set or
 * fed by the Java, so no value the filters set is lost and none of the shader's inputs stays unset.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShaderSourcesTest.RecordingGLES20.class)
public class ShaderSourcesTest {

    /** Records shader sources, the programs they go into and the names looked up in each. */
    @Implements(GLES20.class)
    public static class RecordingGLES20 {
        /**
         * Keyed by the ids that nextId hands out: a shader id maps to its text, and a program id
         * maps to its attached sources, its creating class and its looked-up names. All are static
         * so the static GLES20 methods can reach them.
         */
        static final Map<Integer, String> shaders = new HashMap<>();
        static final Map<Integer, StringBuilder> sources = new HashMap<>();
        static final Map<Integer, String> owners = new HashMap<>();
        static final Map<Integer, Set<String>> uniformLookups = new HashMap<>();
        static final Map<Integer, Set<String>> attributeLookups = new HashMap<>();
        /**
         * One counter serves shaders, programs, textures and framebuffers, so no two ids handed
         * out here are equal and a shader id can never select a program's entry.
         */
        static int nextId = 1;

        @Implementation
        protected static int glCreateShader(int type) {
            return nextId++;
        }

        @Implementation
        protected static int glCreateProgram() {
            int program = nextId++;
            sources.put(program, new StringBuilder());
            uniformLookups.put(program, new LinkedHashSet<>());
            attributeLookups.put(program, new LinkedHashSet<>());
            // Walks the call stack from the innermost frame and takes the first app class that is
            // neither this test nor one of GlUtils, BaseFilter, FilterGroup2 or
            // TextureInputFilter. The program is credited to the nearest other app class on the
            // stack, which is the name the fault messages and the final owner check use.
            for (StackTraceElement e : new Throwable().getStackTrace()) {
                String name = e.getClassName();
                if ((name.startsWith("com.brivolia") || name.startsWith("lib.")) && !name.contains("ShaderSourcesTest")
                        && !name.endsWith(".GlUtils") && !name.endsWith(".BaseFilter") && !name.endsWith(".FilterGroup2")
                        && !name.endsWith(".TextureInputFilter")) {
                    owners.put(program, name);
                    break;
                }
            }
            return program;
        }

        @Implementation
        protected static void glShaderSource(int shader, String source) {
            shaders.put(shader, source);
        }

        @Implementation
        protected static void glAttachShader(int program, int shader) {
            // Appends rather than replaces, so a program's text holds its vertex and fragment
            // shaders together and declarations from either one count.
            sources.get(program).append(shaders.get(shader)).append('\n');
        }

        @Implementation
        protected static void glGetShaderiv(int shader, int name, int[] params, int offset) {
            // Every queried shader parameter reads 1, so a compile status check sees success
            // without any compiler.
            params[offset] = 1;
        }

        @Implementation
        protected static void glGetProgramiv(int program, int name, int[] params, int offset) {
            // Likewise every program parameter reads 1, so link status checks pass.
            params[offset] = 1;
        }

        @Implementation
        protected static int glGetUniformLocation(int program, String name) {
            // The set keeps insertion order and ignores a repeated lookup of the same name.
            uniformLookups.get(program).add(name);
            // 1 is a found location (GL reports a missing name as -1), so callers carry on and set
            // the value.
            return 1;
        }

        @Implementation
        protected static int glGetAttribLocation(int program, String name) {
            attributeLookups.get(program).add(name);
            return 1;
        }

        @Implementation
        protected static void glGenTextures(int n, int[] ids, int offset) {
            // Fills only the slot at offset, whatever n is.
            ids[offset] = nextId++;
        }

        @Implementation
        protected static void glGenFramebuffers(int n, int[] ids, int offset) {
            ids[offset] = nextId++;
        }

        @Implementation
        protected static int glCheckFramebufferStatus(int target) {
            // Reports every framebuffer as complete, so setup code that checks the status carries
            // on.
            return GLES20.GL_FRAMEBUFFER_COMPLETE;
        }
    }

    @Test
    public void everyProgramDeclaresWhatItsJavaLooksUpAndLooksUpEveryUniform() {
        // Only what these constructors and the chain's setSize do is recorded; a program created
        // by some later call would not be checked here.
        new AdjustFilterChain().setSize(64, 48);
        new FilterRenderer();
        new OverlayRenderer();
        new MagnifierFilter();
        new QuadRenderer();
        new CloneShowFilter();
        new CloneStampFilter();
        new EraserFilter();
        new MaskCompositeFilter();

        List<String> faults = new ArrayList<>();
        Set<String> owners = new TreeSet<>();
        for (Map.Entry<Integer, StringBuilder> program : RecordingGLES20.sources.entrySet()) {
            String owner = RecordingGLES20.owners.get(program.getKey());
            // Keeps the simple class name for the presence check at the end.
            owners.add(owner.substring(owner.lastIndexOf('.') + 1));
            Set<String> uniforms = new TreeSet<>();
            Set<String> attributes = new TreeSet<>();
            for (String line : program.getValue().toString().split("\n")) {
                // Drops line comments, then splits on runs of non-identifier characters. For
                // example, "uniform vec2 uOffset[9]; // taps" becomes uniform, vec2, uOffset, 9,
                // because split drops the trailing empty string.
                String[] words = line.replaceAll("//.*", "").trim().split("[^A-Za-z0-9_]+");
                // The first word must be the qualifier itself; words.length > 1 skips a line
                // holding only the keyword.
                if (words.length > 1 && (words[0].equals("uniform") || words[0].equals("attribute"))) {
                    // For an array the last word is its size, so the name is the word before it:
                    // uOffset in the example above. Otherwise the last word is the name, as in
                    // "uniform float uAmount;".
                    String name = words[words.length - 1].matches("\\d+") ? words[words.length - 2] : words[words.length - 1];
                    (words[0].equals("uniform") ? uniforms : attributes).add(name);
                }
            }
            Set<String> setUniforms = RecordingGLES20.uniformLookups.get(program.getKey());
            Set<String> fedAttributes = RecordingGLES20.attributeLookups.get(program.getKey());
            // First direction: every name the Java looked up must be declared in this program's
            // shaders.
            for (String name : setUniforms) {
                if (!uniforms.contains(name)) {
                    faults.add(owner + " sets uniform " + name + ", which its shaders do not declare");
                }
            }
            // Second direction: every declared uniform must have been looked up. Attributes are
            // checked only this way, in the loop below.
            for (String name : uniforms) {
                if (!setUniforms.contains(name)) {
                    faults.add(owner + " never sets uniform " + name);
                }
            }
            for (String name : attributes) {
                if (!fedAttributes.contains(name)) {
                    faults.add(owner + " never feeds attribute " + name);
                }
            }
            // Catches a program whose shader text never reached glShaderSource, which would leave
            // nothing to compare.
            assertTrue(owner + " has no shader source", program.getValue().toString().contains("void main"));
        }
        // Comparing against an empty list prints every collected fault in one message.
        assertEquals(new ArrayList<String>(), faults);
        // Shows that the stack walk credits programs to these concrete classes, including ones
        // built inside the adjust chain, rather than to the excluded helpers.
        assertTrue(owners.toString(), owners.containsAll(java.util.Arrays.asList("HueFilter", "HslFilter",
                "VibranceFilter", "StructureDiffFilter", "EraserFilter", "CloneStampFilter", "FilterRenderer")));
    }
}

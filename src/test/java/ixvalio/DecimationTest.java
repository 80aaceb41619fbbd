/*
 * Exercises mesh decimation through its dialog and directly. answer fills the rate in the window
 * holding a Garland method button and presses a method; decimateHalf halves a torus by either
 * method and checks counts, indices and the info label. The other tests check that collapses on a
 * height field keep faces upright and compact, that torus ridge and ravine vertices sit where
 * expected and pass the combined condition only when they pass both single ones, and which rates
 * showDecimation accepts.
 */
package ixvalio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import org.junit.jupiter.api.Test;

class DecimationTest {
    /** Enters a rate in the showing PanelDecimation and presses one of its method buttons. */
    static void answer(String rate, String method) throws Exception {
        Window w = TestSupport.window("Garland method");
        JTextField text = TestSupport.find(w, JTextField.class, t -> true);
        // Set on the event thread and waited for, so the rate is in place before the click queued
        // next.
        SwingUtilities.invokeAndWait(() -> text.setText(rate));
        TestSupport.click(TestSupport.button(w, method));
    }

    /** Decimates a torus of 800 vertices by half and checks what the window then holds. */
    static void decimateHalf(String method) throws Exception {
        IxvaLio app = TestSupport.app();
        // 40 × 20 = 800 vertices and 1600 faces.
        TestSupport.open(app, TestSupport.torus(1.0, 0.4, 40, 20));
        TestSupport.click(TestSupport.button(app, "Decimation"));
        answer("50", method);
        // The Modified method then shows the detection dialog, which must be answered before the
        // work starts.
        if (method.startsWith("Modified")) TestSupport.executeWithPrincipalCurvature();
        TestSupport.waitIdle(app);
        // Rate 50 leaves about 400 vertices, 8 either way; by Euler's formula for a torus, V − E +
        // F = 0 with E = 3F/2, the faces then number 2V, such as 800.
        assertEquals(400, app.vertex.length, 8);
        // A closed surface with one hole keeps twice as many faces as vertices.
        assertEquals(2 * app.vertex.length, app.face.length);
        for (int[] f : app.face) {
            for (int i : f) assertTrue(i >= 0 && i < app.vertex.length && app.vertex[i] != null);
        }
        // The label must match exactly, with two spaces before nF, for example "nV= 400,  nF=
        // 800".
        assertEquals("nV= " + app.vertex.length + ",  nF= " + app.face.length, app.info_label.getText());
        assertTrue(app.original.isLive());
    }

    @Test
    void garlandMethodRemovesTheAskedShareOfVertices() throws Exception {
        decimateHalf("Garland method");
    }

    @Test
    void modifiedMethodRemovesTheAskedShareOfVertices() throws Exception {
        decimateHalf("Modified method");
    }

    @Test
    void noCollapseTurnsAFaceOverOrLeavesANewFaceLessCompactThanTheThreshold() throws Exception {
        IxvaLio app = TestSupport.app();
        // A 20 by 20 height field of unit squares, each split in two, heights up to 0.2.
        int n = 20;
        double[][] vertex = new double[n * n][];
        int[][] face = new int[2 * (n - 1) * (n - 1)][];
        Random random = new Random(1);
        // Integer division puts vertex i at row i / n and column i % n, so i = 45 sits at (2, 5);
        // the fixed seed gives the same heights on every run.
        for (int i = 0; i < n * n; i++) vertex[i] = new double[] {i / n, i % n, 0.2 * random.nextDouble()};
        for (int i = 0, k = 0; i < n - 1; i++) {
            for (int j = 0; j < n - 1; j++) {
                // a is corner (i, j) and b is (i + 1, j); the z part of ab × ac depends only on x
                // and y, so both triangles start with normal.z = 1 whatever the heights.
                int a = i * n + j, b = a + n;
                face[k++] = new int[] {a, b, b + 1};
                face[k++] = new int[] {a, b + 1, a + 1};
            }
        }
        TestSupport.open(app, TestSupport.write(vertex, face));
        // An identity set: a corner counts as unmoved only if it is the very Point3f object
        // loaded, not just one at an equal position.
        Set<Point3f> unmoved = Collections.newSetFromMap(new IdentityHashMap<>());
        unmoved.addAll(Arrays.asList(app.original_vertex));
        TestSupport.click(TestSupport.button(app, "Decimation"));
        // Rate 70 keeps a share of 1 − 70/100 = 0.3, the compactness bound checked below.
        answer("70", "Garland method");
        TestSupport.waitIdle(app);
        for (int[] f : app.face) {
            Point3f a = app.vertex[f[0]], b = app.vertex[f[1]], c = app.vertex[f[2]];
            Vector3f ab = new Vector3f(), ac = new Vector3f(), bc = new Vector3f(), normal = new Vector3f();
            ab.sub(b, a);
            ac.sub(c, a);
            bc.sub(c, b);
            normal.cross(ab, ac);
            assertTrue(normal.z > 0, "turned over: " + a + b + c);
            // Decimation's compactness, 4√3·|ab×ac| / (sum of squared sides), at least the kept share.
            double compactness = 4 * Math.sqrt(3) * normal.length() / (ab.lengthSquared() + ac.lengthSquared() + bc.lengthSquared());
            // A flat half-square of the grid, legs 1, scores 4√3·1/4 ≈ 1.73; only faces with a
            // corner that is not an original object are held to the bound, and 1e-4 allows for
            // rounding.
            boolean made = !(unmoved.contains(a) && unmoved.contains(b) && unmoved.contains(c));
            assertTrue(!made || compactness > 0.3 - 1e-4, "compactness " + compactness + " of " + a + b + c);
        }
    }

    /** Ridge and ravine vertices of a torus under PanelDetection's condition of that index. */
    static boolean[][] ridgeAndRavine(Point3f[] v, int[][] f, ArrayList[] neighbors, int condition) throws Exception {
        DetectionRidge detection = new DetectionRidge(TestSupport.app());
        // Only the ridge call is answered; the ravine call after it gets no answer, so it is
        // expected to reuse the condition already chosen.
        CompletableFuture<Void> answer = TestSupport.later(() -> TestSupport.executeWithCondition(condition));
        boolean[] ridge = detection.decimation_ridge_detection(v, f, neighbors);
        answer.get();
        return new boolean[][] {ridge, detection.decimation_ravine_detection(v, f, neighbors)};
    }

    @Test
    void ridgeVerticesLieOnTheInnerEquatorAndAllThreeConditionsMustHold() throws Exception {
        FileReader reader = new FileReader(TestSupport.app(), TestSupport.torus(1.0, 0.6, 36, 18).getPath());
        Point3f[] v = reader.getVertex();
        int[][] f = reader.getFace();
        ArrayList[] neighbors = TestSupport.neighbors(v.length, f);
        // Index 1 is AreaRatio+PrincipalCurvature; the variable names treat index 2 as the
        // total-curvature condition and index 0 as all conditions together.
        boolean[][] principal = ridgeAndRavine(v, f, neighbors, 1);
        boolean[][] total = ridgeAndRavine(v, f, neighbors, 2);
        boolean[][] all = ridgeAndRavine(v, f, neighbors, 0);
        // Counts of ridge and ravine vertices under the principal and combined conditions; each
        // must be non-zero, so no check passes on an empty set.
        int[] marked = new int[4];
        for (int i = 0; i < v.length; i++) {
            // After the scaling the tube's centre circle has radius 1/3.2 around the z axis.
            double radius = Math.hypot(v[i].x, v[i].y);
            if (principal[0][i]) { marked[0]++; assertTrue(radius < 1 / 3.2, "ridge vertex " + v[i]); }
            if (principal[1][i]) { marked[1]++; assertTrue(radius > 1 / 3.2, "ravine vertex " + v[i]); }
            for (int k = 0; k < 2; k++) {
                if (all[k][i]) { marked[2 + k]++; assertTrue(principal[k][i] && total[k][i], "vertex " + v[i] + " passes only some conditions"); }
            }
        }
        for (int n : marked) assertTrue(n > 0, "marked vertices " + Arrays.toString(marked));
    }

    @Test
    void theDialogRefusesAnEmptyFieldAndARateOutside0To100() throws Exception {
        IxvaLio app = TestSupport.app();
        PanelDecimation panel = new PanelDecimation(app);
        CompletableFuture<Void> answer = TestSupport.later(() -> answer("30", "Garland method"));
        assertTrue(panel.showDecimation());
        answer.get();
        // Rate 30 is stored as the kept share, 1 − 30/100 = 0.7.
        assertEquals(0.7, app.input_percentage, 1e-9);

        answer = TestSupport.later(() -> answer("", "Garland method"));
        assertFalse(panel.showDecimation());
        answer.get();

        // Closed by the window's own control after a rate that was accepted above.
        answer = TestSupport.later(() -> {
            Window w = TestSupport.window("Garland method");
            SwingUtilities.invokeAndWait(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
        });
        assertFalse(panel.showDecimation());
        answer.get();

        answer = TestSupport.later(() -> {
            answer("150", "Garland method");
            TestSupport.press("OK", TestSupport.window(JLabel.class, l -> "Input Number [0-100]".equals(l.getText())));
        });
        assertFalse(panel.showDecimation());
        answer.get();
        // After the refused 150 the share is expected at 1.0, not the 0.7 left by the first
        // answer.
        assertEquals(1.0, app.input_percentage, 1e-9);
    }
}

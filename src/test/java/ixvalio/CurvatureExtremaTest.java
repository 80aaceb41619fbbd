/*
 * Checks ridge and ravine detection on tori. Through the program, every ridge face must lie inside
 * the tube's centre circle and every ravine face outside it; faces reads a shape's corners back
 * and requires each triangle to be a face of the loaded mesh. Used directly, DetectionRidge must
 * give after clearData the same skeletonized ravine as a fresh detector, and its threshold dialog
 * must refuse zero and text while staying open.
 */
package ixvalio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.media.j3d.GeometryArray;
import javax.media.j3d.Shape3D;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.vecmath.Point3f;

import org.junit.jupiter.api.Test;

class CurvatureExtremaTest {
    @Test
    void ridgesLieOnTheInnerEquatorAndRavinesOnTheOuterOfATorus() throws Exception {
        IxvaLio app = TestSupport.app();
        TestSupport.open(app, TestSupport.torus(1.0, 0.6, 36, 18));
        TestSupport.curvatureExtrema(app);
        Shape3D ridge = app.ridge, ravine = app.ravine;
        assertTrue(ridge.isLive() && ravine.isLive() && app.back.isLive());
        assertTrue(app.show_ridge);
        // Taken out of the live scene, the shapes' coordinates can be read.
        app.clearChild();
        // The finally puts the scene back even when an assertion fails, since every test shares
        // the one program from TestSupport.app.
        try {
            // After the scaling the tube's centre circle has radius 1/3.2 around the z axis.
            for (Point3f p : faces(app, ridge)) assertTrue(Math.hypot(p.x, p.y) < 1 / 3.2);
            for (Point3f p : faces(app, ravine)) assertTrue(Math.hypot(p.x, p.y) > 1 / 3.2);
        } finally {
            app.appendUniverse();
        }
    }

    /** The corners the shape holds, checked to be whole faces of the mesh; at least one face. */
    static List<Point3f> faces(IxvaLio app, Shape3D shape) {
        GeometryArray g = (GeometryArray) shape.getGeometry();
        Point3f[] p = new Point3f[g.getVertexCount()];
        // getCoordinates copies into the Point3f objects already in the array, so each slot needs
        // its own.
        for (int i = 0; i < p.length; i++) p[i] = new Point3f();
        g.getCoordinates(0, p);
        int n = 0;
        while (n < p.length && !p[n].equals(new Point3f())) n += 3;
        assertTrue(n > 0, "no face detected");
        List<Point3f> corners = Arrays.asList(p).subList(0, n);
        for (int i = 0; i < n; i += 3) {
            boolean found = false;
            for (int[] f : app.face) {
                // Corners must match in the stored order; the same triangle listed from another
                // corner would not count.
                found |= app.vertex[f[0]].equals(p[i]) && app.vertex[f[1]].equals(p[i + 1]) && app.vertex[f[2]].equals(p[i + 2]);
            }
            assertTrue(found, "not a face of the mesh: " + p[i] + p[i + 1] + p[i + 2]);
        }
        return corners;
    }

    /** Ravine faces of a mesh file, skeletonized, under the default condition. */
    static Point3f[] ravine(DetectionRidge detection, File file) {
        FileReader reader = new FileReader(TestSupport.app(), file.getPath());
        // Set before every call, so a detector reused across meshes runs under the same settings
        // as a fresh one.
        detection.setSkeletonization(true, 1, 1);
        return detection.getRavineFace(reader.getVertex(), reader.getFace(), TestSupport.neighbors(reader.getVertex().length, reader.getFace()));
    }

    @Test
    void afterClearDataASkeletonizedRavineIsFoundOnTheNewMeshAlone() throws Exception {
        IxvaLio app = TestSupport.app();
        DetectionRidge used = new DetectionRidge(app);
        // 72 vertices here and 648 on the torus below; the earlier mesh must leave nothing that
        // changes the second answer.
        ravine(used, TestSupport.torus(1.0, 0.6, 12, 6));
        used.clearData();
        File torus = TestSupport.torus(1.0, 0.6, 36, 18);
        Point3f[] expected = ravine(new DetectionRidge(app), torus);
        assertTrue(expected.length > 0);
        assertArrayEquals(expected, ravine(used, torus));
    }

    @Test
    void aZeroOrNonNumericThresholdKeepsTheDialogOpenAndDetectsNothing() throws Exception {
        IxvaLio app = TestSupport.app();
        TestSupport.open(app, TestSupport.torus(1.0, 0.6, 12, 6));
        DetectionRidge detection = new DetectionRidge(app);
        // getRidgeFace holds the test thread while its modal dialog is open, so the answers come
        // from another thread.
        CompletableFuture<Void> answer = TestSupport.later(() -> {
            Window w = TestSupport.window("Execute");
            try {
                // The threshold field is the one showing its starting text 0.01.
                JTextField threshold = TestSupport.find(w, JTextField.class, t -> "0.01".equals(t.getText()));
                for (String text : new String[] {"0", "abc"}) {
                    threshold.setText(text);
                    TestSupport.click(TestSupport.button(w, "Execute"));
                    TestSupport.press("OK", TestSupport.window(JLabel.class, l -> "Input Number".equals(l.getText())));
                    assertTrue(w.isShowing());
                }
            } finally {
                // Cancel runs even after a failed assertion, so getRidgeFace returns and
                // answer.get() can report the failure rather than the run hanging.
                TestSupport.click(TestSupport.button(w, "Cancel"));
            }
        });
        assertNull(detection.getRidgeFace(app.vertex, app.face, app.neighbor_vertex));
        answer.get();
    }
}

/*
 * GUI tests drive an IxvaLio window, each built through TestSupport and loaded with a mesh.
 * Actions are triggered by direct start calls, button clicks or java.awt.Robot mouse drags, and
 * each waits for the application to go idle. The tests then assert which scene nodes are live or
 * null, or how the object transform changed. The static helpers perform a drag and split objTree's
 * transform into rotation and translation so before and after states can be compared.
 */
package ixvalio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.util.Arrays;

import javax.media.j3d.Canvas3D;
import javax.media.j3d.Transform3D;
import javax.swing.JOptionPane;
import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

import org.junit.jupiter.api.Test;

class ViewTest {
    @Test
    void meshShowsTheWireframeAndPressedAgainTheShadedMesh() throws Exception {
        IxvaLio app = TestSupport.app();
        TestSupport.open(app, TestSupport.torus(1.0, 0.6, 24, 12));
        // The first display_start replaces the original node with mesh and back, and a second call
        // swaps them back.
        app.display_start();
        TestSupport.waitIdle(app);
        assertTrue(app.mesh.isLive() && app.back.isLive());
        assertNull(app.original);
        app.display_start();
        TestSupport.waitIdle(app);
        assertTrue(app.original.isLive());
        assertNull(app.mesh);

        TestSupport.curvatureExtrema(app);
        // After curvature extrema are computed, display_start is followed by
        // executeWithPrincipalCurvature before waiting, and ridge and ravine must then be live
        // with the mesh.
        app.display_start();
        TestSupport.executeWithPrincipalCurvature();
        TestSupport.waitIdle(app);
        assertTrue(app.mesh.isLive() && app.back.isLive() && app.ridge.isLive() && app.ravine.isLive());
    }

    @Test
    void originalShowsTheStoredMeshAgainAfterAFocalSurface() throws Exception {
        IxvaLio app = TestSupport.app();
        TestSupport.open(app, TestSupport.sphere());
        FocalSurfaceTest.focalSurface(app, true, "No");
        // The focal surface rewrites vertex, so clear_start is shown to restore it from
        // original_vertex.
        assertFalse(Arrays.equals(app.vertex, app.original_vertex));
        app.clear_start();
        TestSupport.waitIdle(app);
        assertArrayEquals(app.original_vertex, app.vertex);
        assertTrue(app.original.isLive());
        assertNull(app.evolute);
    }

    @Test
    void aboutShowsTheProgramsContents() throws Exception {
        IxvaLio app = TestSupport.app();
        TestSupport.click(TestSupport.button(app, "About"));
        TestSupport.press("OK", TestSupport.window(JOptionPane.class,
            p -> p.getMessage() instanceof String[] && ((String[]) p.getMessage())[0].contains("Mesh Decimator Ver.1.05")));
    }

    @Test
    void mouseDragsRotateZoomAndTranslateTheModel() throws Exception {
        IxvaLio app = TestSupport.app();
        TestSupport.open(app, FileTest.octahedron());
        Canvas3D canvas = TestSupport.find(app, Canvas3D.class, c -> true);
        Point at = canvas.getLocationOnScreen();
        // Drags start at the canvas centre so every move stays over the 3D view.
        at.translate(canvas.getWidth() / 2, canvas.getHeight() / 2);
        Robot robot = new Robot();
        robot.setAutoDelay(20);
        Transform3D before = transform(app);
        drag(robot, at, InputEvent.BUTTON1_DOWN_MASK);
        Transform3D rotated = transform(app);
        assertFalse(rotation(rotated).epsilonEquals(rotation(before), 1e-3));

        drag(robot, at, InputEvent.BUTTON2_DOWN_MASK);
        Transform3D zoomed = transform(app);
        // Middle-drag zoom is detected through the translation part, not the rotation matrix.
        assertFalse(translation(zoomed).epsilonEquals(translation(rotated), 1e-3));

        drag(robot, at, InputEvent.BUTTON3_DOWN_MASK);
        Transform3D moved = transform(app);
        // Right-drag may only translate, so rotation is checked with the tighter 1e-6 tolerance.
        assertTrue(rotation(moved).epsilonEquals(rotation(zoomed), 1e-6));
        assertFalse(translation(moved).epsilonEquals(translation(zoomed), 1e-3));
    }

    static void drag(Robot robot, Point from, int button) {
        robot.setAutoDelay(50);
        robot.mouseMove(from.x, from.y);
        robot.mousePress(button);
        // Ten steps of (4, 3) move the pointer 40 pixels right and 30 down.
        for (int i = 1; i <= 10; i++) robot.mouseMove(from.x + 4 * i, from.y + 3 * i);
        robot.mouseRelease(button);
        robot.waitForIdle();
        // The pause gives the view's mouse handling time to update the transform before it is
        // read.
        TestSupport.pause(300);
    }

    static Transform3D transform(IxvaLio app) {
        Transform3D t = new Transform3D();
        app.objTree.getTransform(t);
        return t;
    }

    static Matrix3d rotation(Transform3D t) {
        Matrix3d m = new Matrix3d();
        t.getRotationScale(m);
        return m;
    }

    static Vector3d translation(Transform3D t) {
        Vector3d v = new Vector3d();
        t.get(v);
        return v;
    }
}

/*
 * Runs both focal surfaces on a sphere. After Max is answered No, the sphere stays as
 * original_vertex; after Min is answered Yes, the focal points become the original as an equal but
 * separate array.
 */
package ixvalio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;

import javax.swing.JOptionPane;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import org.junit.jupiter.api.Test;

class FocalSurfaceTest {
    /** Runs FocalSurface[Max] or [Min] and answers the confirm dialog. */
    static void focalSurface(IxvaLio app, boolean max, String answer) throws Exception {
        // flag_evolute picks the surface, false for Max; only the Max run here goes through the
        // Execute dialog before the confirm question.
        app.flag_evolute = !max;
        app.evolute_start();
        if (max) TestSupport.press("Execute");
        // The confirm dialog is found by the text its message contains for each surface.
        Window confirm = TestSupport.window(JOptionPane.class, p -> String.valueOf(p.getMessage()).contains(max ? "maxmum" : "minimum"));
        TestSupport.press(answer, confirm);
        TestSupport.waitIdle(app);
    }

    @Test
    void bothFocalSurfacesOfASphereLieNearItsCentreAndYesMakesThemTheOriginal() throws Exception {
        IxvaLio app = TestSupport.app();
        TestSupport.open(app, TestSupport.sphere());
        Point3f[] sphere = app.vertex.clone();
        focalSurface(app, true, "No");
        assertTrue(app.evolute.isLive());
        assertEquals("FocalSurface[Min]", TestSupport.button(app, "FocalSurface[Min]").getText());
        assertNear(app.vertex);
        assertArrayEquals(sphere, app.original_vertex);

        focalSurface(app, false, "Yes");
        assertTrue(app.min_evolute.isLive());
        assertNear(app.vertex);
        assertNotSame(app.vertex, app.original_vertex);
        assertArrayEquals(app.vertex, app.original_vertex);
    }

    /** The sphere has radius 0.5 after the scaling; its focal points gather around the origin. */
    static void assertNear(Point3f[] focal) {
        // At radius 0.5 both principal radii are 0.5, so focal points gather at the centre, here
        // the origin; 0.2 leaves room for the mesh's error.
        for (Point3f p : focal) assertTrue(new Vector3f(p).length() < 0.2, "focal point " + p);
    }
}

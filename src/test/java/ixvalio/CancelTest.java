/*
 * Opens a 36 by 18 torus and, for CurvatureExtrema, FocalSurface[Max] and the Modified method of
 * Decimation in turn, presses Cancel in the window holding an Execute button. It then waits until
 * the program is idle and checks that nothing changed. A final full CurvatureExtrema run shows the
 * program still works after the cancellations.
 */
package ixvalio;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.AbstractButton;
import javax.vecmath.Point3f;

import org.junit.jupiter.api.Test;

class CancelTest {
    @Test
    void cancelInADetectionOrFocalSurfaceDialogLeavesTheProgramIdleAndTheMeshAsItWas() throws Exception {
        IxvaLio app = TestSupport.app();
        TestSupport.open(app, TestSupport.torus(1.0, 0.6, 36, 18));
        Point3f[] vertex = app.vertex;
        for (String action : new String[] {"CurvatureExtrema", "FocalSurface[Max]", "Modified method"}) {
            // The Modified method has no button of its own: it is chosen in the Decimation dialog,
            // which then leads to the same Execute dialog.
            if (action.startsWith("Modified")) {
                TestSupport.click(TestSupport.button(app, "Decimation"));
                DecimationTest.answer("50", action);
            } else {
                TestSupport.click(TestSupport.button(app, action));
            }
            TestSupport.press("Cancel", TestSupport.window("Execute"));
            TestSupport.waitIdle(app);
            assertNull(TestSupport.find(app, AbstractButton.class, b -> !b.isEnabled()), action);
            // assertSame checks identity, so even an equal but new vertex array would fail here.
            assertSame(vertex, app.vertex, action);
            assertTrue(app.original.isLive(), action);
            assertNotNull(TestSupport.button(app, "FocalSurface[Max]"), action);
        }
        TestSupport.curvatureExtrema(app);
        assertTrue(app.ridge.isLive() && app.ravine.isLive());
    }
}

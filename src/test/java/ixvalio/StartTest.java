/*
 * Checks that starting through SplashScreen leaves the frame titled Mesh Decimator Ver1.0 showing,
 * with the one IxvaLio inside it.
 */
package ixvalio;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void splashScreenLeavesTheMainFrameHoldingIxvaLio() {
        IxvaLio app = TestSupport.app();
        Frame frame = TestSupport.mainFrame();
        assertNotNull(frame);
        assertTrue(frame.isShowing());
        assertTrue(app.isShowing());
        assertTrue(javax.swing.SwingUtilities.isDescendingFrom(app, frame));
    }
}

/*
 * Checks the game's scoring, fall, swing-state, camera and sway rules by setting fields on the
 * shared canvas and calling its rule methods directly, instead of playing through taps. Each test
 * starts from a new game whose loop Game.stop has ended, so no tick can change a field between the
 * setup and the asserts. Afterwards the level is reset and the loop restarted, so the next test,
 * in this class or in ShipMidletTest, finds the same canvas running.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The rules the jobs rest on, called on the running game's canvas with its loop stopped.
 */
public class RulesTest {

    DisplayableCanvas canvas;

    @Before
    public void stopGame() throws InterruptedException {
        canvas = Game.start();
        Game.newGame();
        // Without this the game thread would keep moving the swing and the tyres while the tests
        // set them by hand.
        Game.stop();
    }

    @After
    public void restartGame() {
        // The reset comes before the loop starts, so the first tick begins from levelReset's state
        // and not from the values a test left.
        canvas.levelReset();
        canvas.startThread();
    }

    // The x that setFallPosition gives the tyre in flight.
    int slot(int direction, int dropFrame) {
        canvas.direction = direction;
        canvas.dropFrame = dropFrame;
        canvas.setFallPosition();
        // The tyre in flight is the one at index tyreCounter, because the stacked tyres hold
        // indexes 0 to tyreCounter - 1, as Game.stack lays them out.
        return canvas.tyre[canvas.tyreCounter].x;
    }

    /**
     * Judges a tyre at (x, y) over n stacked tyres as run does. levelReset leaves every tyre at x
     * 105; the top one is put at its resting slot.
     */
    void judge(int n, int x, int y, int score) {
        canvas.levelReset();
        // A test expects a count of exactly 1 after one judge call, so both counters must start at
        // zero.
        canvas.lCollision = canvas.rCollision = 0;
        canvas.score = score;
        canvas.tyreCounter = n;
        // With n 0 there is no tyre below, and the tyre is judged against the pole alone.
        if (n > 0) {
            canvas.tyre[n - 1].visible = true;
            // The bottom tyre rests at y 550, and each one above rests tyreH higher, so with n 6
            // the top tyre sits at 550 - 5 * tyreH.
            canvas.tyre[n - 1].y = 550 - ((n - 1) * canvas.tyreH);
        }
        canvas.tyre[n].x = x;
        canvas.tyre[n].y = y;
        canvas.poleCheck();
        canvas.tyreCollision();
    }

    @Test
    public void poleCheckJudgesEachDropSlot() {
        // Direction 1 with dropFrame 0 is the centre slot, worth the full 100 and a perfect;
        // dropFrame 1 earns 60 to 79; at y 370 the tyre has not landed, so nothing is scored.
        judge(0, slot(1, 0), 395, 0);
        assertEquals(100, canvas.score);
        assertTrue(canvas.perfect);
        judge(1, slot(2, 0), 395, 0);
        assertEquals(100, canvas.score);
        judge(1, slot(1, 1), 395, 0);
        assertTrue(canvas.score >= 60 && canvas.score < 80);
        judge(0, slot(1, 0), 370, 0);
        assertEquals(0, canvas.score);
        assertFalse(canvas.collision);

        // The starting scores are nonzero so the deduction shows: a left tip-off takes 120 down to
        // 70, while a right one leaves 50 at 50.
        judge(0, slot(1, 2), 395, 120);
        assertEquals(canvas.fallOffL, canvas.tyreFallState);
        assertTrue(canvas.collision);
        assertEquals(1, canvas.tyresMissed);
        assertEquals(70, canvas.score);
        judge(0, slot(2, 3), 395, 50);
        assertEquals(canvas.fallOffR, canvas.tyreFallState);
        assertEquals(50, canvas.score);

        // dropFrame 4 misses the pole on both sides: fallType 1, a straight fall and still a
        // single miss.
        judge(0, slot(1, 4), 395, 0);
        assertTrue(canvas.collision);
        assertEquals(1, canvas.fallType);
        assertEquals(1, canvas.tyresMissed);
        judge(0, slot(2, 4), 395, 0);
        assertEquals(1, canvas.fallType);
        assertEquals(canvas.fallStrait, canvas.tyreFallState);
    }

    @Test
    public void tyreCollisionJudgesTheOffsetFromTheTyreBelow() {
        // At y 300 the tyre has not yet reached the one below; at y 320 it has.
        judge(6, 105, 300, 0);
        assertEquals(0, canvas.score);
        judge(6, 105, 320, 0);
        assertEquals(100, canvas.score);
        assertTrue(canvas.perfect);
        // An offset of 44 on either side lands and is counted on that side, scoring 40 to 59 on
        // the right and causing no fall on the left.
        judge(6, 105 + 44, 320, 0);
        assertEquals(1, canvas.rCollision);
        assertTrue(canvas.score >= 40 && canvas.score < 60);
        judge(6, 105 - 44, 320, 0);
        assertEquals(1, canvas.lCollision);
        assertFalse(canvas.collision);

        // 148 to the right tips off and hides the top tyre, while only 45 to the left already tips
        // off, so the left side is much narrower.
        judge(6, 105 + 148, 320, 100);
        assertEquals(canvas.fallOffR, canvas.tyreFallState);
        assertFalse(canvas.tyre[5].visible);
        assertEquals(1, canvas.tyresMissed);
        assertEquals(50, canvas.score);
        judge(6, 105 - 45, 320, 0);
        assertEquals(canvas.fallOffL, canvas.tyreFallState);

        // Past 148 on either side there is no contact at all, so the top tyre stays put and a
        // single miss is counted.
        judge(6, 105 + 148 + 1, 320, 0);
        assertTrue(canvas.noContact);
        assertEquals(1, canvas.fallType);
        assertTrue(canvas.tyre[5].visible);
        judge(6, 105 - 148 - 1, 320, 0);
        assertTrue(canvas.noContact);
        assertEquals(1, canvas.tyresMissed);
    }

    @Test
    public void aTipOffOnTheTowerTakesTheTopTyreAndAMissDoesNot() throws InterruptedException {
        // Game.stack and Game.drop begin by joining t1, so the loop has to be running first.
        canvas.startThread();
        Game.stack(5, 4);
        // A left tip-off carries away the top tyre of five, while the clean miss at (2, 4) leaves
        // all five standing.
        Game.drop(1, 2);
        assertEquals(4, canvas.tyreCounter);
        Game.stack(5, 4);
        Game.drop(2, 4);
        assertEquals(5, canvas.tyreCounter);
        assertTrue(canvas.tyre[4].visible);
        // The loop is stopped again so that restartGame finds it stopped, as it does after the
        // other tests.
        Game.stop();
    }

    @Test
    public void frameCounterCyclesTheSwingStates() {
        canvas.frameSpeed = 3;
        canvas.resetTyreState(canvas.movingL);
        // At frameSpeed 3, eleven ticks are still not enough to leave movingL.
        for (int i = 0; i < 11; i++) {
            canvas.frameCounter();
        }
        assertEquals(canvas.movingL, canvas.tyreState);
        assertCycle(canvas.movingL, new int[] {1, 3, 2, 0});
        canvas.swingFrame = 0;
        canvas.resetTyreState(canvas.movingTL);
        for (int i = 0; i < 6; i++) {
            canvas.frameCounter();
        }
        // Six ticks at frameSpeed 3 take swingFrame from 0 to 2, and dropFrame follows it.
        assertEquals(2, canvas.swingFrame);
        assertEquals(2, canvas.dropFrame);
        assertCycle(canvas.movingTL, new int[] {10, 12, 11, 9});
        // Each fall and landing state hands on to a single next state.
        assertCycle(canvas.movingFL, new int[] {10});
        assertCycle(canvas.movingFR, new int[] {12});
        assertCycle(canvas.movingFL2, new int[] {9});
        assertCycle(canvas.movingFR2, new int[] {11});
        assertCycle(canvas.movingGL, new int[] {1});
        assertCycle(canvas.movingGR, new int[] {3});
        assertCycle(canvas.movingGL2, new int[] {0});
        assertCycle(canvas.movingGR2, new int[] {2});
    }

    // Ticks frameCounter from state and checks each state it hands on to, in turn.
    void assertCycle(int state, int next[]) {
        canvas.resetTyreState(state);
        for (int i = 0; i < next.length; i++) {
            int from = canvas.tyreState;
            // The cap of 100 ticks turns a state that never changes into a failed assert instead
            // of a hang.
            for (int t = 0; t < 100 && canvas.tyreState == from; t++) {
                canvas.frameCounter();
            }
            assertEquals(next[i], canvas.tyreState);
        }
    }

    @Test
    public void releaseAndRespawnMapTheSwingStates() {
        // Pairs of {swing state, state after release}.
        int release[][] = {{9, 17}, {11, 19}, {10, 18}, {12, 20}};
        for (int i = 0; i < release.length; i++) {
            canvas.resetTyreState(release[i][0]);
            canvas.switchTyreState();
            assertEquals(release[i][1], canvas.tyreState);
        }
        // Pairs of {state, state after respawn}: release states 17 to 20 and swing states 0 to 3
        // both lead to the respawn states 13 to 16.
        int respawn[][] = {{17, 13}, {19, 15}, {18, 14}, {20, 16}, {0, 13}, {2, 15}, {1, 14}, {3, 16}};
        for (int i = 0; i < respawn.length; i++) {
            // A new tyre taken mid-arc drops where the swing it joins points.
            canvas.swingFrame = 1;
            canvas.resetTyreState(respawn[i][0]);
            canvas.swapTyreState();
            assertEquals(respawn[i][1], canvas.tyreState);
            assertEquals(4 - canvas.swingFrame, canvas.dropFrame);
        }
        // Rows of {direction, dropFrame, expected fall state}.
        int falls[][] = {{1, 2, 5}, {2, 4, 6}, {1, 1, 4}, {2, 0, 4}};
        for (int i = 0; i < falls.length; i++) {
            canvas.direction = falls[i][0];
            canvas.dropFrame = falls[i][1];
            canvas.switchTyreFallState();
            assertEquals(falls[i][2], canvas.tyreFallState);
        }
    }

    @Test
    public void cameraTargetsTheTopOfATowerOfMoreThanFive() {
        canvas.WTY = -7;
        canvas.tyreCounter = 5;
        canvas.tyre[4].y = 350;
        // With five tyres the camera is left at -7.
        canvas.translateMap();
        assertEquals(-7, canvas.WTY);
        canvas.tyreCounter = 6;
        canvas.tyre[5].y = 401;
        canvas.translateMap();
        // At six tyres the top at y 401 still leaves the camera alone, while at y 350 it moves WTY
        // to -50.
        assertEquals(-7, canvas.WTY);
        canvas.tyre[5].y = 350;
        canvas.translateMap();
        assertEquals(-50, canvas.WTY);
    }

    @Test
    public void theTowerSwaysTowardTheSideWithMoreOffCentreLandings() {
        canvas.tyreCounter = 10;
        for (int i = 0; i < 10; i++) {
            canvas.tempX[i] = 105;
        }
        canvas.lCollision = canvas.rCollision = 0;
        // With no landings counted on either side, eight calls move the bottom tyre from 105 to
        // 106.
        canvas.shakeSpeed = 10;
        canvas.shakeSlower = 8;
        canvas.shakeReducer = canvas.shakeCounter = 0;
        for (int i = 0; i < 8; i++) {
            canvas.shakeTower();
        }
        assertEquals(106, canvas.tyre[0].x);
        // Changing side puts the tower back at tempX before it leans the other way.
        canvas.lCollision = 1;
        for (int i = 0; i < 8; i++) {
            canvas.shakeTower();
        }
        assertEquals(104, canvas.tyre[9].x);
    }
}
